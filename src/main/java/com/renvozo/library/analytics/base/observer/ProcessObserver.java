package com.renvozo.library.analytics.base.observer;

/**
 * Told of the process's events ("start" once the SDK is set up).
 */
public interface ProcessObserver {
    String EVENT_START = "start";

    void onProcessEvent(ObserverAtom<String> param);
}
