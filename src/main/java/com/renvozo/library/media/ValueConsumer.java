/*
 * Single-method sink that receives a value of type T.
 */
package com.renvozo.library.media;

public interface ValueConsumer<T> {
    void accept(T value);
}
