package com.renvozo.library.analytics.base.contract;

import com.renvozo.library.analytics.base.observer.param.EventParam;

/**
 * Records an event of the SDK itself.
 */
public interface EventTracker {
    void track(EventParam event);
}
