package settings;

public abstract class TripleResIdsB {
    /**
     * Set in a static block, so callers read these at runtime, not inlined.
     */
    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;

    static {
        firstResId = 2131886457;
        secondResId = 2131887247;
        thirdResId = 2131887248;
    }
}
