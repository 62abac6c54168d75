package com.renvozo.library.media.renderarch.arch.data;

import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Collects how long the named steps of one frame took (begin/end by key, in milliseconds).
 */
public class TimeConsumingCollector {
    public static volatile boolean enabled;
    public static final Set<String> trackedTags = new HashSet<>();
    public static final Set<String> trackedEventNames = new HashSet<>();

    private final Map<String, Long> starts = new LinkedHashMap<>();
    private final Map<String, Double> costs = new LinkedHashMap<>();

    public static String buildKey(String key, String suffix) {
        return key + suffix;
    }

    public void begin(String key) {
        begin(key, TimeUtils.now());
    }

    /** Begins the step at time (TimeUtils.now's clock). */
    public void begin(String key, long time) {
        starts.put(key, time);
    }

    /** Ends the step; its time in whole milliseconds, or null when it was not begun. */
    public Long end(String key) {
        return end(key, TimeUtils.now());
    }

    /** Ends the step at time (TimeUtils.now's clock). */
    public Long end(String key, long time) {
        Long start = starts.remove(key);
        if (start == null) {
            return null;
        }
        double cost = TimeUtils.toMillis(time - start);
        costs.put(key, cost);
        return Math.round(cost);
    }

    public Map<String, Double> getCosts() {
        return costs;
    }

    public void clear() {
        starts.clear();
        costs.clear();
    }
}
