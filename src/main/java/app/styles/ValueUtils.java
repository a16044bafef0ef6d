/*
 * Static helpers that turn raw Wi-Fi strings into display values.
 */
package app.styles;

import android.content.Context;

import com.welviro.slnkvqo.R;

public abstract class ValueUtils {
    
    public static String unquote(String value) {
        // The length check keeps a lone "\"" from counting as both the opening and closing quote;
        // "\"ab\"" becomes "ab", and a null value is not accepted.
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(value.indexOf("\"") + 1,
                                   value.lastIndexOf("\""));
        }
        return value;
    }
    
    public static String getRangeLabel(Context context, String value) {
        // Values are MHz: above 5950 is six, 5001..5950 is five, and everything else is two, so
        // "5180" gives five. A non-numeric, non-empty value throws NumberFormatException.
        if (value.isEmpty()) {
            return "n/a";
        } else if (Integer.parseInt(value) > 5950) {
            return context.getString(R.string.range_six);
        } else if (Integer.parseInt(value) > 5000) {
            return context.getString(R.string.range_five);
        } else {
            return context.getString(R.string.range_two);
        }
    }
    
    /**
     * The AP name comes NUL-padded from the information element: control characters are dropped
     * and the rest trimmed, so "AP-7\0\0" gives "AP-7"; "n/a" passes through.
     */
    public static String formatStringForSsidApName(String value) {
        return value.replaceAll("\\p{Cntrl}", "").trim();
    }

    /**
     * Any text Integer.parseInt rejects, including null, "" and "12a", gives 0 instead of an
     * exception.
     */
    public static int parseIntOrZero(String str) {
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException unused) {
            value = 0;
        }
        return value;
    }
}
