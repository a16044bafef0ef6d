/*
 * An image view that, only inside an app whose package is on a fixed list, turns a held press into
 * a ten-tick countdown. Pressing starts a one-second timer whose ticks are posted through a
 * Handler to onTick. With five ticks left it begins toasting the remaining count, unless the
 * first-boot flag is already set. At zero it shows a snackbar on the anchor view reporting the
 * flag, with an action to set it when it is unset. Releasing, cancelling or hiding the window
 * stops the timer and resets the count; the flag itself is kept in PreferenceStore.
 */
package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.PreferenceStore;
import settings.SlnkStrings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.welviro.preferenceui.views.SlnkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlnkExposeSecretPrefsImageView extends SlnkImageView {
    public SlnkExposeSecretPrefsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes casts the context to Activity, so the view must be inflated with an
        // Activity context.
        readAttributes(attrs);
    }

    /**
     * Host package names for which the secret touch handling is installed.
     */
    private enum TrustedPackage {
        BIZPHONE("com.welviro.phone"),
        PTT("com.welviro.slnkptt"),
        AMIE("com.welviro.amieagent"),
        SLNK_DEVICE_SETTINGS("com.welviro.slnkdevicesettings"),
        CISCO_DEVICE_SETTINGS("com.cisco.customsettings"),
        CISCOPHONE("com.cisco.phone"),
        VQO("com.welviro.slnkvqo");

        private final String packageName;

        TrustedPackage(String packageName) {
            this.packageName = packageName;
        }
        String getPackageName() { return packageName; }
        /**
         * @return List of package names
         */
        static List getTrustedPackages() {
            // A new list is built on each call.
            List packageNames = new ArrayList();
            TrustedPackage packages[] = TrustedPackage.values();
            for (TrustedPackage aPackage : packages) {
                packageNames.add(aPackage.getPackageName());
            }
            return packageNames;
        }
    }

    private Timer timer;
    private Handler handler = new Handler();
    private Activity activity; // owner of this element
    /**
     * Ten ticks to reach zero, with remaining-count toasts from five down to one.
     */
    private final int countdownStart = 10;
    private final int countdownWarn = 5;
    /**
     * Remains 0 when the attribute is absent or the app is not on the list, and in that case
     * notifyExposeSettings shows nothing.
     */
    int anchorId;
    /**
     * A single Runnable instance, so removeCallbacks in stopTimer can drop ticks that are already
     * queued.
     */
    private Runnable tickTask = () -> onTick();
    /**
     * Ticks since the current press began; reset to 0 by stopTimer.
     */
    private int pressCount = 0;
    private Toast toast;

    private boolean isTrustedApp() {
        return TrustedPackage.getTrustedPackages().contains(getContext().getPackageName());
    }

    private void readAttributes(AttributeSet attrs) {
        activity = (Activity)getContext();
        AttributeReader reader = new AttributeReader(getContext(), attrs);
        // Apps that are not on the list get no touch listener, so the view behaves as a plain
        // image.
        if (isTrustedApp()) {
            anchorId = reader.getResourceIdAttr(AttributeIds.ANCHOR_ATTRS, AttributeIds.ANCHOR_ID_ATTR, 0);
            setOnTouchListener(new SecretTouchListener());
        }
    }

    /**
     * Ticks start at once, so the first tick gives curDown 9, the fifth gives 5 (first toast), and
     * the tenth gives 0 (snackbar), about nine seconds after the press.
     */
    private void onTick() {
        pressCount++;
        int curDown = countdownStart - pressCount;

        // The eleventh tick stops the timer, so the final notice is shown only once per press.
        if (curDown < 0) {
            stopTimer();
            return;
        }

        if (curDown > 0 && curDown <= countdownWarn) {
            notifyRemainingSeconds(curDown);
            return;
        }

        if (curDown == 0) {
            notifyExposeSettings();
            return;
        }
    }

    /*UI thread */
    protected class SecretTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch(e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onPressDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onPressUp();
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, so the view's own touch and click handling does
            // not see them.
            return true;
        }
    }

    private void onPressDown() {
        startTimer();
    }

    private void onPressUp() {
        stopTimer();
    }

    private void onActionClicked(PreferenceStore store, Context context, View view) {
        // Sets the flag and confirms it with a second snackbar on the same anchor.
        store.setFirstBoot(true);
        String key = context.getString(SlnkStrings.FLAG_SET_CONFIRMATION);
        Snackbar snackbar = Snackbar.make((View) activity.findViewById(anchorId), key, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    private void showToast(String message) {
        // One Toast is reused, so each new count replaces the previous text instead of queueing
        // another toast.
        if (toast == null) {
            toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    private void notifyExposeSettings() {
        String tag = "SlnkPreferencesUI.SlnkConfigHelper";
        Log.d(tag,"SlnkSecretPreferenceExposeImageView.notifyExposeSettings: secret menu discovered!!");
        final Context context = getContext();

        final PreferenceStore store = PreferenceStore.getInstance(context);
        boolean firstBoot = store.isFirstBoot();
        String msg = firstBoot ? context.getString(SlnkStrings.FLAG_SET_MESSAGE) : context.getString(SlnkStrings.FLAG_UNSET_MESSAGE);

        // Without an anchor id there is no view to attach the snackbar to, so nothing is shown.
        if (anchorId != 0) {
            Snackbar snackbar = Snackbar.make((View) activity.findViewById(anchorId), msg, Snackbar.LENGTH_LONG);
            if (!firstBoot) {
                String action = context.getString(SlnkStrings.SET_FLAG_ACTION);
                snackbar.setAction(action, view -> onActionClicked(store, context, view));
            }

            snackbar.show();
            // The pending countdown toast is cancelled so it does not overlap the snackbar.
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    private void notifyRemainingSeconds(int remainingCount) {
        String tag = "SlnkPreferencesUI.SlnkConfigHelper";
        Log.d(tag,"SlnkSecretPreferenceExposeImageView.notifyRemainingSeconds: remainingCount: " + remainingCount);
        Context context = getContext();
        final String msg = context.getString(SlnkStrings.REMAINING_COUNT_MESSAGE, remainingCount);

        PreferenceStore pstore = PreferenceStore.getInstance(context);
        boolean firstBoot = pstore.isFirstBoot();
        // Once the flag is set, countdown toasts are skipped, but notifyExposeSettings still
        // reports at zero.
        if (firstBoot) return;

        activity.runOnUiThread(() -> showToast(msg));
    }

    private void startTimer() {
        // Stopping first drops any earlier timer and resets pressCount, so each press counts down
        // from ten.
        stopTimer();
        final long DELAY = 0l;
        final long REPEAT_INTERVAL = 1000l; // 1 sec
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts to the handler created with the view, so onTick and
                // its UI calls run on that handler's thread.
                handler.post(tickTask);
            }
        }, DELAY, REPEAT_INTERVAL);
        return;
    }

    private void stopTimer() {
        String tag = "SlnkPreferencesUI.SlnkConfigHelper";
        Log.d(tag,"SlnkSecretPreferenceExposeImageView.stopLongPressTimer");
        // Removing queued ticks prevents a tick already posted from running after release.
        handler.removeCallbacks(tickTask);
        if (timer != null) {
            // cancel ends the timer thread, and purge clears its cancelled task.
            timer.cancel();
            timer.purge();
        }
        pressCount = 0;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        String tag = "SlnkPreferencesUI.SlnkConfigHelper";
        Log.d(tag,"SlnkSecretPreferenceExposeImageView.onWindowVisibilityChanged visibility: " + visibility);
        // stop timer if its UI not visible
        if (visibility != View.VISIBLE) {
            // A hidden window ends the countdown, so a press cannot complete off-screen.
            stopTimer();
        }
    }
}
