package com.renvozo.library.media.camera.util;

/**
 * A thread-safe pool of at most maxPoolSize reusable objects.
 */
public class SynchronizedPool<T> {
    private final Object[] pool;
    private int size;

    public SynchronizedPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[maxPoolSize];
    }

    /** A pooled object, or null when the pool is empty. */
    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
        if (size == 0) {
            return null;
        }
        int last = --size;
        T item = (T) pool[last];
        pool[last] = null;
        return item;
    }

    /** Gives an object back; false when the pool is full or already holds it. */
    public synchronized boolean release(T item) {
        for (int i = 0; i < size; i++) {
            if (pool[i] == item) {
                return false;
            }
        }
        if (size < pool.length) {
            pool[size++] = item;
            return true;
        }
        return false;
    }

    public synchronized int size() {
        return size;
    }
}
