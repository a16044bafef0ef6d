/*
 * Three integer ids set in a static block, so they are not compile-time constants inlined into
 * callers.
 */
package settings;

public abstract class StyleResIds {
    public static final int appThemeResId;
    public static final int invalidTextResId;
    public static final int validTextResId;

    static {
        appThemeResId = 2131886457;
        invalidTextResId = 2131887247;
        validTextResId = 2131887248;
    }
}
