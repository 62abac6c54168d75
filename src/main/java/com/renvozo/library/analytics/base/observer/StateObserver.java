package com.renvozo.library.analytics.base.observer;

/**
 * Told when the SDK is turned on or off ("enabled") or its settings change ("privacy", "refresh").
 */
public interface StateObserver {
    void onStateChanged(ObserverAtom<Boolean> state);
}
