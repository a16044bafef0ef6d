/*
 * Decides once, when the class is initialised, whether the device's Build.BOARD matches a known
 * board type, and exposes that result through a singleton. redirectIfInvalid acts on it: on an
 * unsupported board it logs the message, opens InvalidDeviceActivity in a fresh task unless the
 * activity is already finishing, and passes true to the callback; on a supported board it only
 * passes false.
 */
package devicecheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import com.welviro.preferenceui.devicevalidation.InvalidDeviceActivity;

public final class BoardValidator {
    private static final String tag;
    public static final BoardValidator INSTANCE;
    private static final boolean supported;
    
    private BoardValidator() {
    }
    
    static {
        INSTANCE = new BoardValidator();
        String simpleName = BoardValidator.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "getSimpleName(...)");
        tag = simpleName;
        BoardType.Companion companion = BoardType.Companion;
        String board = Build.BOARD;
        Intrinsics.checkNotNullExpressionValue(board, "BOARD");
        // Build.BOARD is read only here, so the result is fixed for the life of the process.
        supported = companion.matchesBoardName(board);
    }
    
    public final boolean isSupported() {
        return BoardValidator.supported;
    }
    
    public final void logError(final String logMessage) {
        Intrinsics.checkNotNullParameter(logMessage, "logMessage");
        // The log tag is fixed and the class name is prefixed to the text, e.g. "BoardValidator
        // bad board".
        Log.e("SlnkPreferencesUI.SlnkConfigHelper", String.valueOf(BoardValidator.tag) + " " + logMessage);
    }
    
    public final void redirectIfInvalid(final Activity mActivity, final String logMessage, final Function1<? super Boolean, ?> callback) {
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        Intrinsics.checkNotNullParameter(logMessage, "logMessage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        if (!isSupported()) {
            logError(logMessage);
            if (!mActivity.isFinishing()) {
                // CLEAR_TASK takes effect only together with NEW_TASK; together they replace the
                // existing task's activities with the invalid-device screen.
                mActivity.startActivity(new Intent(mActivity, InvalidDeviceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // The callback runs even when the activity is finishing and nothing was started, so
            // callers learn the result either way.
            callback.invoke(Boolean.TRUE);
        }
        else {
            callback.invoke(Boolean.FALSE);
        }
    }
}
