package settings;

/**
 * Holds one attribute resource id constant, set once when the class loads.
 */
public abstract class DialogPreferenceStyleAttr {
    public static final int resId;

    static {
        resId = 2130968970;
    }
}
