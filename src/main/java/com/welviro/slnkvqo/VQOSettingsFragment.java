/*
 * Runs the main settings screen: it inflates framework_preferences, wires three page entries to
 * open the 6 GHz, 5 GHz and 2.4 GHz fragments, and listens to the band selection dialog.
 * updateValue shows a long snackbar when the changed key is the band selection key or the
 * last-state key. A content observer refreshes the low RSSI threshold summary while the fragment
 * exists. When IS_X1_BOARD is false, the 6 GHz entry is removed after its click listener has been
 * set.
 */
package com.welviro.slnkvqo;

import preferences.SlnkPreferenceFragment;

import app.styles.VqoSettings;
import app.styles.Wifi24Fragment;
import app.styles.Wifi5Fragment;
import app.styles.Wifi6Fragment;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public class VQOSettingsFragment extends SlnkPreferenceFragment implements BandSelectionDialogPreference.OnApplyListener {

    private ThresholdObserver contentObserver;


    @Override
    public void onApplied() {
    }


    @Override
    public void updateValue(String key, Object value) {
        String ftKey = getResources().getString(2131820774);
        String lastStateKey = getResources().getString(R.string.pref_key_vqo_last_state);

        if(key.equals(ftKey))
        {
            // The snackbar is attached to a view looked up in the hosting activity, so that view
            // must be in the activity's layout when a value changes.
            Snackbar bandSelectionSnacker = Snackbar.make(getActivity().findViewById(2131296880), getResources().getString(R.string.band_selection_snack_message), Snackbar.LENGTH_LONG);
            bandSelectionSnacker.show();
        } else if(key.equals(lastStateKey))
        {
            Snackbar bandSelectionSnacker = Snackbar.make(getActivity().findViewById(2131296880), getResources().getString(R.string.reset_to_defaults), Snackbar.LENGTH_LONG);
            bandSelectionSnacker.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initPreferences, because findPreference only finds entries once the
        // XML hierarchy is inflated.
        addPreferencesFromResource(R.xml.framework_preferences);
        initPreferences();
        // Using a main-looper handler keeps the summary refresh in onChange on the UI thread.
        contentObserver = new ThresholdObserver(new Handler(Looper.getMainLooper()));
        // true also delivers changes to descendant URIs; onChange filters them by exact match.
        // This must be paired with the unregister in onDestroy, using the same object.
        getContext().getContentResolver().registerContentObserver(
                VqoSettings.lowRssiThresholdUri(getContext()), true, contentObserver);
        // The 6 GHz page is removed from its group unless the flag is set
        if (! VQOapp.IS_X1_BOARD) {
            // The 6 GHz page is looked up by its label string used as a key. If it is absent,
            // removal is skipped.
            Preference page6Ghz = findPreference(getString(R.string.wifi_status_menu_label));
            if (page6Ghz != null) {
                PreferenceGroup group = page6Ghz.getParent();
                Objects.requireNonNull(group);
                group.removePreference(page6Ghz);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }


    private void initPreferences() {
        VQOapp.logDebug("ActivityThread", "Initializing Preferences");
        final String lastStateKey = getResources().getString(R.string.pref_key_vqo_last_state);
        Preference lastState = findPreference(lastStateKey);

        lastState.setVisible(true);

        // Pages are found by their label strings used as keys: wifi_status_menu_label opens the 6
        // GHz page, signal_status_menu_label the 5 GHz page and bss_status_menu_label the 2.4 GHz
        // page; each lookup is used directly, so all three must be in the XML.
        final String page6GhzKey = getResources().getString(R.string.wifi_status_menu_label);
        findPreference(page6GhzKey).setOnPreferenceClickListener(this::open6GhzPage);

        final String page5GhzKey = getResources().getString(R.string.signal_status_menu_label);
        findPreference(page5GhzKey).setOnPreferenceClickListener(this::open5GhzPage);

        final String page24GhzKey = getResources().getString(R.string.bss_status_menu_label);
        findPreference(page24GhzKey).setOnPreferenceClickListener(this::open24GhzPage);

        // The cast requires this key to name a BandSelectionDialogPreference; its callbacks come
        // back to this fragment's updateValue and onApplied.
        BandSelectionDialogPreference bandSelection = (BandSelectionDialogPreference) findPreference(getResources().getString(R.string.pref_key_frequency_bands));

        bandSelection.setListener(this);
        // Developer-option click handling is handed to WifiAlertManager; the cast requires
        // device_info_key to name a PreferenceCategory.
        WifiAlertManager.INSTANCE.setDeveloperOptionsClick(getContext(), getPreferenceScreen(), (PreferenceCategory) findPreference(getString(R.string.device_info_key)), findPreference(getString(R.string.logging_guide_key)));
    }

    private boolean open6GhzPage(Preference preference) {

        // replace swaps out the fragment in the container, and addToBackStack lets Back return to
        // this list. The host must be a VQOPreferenceActivity for the title and Up setup.
        // Returning false reports the click as not consumed.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new Wifi6Fragment())
                .addToBackStack(null)
                .commit();

        VQOPreferenceActivity activity = (VQOPreferenceActivity) getActivity();
        activity.setToolbarTitle(String.valueOf(preference.getTitle()));
        activity.setHomeUpEnabled(true);
        return false;
    }

    private boolean open5GhzPage(Preference preference) {

        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new Wifi5Fragment())
                .addToBackStack(null)
                .commit();

        VQOPreferenceActivity activity = (VQOPreferenceActivity) getActivity();
        activity.setToolbarTitle(String.valueOf(preference.getTitle()));
        activity.setHomeUpEnabled(true);
        return false;
    }

    private boolean open24GhzPage(Preference preference) {

        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new Wifi24Fragment())
                .addToBackStack(null)
                .commit();

        VQOPreferenceActivity activity = (VQOPreferenceActivity) getActivity();
        activity.setToolbarTitle(String.valueOf(preference.getTitle()));
        activity.setHomeUpEnabled(true);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        VQOapp.logDebug("SlnkVQOSettingsFrag", "Entered onResume");
    }

    /**
     * It is an inner class, not a static one, so it can use the fragment's context and
     * preferences; it only works while the fragment is attached.
     */
    class ThresholdObserver extends ContentObserver {
        public ThresholdObserver(Handler handler) {
            super(handler);
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (uri.equals(VqoSettings.lowRssiThresholdUri(getContext()))) {
                // The literal key must match the threshold preference's key in the XML, and the
                // cast requires that preference to be an RssiThresholdEditTextPreference.
                RssiThresholdEditTextPreference threshold = (RssiThresholdEditTextPreference) findPreference("vqo_low_rssi_threshold");
                threshold.refreshSummary();
            }
        }
    }

}
