package com.welviro.slnkvqo;

import J0.SlnkPreferenceFragment;

import M0.VqoSettings;
import M0.Wifi24Fragment;
import M0.Wifi5Fragment;
import M0.Wifi6Fragment;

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

/**
 * Settings screen. It shows snackbars for band and last-state changes and refreshes the RSSI
 * threshold summary when its setting changes.
 */
public class VQOSettingsFragment extends SlnkPreferenceFragment implements BandSelectionDialogPreference.BandSelectionListener {

    private ThresholdObserver contentObserver;


    @Override
    public void onBandSelectionChanged() {
    }


    @Override
    public void updateValue(String key, Object value) {
        // key must be non-null, since equals is called on it. Keys other than these two are
        // ignored.
        String stringKeyId = Q().getString(2131820774);
        String resetKeyId = Q().getString(R.string.pref_key_vqo_last_state);

        if(key.equals(stringKeyId))
        {
            Snackbar bandSelectionSnacker = Snackbar.make(o().findViewById(2131296880), Q().getString(R.string.band_selection_snack_message), Snackbar.LENGTH_LONG);
            bandSelectionSnacker.V();
        } else if(key.equals(resetKeyId))
        {
            Snackbar bandSelectionSnacker = Snackbar.make(o().findViewById(2131296880), Q().getString(R.string.reset_to_defaults), Snackbar.LENGTH_LONG);
            bandSelectionSnacker.V();
        }
    }

    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);
        K1(R.xml.framework_preferences);
        initPreferences();
        // Using the main looper delivers onChange on the UI thread, where the preference summary
        // can be updated.
        contentObserver = new ThresholdObserver(new Handler(Looper.getMainLooper()));
        // true also delivers changes to descendant URIs; onChange filters them by exact match.
        // This must be paired with the unregister in x0, using the same object.
        w().getContentResolver().registerContentObserver(
                VqoSettings.lowRssiThresholdUri(w()), true, contentObserver);
        // The status page is removed from its group unless the flag is set
        if (! VQOapp.IS_X1_BOARD) {
            // The status page is looked up by its label string used as a key. If it is absent,
            // removal is skipped.
            Preference statusPage = a(W(R.string.wifi_status_menu_label));
            if (statusPage != null) {
                PreferenceGroup group = statusPage.getParent();
                // A preference found in the hierarchy has a parent group; this fails fast if it
                // has none.
                Objects.requireNonNull(group);
                group.V0(statusPage);
            }
        }
    }

    @Override
    public void x0() {
        super.x0();
        w().getContentResolver().unregisterContentObserver(contentObserver);
    }


    /**
     * Lookups here are used without null checks, so every key must exist in framework_preferences
     * or setup throws.
     */
    private void initPreferences() {
        VQOapp.logDebug("ActivityThread", "Initializing Preferences");
        final String playOnStartId = Q().getString(R.string.pref_key_vqo_last_state);
        Preference playOnStart = a(playOnStartId);

        playOnStart.G0(true);

        final String statusPageId = Q().getString(R.string.wifi_status_menu_label);
        a(statusPageId).setOnPreferenceClickListener(this::openStatusPage);

        final String signalPageId = Q().getString(R.string.signal_status_menu_label);
        a(signalPageId).setOnPreferenceClickListener(this::openSignalPage);

        final String bssPageId = Q().getString(R.string.bss_status_menu_label);
        a(bssPageId).setOnPreferenceClickListener(this::openBssPage);

        // The preference under this key must be a BandSelectionDialogPreference, otherwise the
        // cast throws.
        BandSelectionDialogPreference bandSelection = (BandSelectionDialogPreference) a(Q().getString(R.string.pref_key_frequency_bands));

        bandSelection.setBandSelectionListener(this);
        WifiAlertManager.INSTANCE.setDeveloperOptionsClick(w(), O1(), (PreferenceCategory) a(W(R.string.device_info_key)), a(W(R.string.logging_guide_key)));
    }

    /**
     * The three open methods differ only in the fragment they show. The host must be a
     * VQOPreferenceActivity, and returning false reports the click as not handled.
     */
    private boolean openStatusPage(Preference preference) {

        u1().Q().o()
                .n(R.id.fragment_container, new Wifi6Fragment())
                .f(null)
                .g();

        VQOPreferenceActivity actionbar = (VQOPreferenceActivity) o();
        actionbar.setToolbarTitle(String.valueOf(preference.C()));
        actionbar.setHomeUpEnabled(true);
        return false;
    }

    private boolean openSignalPage(Preference preference) {

        u1().Q().o()
                .n(R.id.fragment_container, new Wifi5Fragment())
                .f(null)
                .g();

        VQOPreferenceActivity actionbar = (VQOPreferenceActivity) o();
        actionbar.setToolbarTitle(String.valueOf(preference.C()));
        actionbar.setHomeUpEnabled(true);
        return false;
    }

    private boolean openBssPage(Preference preference) {

        u1().Q().o()
                .n(R.id.fragment_container, new Wifi24Fragment())
                .f(null)
                .g();

        VQOPreferenceActivity actionbar = (VQOPreferenceActivity) o();
        actionbar.setToolbarTitle(String.valueOf(preference.C()));
        actionbar.setHomeUpEnabled(true);
        return false;
    }

    @Override
    public void N0() {
        super.N0();
        VQOapp.logDebug("SlnkVQOSettingsFrag", "Entered onResume");
    }

    class ThresholdObserver extends ContentObserver {
        public ThresholdObserver(Handler handler) {
            super(handler);
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Only an exact match with the threshold URI refreshes; descendant notifications are
            // dropped.
            if (uri.equals(VqoSettings.lowRssiThresholdUri(w()))) {
                // This literal must match the threshold preference key in the XML.
                RssiThresholdEditTextPreference threshold = (RssiThresholdEditTextPreference) a("vqo_low_rssi_threshold");
                threshold.refreshSummary();
            }
        }
    }

}
