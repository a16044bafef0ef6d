/*
 * Object pool that serialises acquire and release on a private lock so that several threads can
 * share the fixed-size SimplePool.
 */
package utils;

import androidx.core.util.Pools;
import kotlin.jvm.internal.Intrinsics;

public class SynchronizedPool<T> extends Pools.SimplePool<T>
{
    private final Object lock;
    
    public SynchronizedPool(final int maxPoolSize) {
        super(maxPoolSize);
        this.lock = new Object();
    }
    
    @Override
    public T acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }
    
    @Override
    public boolean release(final T instance) {
        // A null instance is rejected before locking, and a full pool makes release return false.
        Intrinsics.checkNotNullParameter(instance, "instance");
        synchronized (this.lock) {
            return super.release(instance);
        }
    }
}
