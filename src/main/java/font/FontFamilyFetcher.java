/*
 * Turns a list of font requests into one FontFamilyResult. Each request is fetched synchronously
 * through androidx.core, and every returned androidx FontInfo is copied into this package's own
 * FontInfo type. FontProviderLoader.getFontSync calls it with a null cancellation signal and then
 * scans the arrays in order.
 */
package font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.provider.FontRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the font provider of each request through androidx.core. The result holds one FontInfo
 * array per request, in request order.
 */
class FontFamilyFetcher {
    static FontsContractCompat.FontFamilyResult getFontFamilyResult(Context context,
            List<FontRequest> requests, CancellationSignal cancellationSignal)
            throws PackageManager.NameNotFoundException {
        List<FontsContractCompat.FontInfo[]> fonts = new ArrayList<>();
        for (FontRequest request : requests) {
            androidx.core.provider.FontsContractCompat.FontFamilyResult result =
                    androidx.core.provider.FontsContractCompat.fetchFonts(context, cancellationSignal, request);
            // The first request whose status is not STATUS_OK ends the loop. Its status is
            // returned with no font list, so fonts already gathered for earlier requests are
            // dropped.
            if (result.getStatusCode() != androidx.core.provider.FontsContractCompat.FontFamilyResult.STATUS_OK) {
                return FontsContractCompat.FontFamilyResult.fromArray(result.getStatusCode(), null);
            }
            androidx.core.provider.FontsContractCompat.FontInfo[] found = result.getFonts();
            // The two FontInfo types are distinct classes, so the fields are copied one by one.
            FontsContractCompat.FontInfo[] infos = new FontsContractCompat.FontInfo[found.length];
            for (int i = 0; i < found.length; i++) {
                infos[i] = FontsContractCompat.FontInfo.create(found[i].getUri(), found[i].getWeight(),
                        found[i].getResultCode(), found[i].isItalic(), found[i].getTtcIndex());
            }
            fonts.add(infos);
        }
        // An empty request list reaches here directly and yields STATUS_OK with an empty list.
        return FontsContractCompat.FontFamilyResult.fromList(
                androidx.core.provider.FontsContractCompat.FontFamilyResult.STATUS_OK, fonts);
    }
}
