/*
 * Entry points for downloadable fonts. fetchFontFamily hands one FontRequest to FontFamilyFetcher
 * and returns a FontFamilyResult holding a status code and the matching FontInfo entries.
 * fetchFontSync turns such FontInfo entries into a Typeface through graphics.FontProvider.
 * requestFont wraps the caller's FontRequestCallback so that results are delivered through the
 * given Handler, then takes FontProviderLoader's synchronous or asynchronous path. FontInfo is an
 * immutable record of one font file's URI, weight, italic flag, collection index and result code.
 */
package font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.provider.FontRequest;

import java.util.Collections;
import java.util.List;
import utils.Preconditions;

public abstract class FontsContractCompat {

    public static Typeface fetchFontSync(Context context,
            CancellationSignal cancellationSignal, FontInfo[] fonts) {
        // The style is always Typeface.NORMAL here, whatever the entries hold.
        return  graphics.FontProvider.createFromFontInfo(context, cancellationSignal, fonts, Typeface.NORMAL);
    }

    public static class FontInfo {

        static FontInfo create(Uri uri, int weight, int resultCode, boolean italic,
                int ttcIndex) {
            return new FontInfo(uri, weight, resultCode, italic, ttcIndex);
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public int getResultCode() {
            return resultCode;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public Uri getUri() {
            return uri;
        }

        private final int weight;
        private final boolean italic;
        private final int resultCode;
        private final int ttcIndex;

        public FontInfo(Uri uri, int weight, int resultCode, boolean italic, int ttcIndex) {
            // The URI is the only field that is checked: a null URI fails here, so getUri never
            // returns null.
            this.uri = Preconditions.<Uri>requireNonNull(uri);
            this.weight = weight;
            this.resultCode = resultCode;
            this.italic = italic;
            this.ttcIndex = ttcIndex;
        }

        private final Uri uri;
    }

    public abstract static class FontRequestCallback {
        public abstract void onTypefaceRetrieved(Typeface typeface);
        public abstract void onTypefaceRequestFailed(int reason);
    }

    public static FontFamilyResult fetchFontFamily(Context context,
            CancellationSignal cancellationSignal, FontRequest request)
            throws PackageManager.NameNotFoundException {
    	// List.of wraps the single request, and it throws NullPointerException for a null request
    	// before any fetch starts.
    	return FontFamilyFetcher.getFontFamilyResult(context,List.of(request),cancellationSignal);
    }
    
    public static class FontFamilyResult {

        static FontFamilyResult fromList(int statusCode, List fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        static FontFamilyResult fromArray(int statusCode, FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        /**
         * The whole array is stored as the only list element, so getFontArray reads it back at
         * index 0, and getFontList then holds one FontInfo[] rather than separate FontInfo items.
         */
        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = Collections.singletonList(fonts);
        }

        private final int statusCode;
        private final List fonts;
        public FontInfo[] getFontArray() {
            // Expects a result built from an array; if the first list element is not a FontInfo[],
            // this cast throws ClassCastException.
            return (FontInfo[]) fonts.get(0);
        }

        public List getFontList() {
            return fonts;
        }

        public int getStatusCode() {
            return statusCode;
        }

        FontFamilyResult(int statusCode, List fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        /**
         * True for two or more entries; a result built from an array always has exactly one entry,
         * so it reports false.
         */
        boolean hasMultipleFonts() {
            return fonts.size() > 1;
        }
    }

    
    public static Typeface requestFont(Context context, List fontRequests, int style,
    		boolean blocking, int timeoutMs, Handler handler, FontRequestCallback callback) {
        // Callbacks go through an executor that posts onto handler, so they run on that handler's
        // thread.
        CallbackWithHandler requestCallback = new CallbackWithHandler(callback, RequestExecutor.createHandlerExecutor(handler));
        if (blocking) {
            // Blocking mode uses only the first request and assumes the list is non-empty; two or
            // more requests throw instead.
            if (fontRequests.size() > 1) {
                throw new IllegalArgumentException("Fallbacks with blocking fetches are not supported for performance reasons");
            } else {
                return FontProviderLoader.requestFontSync(context, (FontRequest) fontRequests.get(0), requestCallback, style, timeoutMs);
            }
        } else {
            // Non-blocking mode takes the whole list, so fallback requests are allowed on this
            // path.
            return FontProviderLoader.requestFontAsync(context, fontRequests, style, null, requestCallback);
        }
    }
}
