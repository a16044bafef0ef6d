/*
 * Converts this package's FontInfo array back into androidx.core FontInfo objects. They are
 * handed, together with the style and cancellation signal, to TypefaceCompat.createFromFontInfo,
 * and whatever Typeface it builds is returned.
 */
package graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.graphics.TypefaceCompat;

import font.FontsContractCompat;

/**
 * Builds a Typeface from the font files that a font provider named, through androidx.core.
 */
public abstract class FontProvider {
    public static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
            FontsContractCompat.FontInfo[] fonts, int style) {
        androidx.core.provider.FontsContractCompat.FontInfo[] infos =
                new androidx.core.provider.FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            // The androidx constructor order is uri, ttcIndex, weight, italic, resultCode.
            // Swapping the int arguments would still compile but would mix up the fields.
            infos[i] = new androidx.core.provider.FontsContractCompat.FontInfo(fonts[i].getUri(),
                    fonts[i].getTtcIndex(), fonts[i].getWeight(), fonts[i].isItalic(), fonts[i].getResultCode());
        }
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, infos, style);
    }
}
