/*
 * Resolves font requests to a TypefaceResult. It fetches font info, checks each family's result
 * codes and builds a Typeface from the first family that passes. Sync requests run getFontSync on
 * the caller, or with a timeout on a shared background executor; async requests always run it
 * there. Every path ends in CallbackWithHandler.onTypefaceResult, which chooses success or failure
 * by whether the typeface is null.
 */
package font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import androidx.core.provider.FontRequest;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import static androidx.core.provider.FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
import static androidx.core.provider.FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
import static androidx.core.provider.FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND;
import static androidx.core.provider.FontsContractCompat.FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
import static androidx.core.provider.FontsContractCompat.FontRequestCallback.RESULT_OK;

/**
 * Loads a Typeface from font providers, blocking the caller or on a background thread. With
 * several requests, the first one whose fonts load wins; the others are its fallbacks.
 */
class FontProviderLoader {
    /**
     * One executor, created when the class loads, shared by timed sync requests and every async
     * request.
     */
    private static final ExecutorService BACKGROUND_EXECUTOR = RequestExecutor.createBackgroundExecutor(
            "fonts", Process.THREAD_PRIORITY_BACKGROUND, 10000);

    /**
     * On success typeface is set and reason is RESULT_OK. On failure typeface is null and reason
     * is a FAIL_REASON_ value or a positive provider result code.
     */
    static class TypefaceResult {
        final Typeface typeface;
        final int reason;

        TypefaceResult(Typeface typeface, int reason) {
            this.typeface = typeface;
            this.reason = reason;
        }
    }

    /**
     * A timeout of -1 waits on the calling thread for as long as the fetch takes.
     */
    static Typeface requestFontSync(Context context, FontRequest request, CallbackWithHandler callback,
            int style, int timeoutMs) {
        List<FontRequest> requests = Collections.singletonList(request);
        TypefaceResult result;
        if (timeoutMs == -1) {
            result = getFontSync(context, requests, style);
        } else {
            try {
                result = (TypefaceResult) RequestExecutor.submitWithTimeout(BACKGROUND_EXECUTOR,
                        () -> getFontSync(context, requests, style), timeoutMs);
            } catch (Exception e) {
                // Any exception thrown by the timed submit becomes a load error. The callback
                // below still runs, and the method returns null.
                result = new TypefaceResult(null, FAIL_REASON_FONT_LOAD_ERROR);
            }
        }
        // Reached on every path, so the callback hears of both found and missing typefaces before
        // the typeface is returned.
        callback.onTypefaceResult(result);
        return result.typeface;
    }

    /**
     * Returns null at once; the result reaches the callback. The work runs on the background
     * executor whatever executor is passed.
     */
    static Typeface requestFontAsync(Context context, List<FontRequest> requests, int style,
            Executor executor, CallbackWithHandler callback) {
        RequestExecutor.execute(BACKGROUND_EXECUTOR,
                () -> getFontSync(context, requests, style),
                result -> callback.onTypefaceResult((TypefaceResult) result));
        return null;
    }

    static TypefaceResult getFontSync(Context context, List<FontRequest> requests, int style) {
        FontsContractCompat.FontFamilyResult family;
        try {
            family = FontFamilyFetcher.getFontFamilyResult(context, requests, null);
        } catch (PackageManager.NameNotFoundException e) {
            // An unresolvable provider package surfaces as NameNotFoundException and becomes the
            // provider-not-found reason.
            return new TypefaceResult(null, FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        if (family.getStatusCode() != androidx.core.provider.FontsContractCompat.FontFamilyResult.STATUS_OK) {
            // Only STATUS_WRONG_CERTIFICATES keeps a reason of its own. Every other non-OK status
            // maps to a load error.
            return new TypefaceResult(null, family.getStatusCode() == androidx.core.provider.FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES
                    ? FAIL_REASON_WRONG_CERTIFICATES : FAIL_REASON_FONT_LOAD_ERROR);
        }
        // Stays FONT_NOT_FOUND only when the list is empty. Otherwise it ends as the reason of the
        // last family tried. Example: if the first family fails with a positive provider code and
        // the second family is empty, the result is FONT_NOT_FOUND.
        int reason = FAIL_REASON_FONT_NOT_FOUND;
        for (Object fonts : family.getFontList()) {
            FontsContractCompat.FontInfo[] infos = (FontsContractCompat.FontInfo[]) fonts;
            reason = getFontStatus(infos);
            if (reason == RESULT_OK) {
                // The first family whose fonts all report OK is built. Later families are not
                // tried, even when building returns null and the result becomes a load error.
                Typeface typeface = graphics.FontProvider.createFromFontInfo(context, null, infos, style);
                return new TypefaceResult(typeface, typeface != null ? RESULT_OK : FAIL_REASON_FONT_LOAD_ERROR);
            }
        }
        return new TypefaceResult(null, reason);
    }

    /**
     * A provider result code above 0 is passed on as the fail reason; one below 0 reads as a load
     * error.
     */
    private static int getFontStatus(FontsContractCompat.FontInfo[] fonts) {
        // A null or empty array counts as not found, never as OK.
        if (fonts == null || fonts.length == 0) {
            return FAIL_REASON_FONT_NOT_FOUND;
        }
        // The first font with a non-OK code decides the result. Fonts after it are not checked.
        for (FontsContractCompat.FontInfo font : fonts) {
            if (font.getResultCode() != androidx.core.provider.FontsContractCompat.Columns.RESULT_CODE_OK) {
                return font.getResultCode() < 0 ? FAIL_REASON_FONT_LOAD_ERROR : font.getResultCode();
            }
        }
        return RESULT_OK;
    }
}
