/*
 * Mutable cell: get returns the value last passed to accept, starting from the constructor's
 * value, with no synchronization.
 */
package com.renvozo.library.media;

public class ValueHolder<T> implements ValueProvider<T>, ValueConsumer<T> {
    private T value;

    public ValueHolder(T initValue) {
        this.value = initValue;
    }

    @Override
    public void accept(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
