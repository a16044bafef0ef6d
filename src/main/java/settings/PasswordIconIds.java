/*
 * Holds two fixed integer ids, assigned in the static block at class load.
 */
package settings;

public abstract class PasswordIconIds {
    public static final int hiddenResId;
    public static final int visibleResId;

    static {
        hiddenResId = 2131230882;
        visibleResId = 2131230883;
    }
}
