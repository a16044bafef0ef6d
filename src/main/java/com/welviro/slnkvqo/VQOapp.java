/*
 * Holds process-wide state: the service instance that screens null-check before sending commands,
 * and the application Context stored once onCreate runs. It also offers logging helpers that write
 * only when Log.isLoggable allows the level for the tag.
 */
package com.welviro.slnkvqo;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class VQOapp extends Application {
    /**
     * May be null; callers check it before each executeCommand.
     */
    protected static SlnkVqoServiceImpl slnkService;
    private static Context appContext;
    /**
     * Read once when the class loads, from Build.BOARD.
     */
    public static final boolean IS_X1_BOARD = Build.BOARD.equals("x1");
    public static final boolean IS_X1_BOARD_ALIAS = IS_X1_BOARD;

    public static void logDebug(final String tag, final String message) {
        // By default only INFO and above pass isLoggable, so debug output needs the tag's level
        // raised.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }

    }

    public static void logError(final String tag, final String message) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message);
        }

    }

    public static void logErrorWithThrowable(final String tag, final String message, Throwable throwable) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, throwable);
        }

    }

    /**
     * Null until onCreate has stored the application context.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static void logInfo(final String tag, final String message) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, message);
        }

    }

    public static void logWarning(final String tag, final String message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message);
        }

    }

    public static void logWarningWithThrowable(final String tag, final String message, Throwable throwable) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message, throwable);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = this.getApplicationContext();
        appContext = context;
    }
}
