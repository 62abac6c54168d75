package com.renvozo.library.media;

/**
 * Gives a value.
 */
public interface ValueProvider<T> {
    T get();
}
