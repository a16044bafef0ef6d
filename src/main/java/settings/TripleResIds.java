package settings;

public abstract class TripleResIds {
    /**
     * Set in a static block, so callers read these at runtime, not inlined.
     */
    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;

    static {
        firstResId = 2131361859;
        secondResId = 2131361860;
        thirdResId = 2131361861;
    }
}
