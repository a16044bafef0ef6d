/*
 * Holds one resource id constant, set once in a static initializer.
 */
package settings;

public abstract class CategoryTitleColorId {
    public static final int resId;

    static {
        resId = 2131100426;
    }
}
