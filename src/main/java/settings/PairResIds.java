package settings;

public abstract class PairResIds {
    /**
     * Set in a static block, so callers read these at runtime, not inlined.
     */
    public static final int firstResId;
    public static final int secondResId;

    static {
        firstResId = 2131230882;
        secondResId = 2131230883;
    }
}
