/*
 * Forwards a font request's outcome to a FontRequestCallback. The callback runs on the supplied
 * Executor, not on the thread that produced the result.
 */
package font;

import java.util.concurrent.Executor;

/**
 * Hands a font request's result to the caller's callback through the caller's executor.
 */
class CallbackWithHandler {
    private final FontsContractCompat.FontRequestCallback callback;
    private final Executor executor;

    CallbackWithHandler(FontsContractCompat.FontRequestCallback callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    void onTypefaceResult(FontProviderLoader.TypefaceResult result) {
        // A non-null typeface counts as success. Otherwise the stored reason goes to
        // onTypefaceRequestFailed, so exactly one callback method runs per result.
        if (result.typeface != null) {
            executor.execute(() -> callback.onTypefaceRetrieved(result.typeface));
        } else {
            executor.execute(() -> callback.onTypefaceRequestFailed(result.reason));
        }
    }
}
