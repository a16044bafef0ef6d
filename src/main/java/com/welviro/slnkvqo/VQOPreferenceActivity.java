/*
 * Settings screen that puts a VQOSettingsFragment into the settings container and keeps a toolbar
 * reference for title changes. A back callback decides what back does. When pages sit on the
 * fragment back stack, it pops all of them at once, returns to the settings list and resets the
 * title and up arrow. With an empty stack it finishes the activity.
 */
package com.welviro.slnkvqo;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentManager;

import com.welviro.preferenceui.views.SlnkToolbar;

import preferences.BasePreferenceActivity;

public class VQOPreferenceActivity extends BasePreferenceActivity {
    private SlnkToolbar toolbar2;

    /**
     * Needs onCreate to have run first, since toolbar2 is only assigned there.
     */
    public void setToolbarTitle(String title) {
        this.toolbar2.setTitle(title);
    }

    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.preferences);
        View toolbarView = this.findViewById(R.id.settings_toolbar);
        this.toolbar2 = (SlnkToolbar)toolbarView;
        this.getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new VQOSettingsFragment()).commit();
        OnBackPressedDispatcher dispatcher = this.getOnBackPressedDispatcher();

        // Enabled from the start and tied to this activity's lifecycle, so it replaces the default
        // back behavior.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (VQOPreferenceActivity.this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, not just the
                    // top one.
                    VQOPreferenceActivity.this.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // The settings list never paused under the pages, so it is made current again here.
                    VQOPreferenceActivity.this.setCurrentFragment(VQOPreferenceActivity.this.getSupportFragmentManager().findFragmentById(R.id.settings_container));
                    VQOPreferenceActivity.this.setToolbarTitle(VQOPreferenceActivity.this.getResources().getString(R.string.title_activity_preference));
                    VQOPreferenceActivity.this.setHomeUpEnabled(true);
                } else {
                    VQOPreferenceActivity.this.finish();
                }
            }
        };
        dispatcher.addCallback(this, callback);
    }

    @Override
    public int getSnackbarAnchorId() {
        // Layout view that snackbars are anchored to.
        return R.id.constraint;
    }
}
