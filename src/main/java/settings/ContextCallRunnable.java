/*
 * Captures the four arguments of one RingtoneConfigHelper.loadTones call so that it can be queued
 * as a Runnable.
 */
package settings;

import android.content.Context;

import com.welviro.preferenceui.RingtoneConfigHelper;

/**
 * Runs RingtoneConfigHelper.loadTones with the captured helper, context, callback and name on whichever
 * thread runs it.
 */
public final class ContextCallRunnable implements Runnable {
    public final Context context;
    public final String name;
    public final RingtoneConfigHelper refc;
    public final RingtoneConfigHelper.TonesCallback tonesCallback;

    /**
     * The arguments are stored unchanged; the callback comes before the name both here and in the
     * loadTones call.
     */
    public ContextCallRunnable(RingtoneConfigHelper ringtoneConfigHelper, Context context, RingtoneConfigHelper.TonesCallback tonesCallback, String name) {
        this.refc = ringtoneConfigHelper;
        this.context = context;
        this.name = name;
        this.tonesCallback = tonesCallback;
    }

    @Override
    public final void run() {
        RingtoneConfigHelper.loadTones(this.refc, this.context, this.tonesCallback, this.name);
    }
}
