/*
 * Checks SynchronizedPool's acquire and release on a pool of size one, and the return values and
 * exception types of the Preconditions helpers.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void poolHandsBackReleasedInstancesUpToItsSize() {
        SynchronizedPool<StringBuilder> pool = new SynchronizedPool<>(1);
        StringBuilder first = new StringBuilder();
        // A new pool is empty, so acquire gives null.
        assertNull(pool.acquire());
        assertTrue(pool.release(first));
        // The single slot already holds first, so a second release is refused.
        assertFalse(pool.release(new StringBuilder()));
        // The pool hands back the very instance it was given.
        assertSame(first, pool.acquire());
        assertThrows(NullPointerException.class, () -> pool.release(null));
    }

    @Test
    public void preconditionsThrowTheirExceptions() {
        // On success the checked value itself is returned.
        assertEquals(0, Preconditions.checkNonNegative(0));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkNonNegative(-1));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> Preconditions.checkArgumentWithMessage(false, "size"));
        assertEquals("size", e.getMessage());
        assertThrows(IllegalStateException.class, () -> Preconditions.checkState(false, "state"));
        assertThrows(NullPointerException.class, () -> Preconditions.requireNonNull(null));
    }
}
