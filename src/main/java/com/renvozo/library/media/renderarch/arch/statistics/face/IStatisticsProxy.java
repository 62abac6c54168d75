package com.renvozo.library.media.renderarch.arch.statistics.face;

import java.util.Map;

/**
 * Hands a statistics event (code and data) to whoever reports it.
 */
public interface IStatisticsProxy {
    void report(String eventCode, Map<String, String> data);
}
