/*
 * Dialog fragment that lets a SlnkDialogPreference take part in building and running its dialog,
 * while other dialog preferences get the base behavior. At each stage it looks up the preference
 * through the key argument, and if that preference is a SlnkDialogPreference it calls the matching
 * hook: builder setup with OK and Cancel buttons, dialog creation and show, view binding, and
 * closing with the positive or negative result.
 */
package preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.welviro.preferenceui.SlnkDialogPreference;

import java.lang.invoke.MethodHandles;

public class SlnkDialogPreferenceFragment extends PreferenceDialogFragmentCompat {
    private final static String logTag = MethodHandles.lookup().lookupClass().getSimpleName();

    public static SlnkDialogPreferenceFragment newInstance(String key) {
        SlnkDialogPreferenceFragment fragment = new SlnkDialogPreferenceFragment();
        // "key" is the argument name the base class reads to resolve getPreference.
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside the dialog do not dismiss it, so the buttons or back must close it.
        dialog.setCanceledOnTouchOutside(false);

        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof SlnkDialogPreference) {
            SlnkDialogPreference slnkDialogPreference = (SlnkDialogPreference) dialogPreference;
            slnkDialogPreference.onDialogCreated(dialog);
            // Any show listener set on the dialog earlier, including in onDialogCreated, is
            // replaced by this one.
            dialog.setOnShowListener(dialogInterface -> slnkDialogPreference.onDialogShow(dialogInterface));
        }
        return dialog;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof SlnkDialogPreference) {
            SlnkDialogPreference slnkDialogPreference = (SlnkDialogPreference) dialogPreference;
            slnkDialogPreference.onDialogViewReady(view);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof SlnkDialogPreference) {
            SlnkDialogPreference slnkDialogPreference = (SlnkDialogPreference) dialogPreference;
            slnkDialogPreference.onResultRecorded(positiveResult);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof SlnkDialogPreference) {
            SlnkDialogPreference slnkDialogPreference = (SlnkDialogPreference) dialogPreference;
            builder.setPositiveButton(android.R.string.ok, slnkDialogPreference::onPositiveClick);
            builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> slnkDialogPreference.onNegativeClick(dialogInterface, i));
            // The preference may return a different builder, and the base setup then configures
            // whichever builder it returned.
            builder = slnkDialogPreference.onConfigureBuilder(builder);
        }
        super.onPrepareDialogBuilder(builder);
    }
}
