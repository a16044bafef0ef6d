package app.styles;

import preferences.SlnkPreferenceFragment;

import android.os.Bundle;

import com.welviro.slnkvqo.R;

/**
 * Computes the 2.4 GHz switch state from stored flags when onCreate runs. updateValue does nothing.
 */
public class Wifi24Fragment extends SlnkPreferenceFragment {

    @Override
    public void updateValue(String key, Object o) {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_preferences_wifi_2_4ghz);
        updateSwitchState();
    }

    // Switches are editable only when enabled, the band is on and auto band is off
    private void updateSwitchState() {
        // Both flags default to true when unset, so with nothing stored the switch stays locked.
        boolean bandFlag = VqoSettings.getFlagOr(getContext(), "key_wifi_band_2_4GHz", true);
        boolean auto = VqoSettings.getFlagOr(getContext(), "key_wifi_band_auto", true);
        boolean handleOnOff = false;
        if(VqoSettings.isVqoEnabled(getContext()) && bandFlag && !auto){
            handleOnOff = true;
        }

        findPreference(getResources().getString(R.string.wifi_switch_guid_2_4)).setEnabled(handleOnOff);
    }

}
