/*
 * Checks strings for email, phone, URL scheme and SIP or tel URI form, each returning a plain
 * boolean. Every method compiles or applies its pattern on each call. isValidContact accepts
 * anything that passes either the URI check or the phone check.
 */
package app.validation;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates strings - like checking for valid email address or phones
 *
 */

public class Validator {

    public boolean isValidEmail(String target) {
        Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
        return emailPattern.matcher(target).matches();
    }

    /**
     * Empty or null input is rejected before Patterns.PHONE is tried.
     */
    public boolean isValidPhone(String target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.PHONE.matcher(target).matches();
    }

    public boolean isHttpsUrl(String target) {
        String input = target.toLowerCase();
        return input.matches("^(https)://.*$");
    }

    /**
     * Only the scheme is checked against this list; anything after "://" is accepted.
     */
    public boolean isValidUrl(String target) {
        String input = target.toLowerCase();
        return input.matches("^(http|https|ftp|tcp|ssl|mqtt|mqtts)://.*$");
    }

    public boolean isValidUri(String target) {

        return isValidSipUri(target) || isValidTelUri(target);
    }

    public boolean isValidSipUri(String target) {
        if (target == null || target.trim().isEmpty()) {
            return false;
        }

        // Regex components
        String userInfo = "(?:[a-zA-Z0-9._~!$&'()*+,;=:\\-]+|%[0-9a-fA-F]{2})+@";  // unreserved, sub-delims, colon, percent-encoded
        String host = "(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}" +  // domain
                "|(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)" +  // IPv4
                "|\\[[0-9a-fA-F:.%]+\\]";  // IPv6
        // Alternatives limit the port to 0–65535, so ":65536" leaves an unmatched "6" and the
        // whole URI fails.
        String port = "(?::(?:6553[0-5]|655[0-2][0-9]|65[0-4][0-9]{2}|6[0-4][0-9]{3}|[1-5][0-9]{4}|[1-9][0-9]{0,3}|0))?";
        String urlParam = "(?:;[a-zA-Z0-9._~!$&'()*+,;=/?\\-]+(?:=[a-zA-Z0-9._~!$&'()*+,;=/?\\-]+)?)*?";
        String urlHeader = "(?:\\?[a-zA-Z0-9._~!$&'()*+,;=/?\\-]+(?:=[a-zA-Z0-9._~!$&'()*+,;=/?\\-]+)?)*?";

        // The host is wrapped in its own group so that its three alternatives do not split the
        // whole expression.
        String sipRegex = "^(sip|sips):"
                + "(" + userInfo + ")?"
                + "(" + host + ")" + port + urlParam + urlHeader + "$";

        Pattern sipPattern = Pattern.compile(sipRegex);

        Matcher matcher = sipPattern.matcher(target);

        return matcher.matches();
    }

    public boolean isValidContact(String contactId) {
        return isValidUri(contactId) || isValidPhone(contactId);
    }

    /**
     * Accepts a lowercase "tel:" followed by digits and separators with an optional leading "+",
     * then optional parameters; for example "tel:+12 (345) 678-90;ext=1" matches, while a hostname
     * after "tel:" fails.
     */
    public boolean isValidTelUri(String target) {
        if (target == null || target.trim().isEmpty()) {
            return false;
        }

        // tel: URI with an optional leading "+" followed by digits and separators.
        // Hostnames and IPs are not accepted.

        // 1. TEL digit pattern: digits, optionally separated by dashes/dots
        String tel_digits = "\\+?[0-9\\-(). ,]+"; // also allows spaces, parentheses and commas

        // 2. URI Params
        String urlParam = "(?:;[a-zA-Z0-9._~!$&'()*+,;=/?\\-]+(?:=[a-zA-Z0-9._~!$&'()*+,;=/?\\-]+)?)*?";

        String telRegex = "^tel:"
                + "(" + tel_digits + ")"
                + urlParam
                + "$";

        Pattern telPattern = Pattern.compile(telRegex);
        Matcher matcher = telPattern.matcher(target);

        return matcher.matches();
    }

}
