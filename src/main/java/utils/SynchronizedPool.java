package utils;

import app.util.Checks;

/**
 * Pool whose acquire and release each run under one private lock, so concurrent callers never
 * interleave inside Pool.
 */
public class SynchronizedPool<T> extends Pool<T>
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
        // The null check runs before the lock is taken.
        Checks.checkNotNullParameter(instance, "instance");
        synchronized (this.lock) {
            return super.release(instance);
        }
    }
}
