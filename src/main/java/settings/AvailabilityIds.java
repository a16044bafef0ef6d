/*
 * Holds three fixed integer ids, set once in the static block when the class loads.
 */
package settings;

public abstract class AvailabilityIds {
    public static final int disabledResId;
    public static final int enabledResId;
    public static final int hiddenResId;

    static {
        disabledResId = 2131361859;
        enabledResId = 2131361860;
        hiddenResId = 2131361861;
    }
}
