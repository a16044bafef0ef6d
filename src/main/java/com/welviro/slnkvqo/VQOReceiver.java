/*
 * Reacts to a locked or normal boot or an update of this package: it starts CheckStickyService if
 * BoardValidator reports the board as supported, and otherwise logs the unsupported-platform
 * message. Every other action is only logged.
 */
package com.welviro.slnkvqo;

import devicecheck.BoardValidator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class VQOReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VQOapp.logDebug("SlnkVQORcvr", "Received intent  - " + intent.toString());

        Intent serviceIntent;
        String action = intent.getAction();
        // Objects.equals keeps a null action from throwing.
        if (Objects.equals(action, Intent.ACTION_LOCKED_BOOT_COMPLETED)
                || Objects.equals(action, Intent.ACTION_BOOT_COMPLETED)
                || Objects.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            BoardValidator validator = BoardValidator.INSTANCE;
            if (validator.isSupported()) {
                serviceIntent = new Intent(context, CheckStickyService.class);
                context.startService(serviceIntent);
            } else {
                validator.logError(context.getString(R.string.error_unsupported_platform));
            }
        }

    }
}
