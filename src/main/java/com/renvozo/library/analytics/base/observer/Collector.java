package com.renvozo.library.analytics.base.observer;

import java.util.Map;

/**
 * Adds its data to (or takes private data from) every event's params before it is stored.
 */
public interface Collector {
    void collect(Map<String, String> params);
}
