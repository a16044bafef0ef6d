/*
 * Completes dialog setup for a SlnkEditTextPreference once the view it watches has been laid out.
 * It climbs three parents (two FrameLayouts, then an AlertDialogLayout), stores the dialog's
 * positive button on the preference for later enabling and disabling, and applies the preference's
 * content descriptions to the dialog.
 */
package com.welviro.preferenceui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AlertDialogLayout;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    /*package*/ final SlnkEditTextPreference preference;

    public LayoutChangeListener(SlnkEditTextPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onLayoutChange(final View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Unregistering first makes this a one-shot callback, so later relayouts do not repeat the
        // lookup.
        view.removeOnLayoutChangeListener(this);
        FrameLayout frameL1 = (FrameLayout) view.getParent();
        FrameLayout frameL2 = (FrameLayout) (frameL1 != null ? frameL1.getParent() : null);
        AlertDialogLayout alertDialogLayout = (AlertDialogLayout) (frameL2 != null ? frameL2.getParent() : null);
        if (alertDialogLayout != null) {
            Button okButton = (Button) alertDialogLayout.findViewById(android.R.id.button1);
            SlnkEditTextPreference.setOkButton(preference, okButton);
            PreferenceUtils.setContentDescriptions(SlnkEditTextPreference.getSummaryDescriptionResId(preference), preference.getTitleDescriptionResId(), alertDialogLayout);
        }

    }
}
