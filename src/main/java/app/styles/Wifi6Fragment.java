package app.styles;

import preferences.SlnkPreferenceFragment;

import android.os.Bundle;

import com.welviro.slnkvqo.R;

/**
 * Computes the state of the four 6 GHz switches from stored flags when onCreate runs. All four share one
 * state, and updateValue does nothing.
 */
public class Wifi6Fragment extends SlnkPreferenceFragment {

    @Override
    public void updateValue(String key, Object o) {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_preferences_wifi_6ghz);
        updateSwitchState();
    }

    // Switches are editable only when enabled, the band is on and auto band is off
    private void updateSwitchState() {
        // Both flags default to true when unset, so with nothing stored all four switches stay
        // locked.
        boolean bandFlag = VqoSettings.getFlagOr(getContext(), "key_wifi_band_6GHz", true);
        boolean auto = VqoSettings.getFlagOr(getContext(), "key_wifi_band_auto", true);
        boolean handleOnOff = false;
        if(VqoSettings.isVqoEnabled(getContext()) && bandFlag && !auto){
            handleOnOff = true;
        }

        findPreference(getResources().getString(R.string.wifi_switch_guid_6_0)).setEnabled(handleOnOff);
        findPreference(getResources().getString(R.string.wifi_switch_guid_6_1)).setEnabled(handleOnOff);
        findPreference(getResources().getString(R.string.wifi_switch_guid_6_2)).setEnabled(handleOnOff);
        findPreference(getResources().getString(R.string.wifi_switch_guid_6_3)).setEnabled(handleOnOff);
    }

}
