package com.renvozo.library.analytics.base.observer;

/**
 * One event handed to observers: what happened and its value.
 */
public class ObserverAtom<T> {
    public final String type;
    public final T value;

    public ObserverAtom(String type, T value) {
        this.type = type;
        this.value = value;
    }
}
