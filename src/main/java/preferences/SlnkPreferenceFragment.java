package preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.activity.result.a_2;
import androidx.activity.result.c_2;
import androidx.fragment.app.j_2;
import androidx.preference.Preference;
import androidx.preference.g_2;

import com.welviro.preferenceui.SlnkDialogPreference;
import com.welviro.preferenceui.SlnkRingtonePreference;

import contract.StartForResultContract;

import java.lang.invoke.MethodHandles;

/**
 * Preference fragment that delays a dialog requested right after attach, routes
 * SlnkDialogPreference to SlnkDialogPreferenceFragment, and applies ringtone picker results to the
 * selected preference.
 */
public abstract class SlnkPreferenceFragment extends g_2 {
    private final static String logTag = MethodHandles.lookup().lookupClass().getSimpleName();
    private long attachTimeMillis;
    private String selectedKey;
    /**
     * Null until first computed after attach. x0 resets it so the next attach computes it again.
     */
    private Boolean recentlyAttached = null;
    private c_2 ringtoneLauncher;

    private void updateRecentlyAttached() {
        long timeSince = System.currentTimeMillis() - attachTimeMillis;
        long threshold = 500; //wait for half a second
        // For example, a request 300 ms after p0 counts as recent, while one at 800 ms does not.
        // The value is computed only once, so the first request decides for later ones until it is
        // reset.
        recentlyAttached = timeSince < threshold;
    }

    private void onRingtonePicked(a_2 result) {
        int resultCode = result.u();
        // -1 is Activity.RESULT_OK.
        if (resultCode == -1) {
            Intent data = result.t();
            if (data != null) {
                // Uses the key remembered in g at click time, because the picker result arrives
                // later.
                Preference preference = this.a(getSelectedKey());
                if (preference instanceof SlnkRingtonePreference) {
                    Uri ringtoneUri = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
                    ((SlnkRingtonePreference) preference).setRingtoneUri(ringtoneUri);
                }
            }
        }
    }
    private void showPreferenceDialog(Preference preference) {

        // Checked when the post runs, since e0() or the activity's state may have changed during
        // the delay.
        if (e0() && !u1().isFinishing()) {
            try {
                if (preference instanceof SlnkDialogPreference) {
                    SlnkDialogPreferenceFragment f = SlnkDialogPreferenceFragment.newInstance(preference.p());
                    f.I1(this, 0);
                    f.W1(u1().Q(), null);
                } else {
                    super.e(preference);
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
    public void N0() {
        super.N0();

        j_2 activity = o();
        // After resuming, the fragment registers with its host again so that pushValueToFragment
        // reaches it.
        if (activity instanceof BasePreferenceActivity) {
            ((BasePreferenceActivity) activity)
                    .setCurrentFragment(this);
        }
    }

    @Override
    public void S1(Bundle savedInstanceState, String rootKey) {
        j_2 activity = o();
        // The launcher is registered only when the host validates ringtones. launchRingtonePicker
        // needs this to have run.
        if (activity instanceof BasePreferenceActivity && ((BasePreferenceActivity) activity).shouldValidateRingtones()) {
            initRingtoneResultListener();
        }
    }

    public abstract void updateValue(String prefKey, Object value);

    @Override
    public void p0(Context context) {
        super.p0(context);
        // Start time for the 500 ms recent-attach check.
        attachTimeMillis = System.currentTimeMillis();
    }
    @Override
    public void x0() {
        super.x0();
        recentlyAttached = null;
    }

    @Override
    public void e(Preference preference) {
        // g computes this too, so whichever runs first after attach decides.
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
            ringtoneLauncher = s1(new StartForResultContract(), result -> {
                onRingtonePicked(result);
            });

        } catch (IllegalStateException e) {
            Log.w("SlnkPreferencesUI.SlnkConfigHelper", logTag + ": initRingtoneResultListener: IllegalStateException: " +e.getMessage(), e);        }
    }

    @Override
    public boolean g(Preference preference) {
        // The key is stored before super handles the click, so a later picker result maps to this
        // preference.
        this.selectedKey = preference.p();
        if (recentlyAttached == null) {
            updateRecentlyAttached();
        }
        return super.g(preference);
    }

    public void launchRingtonePicker(Intent intent) {
        ringtoneLauncher.a(intent);
    }
}
