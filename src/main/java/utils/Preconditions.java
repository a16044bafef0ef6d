/*
 * Static argument, state and null checks that throw the matching standard exception when a
 * condition fails and otherwise return quietly; the value-taking ones return their input so they
 * can be used inline.
 */
package utils;

public abstract class Preconditions
{
    public static void checkArgument(final boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * errorMessage is turned into text with String.valueOf only on failure, so a null message
     * becomes "null".
     */
    public static void checkArgumentWithMessage(final boolean expression, final Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
    
    /**
     * Zero passes; only negative values throw.
     */
    public static int checkNonNegative(final int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }
    
    public static int checkNonNegativeWithMessage(final int value, final String errorMessage) {
        if (value < 0) {
            throw new IllegalArgumentException(errorMessage);
        }
        return value;
    }
    
    public static <T> T requireNonNull(final T reference) {
        // Throws NullPointerException when reference is null
        reference.getClass();
        return reference;
    }
    
    public static <T> T checkNotNullWithMessage(final T reference, final Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
    
    /**
     * Unlike the argument checks, this throws IllegalStateException, for calls made when the
     * object is in the wrong state.
     */
    public static void checkState(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
