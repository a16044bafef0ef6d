/*
 * Stores and reads per-band Wi-Fi enable flags as boolean settings, keyed by resource strings, so
 * the band strategies share one read/write layer over VqoSettings type code 2. A band counts as
 * enabled until a false value is stored. With no app context, reads report false and writes are
 * skipped.
 */
package app.styles;

import android.content.Context;

import com.welviro.slnkvqo.R;
import com.welviro.slnkvqo.VQOapp;

public abstract class BandSettings implements BandStrategy {

    /**
     * Turns the flag into the lowercase "true"/"false" text that setSetting's boolean branch
     * compares against "true".
     */
    private void writeBand(int resId, boolean isEnabled) {
        Context context = VQOapp.getAppContext();
        if (context != null) {
            String str = isEnabled ? "true" : "false";
            VqoSettings.setSetting(context, context.getResources().getString(resId), str, 2);
        }
    }
    private boolean readBand(int resId) {
        Context context = VQOapp.getAppContext();
        if (context != null) {
            // The "true" default makes an unset key read as enabled; a null result from getSetting
            // also reads as false below.
            String setting = VqoSettings.getSetting(context, context.getResources().getString(resId), 2, "true");
            return "true".equals(setting);
        }
        return false;
    }

    public final boolean is5GhzEnabled() {
        return readBand(R.string.RESTRICTION_KEY_5BAND);
    }

    public final boolean is6GhzEnabled() {
        return readBand(R.string.RESTRICTION_KEY_6BAND);
    }

    public final boolean is24GhzEnabled() {
        return readBand(R.string.RESTRICTION_KEY_2_24BAND);
    }

    public final boolean isAutoBand() {
        return readBand(R.string.RESTRICTION_KEY_AUTOBAND);
    }

    public final void set24GhzEnabled(boolean value) {
        writeBand(R.string.RESTRICTION_KEY_2_24BAND, value);
    }

    public final void set5GhzEnabled(boolean value) {
        writeBand(R.string.RESTRICTION_KEY_5BAND, value);
    }

    public final void set6GhzEnabled(boolean value) {
        writeBand(R.string.RESTRICTION_KEY_6BAND, value);
    }
}
