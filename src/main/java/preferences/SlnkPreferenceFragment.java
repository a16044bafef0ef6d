package preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.welviro.preferenceui.SlnkDialogPreference;
import com.welviro.preferenceui.SlnkRingtonePreference;

import java.lang.invoke.MethodHandles;

/**
 * Preference fragment that delays a dialog requested right after attach, routes
 * SlnkDialogPreference to SlnkDialogPreferenceFragment, and applies ringtone picker results to the
 * selected preference.
 */
public abstract class SlnkPreferenceFragment extends PreferenceFragmentCompat {
    private final static String logTag = MethodHandles.lookup().lookupClass().getSimpleName();
    private long attachTimeMillis;
    private String selectedKey;
    /**
     * Null until first computed after attach. onDetach resets it so the next attach computes it again.
     */
    private Boolean recentlyAttached = null;
    private ActivityResultLauncher<Intent> ringtoneLauncher;

    private void updateRecentlyAttached() {
        long timeSince = System.currentTimeMillis() - attachTimeMillis;
        long threshold = 500; //wait for half a second
        // For example, a request 300 ms after onAttach counts as recent, while one at 800 ms does not.
        // The value is computed only once, so the first request decides for later ones until it is
        // reset.
        recentlyAttached = timeSince < threshold;
    }

    private void onRingtonePicked(ActivityResult result) {
        int resultCode = result.getResultCode();
        if (resultCode == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                // Uses the key remembered in onPreferenceTreeClick at click time, because the picker result arrives
                // later.
                Preference preference = this.findPreference(getSelectedKey());
                if (preference instanceof SlnkRingtonePreference) {
                    Uri ringtoneUri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    ((SlnkRingtonePreference) preference).setRingtoneUri(ringtoneUri);
                }
            }
        }
    }
    private void showPreferenceDialog(Preference preference) {

        // Checked when the post runs, since isAdded() or the activity's state may have changed during
        // the delay.
        if (isAdded() && !requireActivity().isFinishing()) {
            try {
                if (preference instanceof SlnkDialogPreference) {
                    SlnkDialogPreferenceFragment f = SlnkDialogPreferenceFragment.newInstance(preference.getKey());
                    f.setTargetFragment(this, 0);
                    f.show(requireActivity().getSupportFragmentManager(), null);
                } else {
                    super.onDisplayPreferenceDialog(preference);
                }
            } catch (IllegalStateException e) {
                // The dialog is dropped and only a log line is written.
                Log.d("SlnkPreferencesUI.SlnkConfigHelper", logTag + ": onDisplayPreferenceDialog: IllegalStateException: " + e.getMessage());
            }
        } else {
            Log.d("SlnkPreferencesUI.SlnkConfigHelper", logTag + ": onDisplayPreferenceDialog: fragment not attached with the activity.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // After resuming, the fragment registers with its host again so that pushValueToFragment
        // reaches it.
        if (activity instanceof BasePreferenceActivity) {
            ((BasePreferenceActivity) activity)
                    .setCurrentFragment(this);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        FragmentActivity activity = getActivity();
        // The launcher is registered only when the host validates ringtones. launchRingtonePicker
        // needs this to have run.
        if (activity instanceof BasePreferenceActivity && ((BasePreferenceActivity) activity).shouldValidateRingtones()) {
            initRingtoneResultListener();
        }
    }

    public abstract void updateValue(String prefKey, Object value);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Start time for the 500 ms recent-attach check.
        attachTimeMillis = System.currentTimeMillis();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        recentlyAttached = null;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // onPreferenceTreeClick computes this too, so whichever runs first after attach decides.
        if (recentlyAttached == null) {
            updateRecentlyAttached();
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper either way. The delay is 500 ms when recent and 0 otherwise.
        handler.postDelayed(() -> showPreferenceDialog(preference),
            recentlyAttached ? 500 : 0); //delay the dialog display if the user visits the settings page only now
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public void initRingtoneResultListener() {
        // A failed registration is logged and leaves ringtoneLauncher unset.
        try {
            ringtoneLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                onRingtonePicked(result);
            });

        } catch (IllegalStateException e) {
            Log.w("SlnkPreferencesUI.SlnkConfigHelper", logTag + ": initRingtoneResultListener: IllegalStateException: " +e.getMessage(), e);        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The key is stored before super handles the click, so a later picker result maps to this
        // preference.
        this.selectedKey = preference.getKey();
        if (recentlyAttached == null) {
            updateRecentlyAttached();
        }
        return super.onPreferenceTreeClick(preference);
    }

    public void launchRingtonePicker(Intent intent) {
        ringtoneLauncher.launch(intent);
    }
}
