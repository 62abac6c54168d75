/*
 * Static process-wide log. startTrace records a start time per key, and endTrace turns it into a
 * millisecond cost; recordCost stores a cost directly. The begin, start, stop and end aliases all
 * route to these two trace methods. Traces, costs and part states live in static maps guarded by
 * the class lock. Traces, costs and log lines are kept only while init has enabled the log, but
 * states and reported exceptions are recorded regardless.
 */
package com.renvozo.library.media.renderarch.arch.statistics;

import android.util.Log;

import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The online log of the render pipeline: timed traces by key (milliseconds), reported costs,
 * exceptions (logged), and the prepared state of the pipeline's parts. Off until init enables it.
 */
public final class OnlineLogHelper {
    private static final String TAG = "OnlineLogHelper";
    private static volatile boolean enabled;
    private static Object config;
    private static final Map<String, Long> openTraces = new LinkedHashMap<>();
    private static final Map<String, Double> costs = new LinkedHashMap<>();
    private static final Map<String, Object> states = new LinkedHashMap<>();

    private OnlineLogHelper() {
    }

    /**
     * Can be called again to switch logging on or off, and costs already recorded stay.
     */
    public static void init(boolean enable, Object onlineLogConfig) {
        enabled = enable;
        config = onlineLogConfig;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static synchronized void startTrace(String key, int level) {
        if (!enabled) {
            return;
        }
        // Starting a key again before it ends replaces its start time, so the cost runs from the
        // latest start.
        openTraces.put(key, TimeUtils.now());
    }

    public static synchronized void endTrace(String key, int level) {
        Long start = openTraces.remove(key);
        // An end with no matching start is ignored, and a trace started while enabled but ended
        // after disabling is dropped without a cost.
        if (start != null && enabled) {
            // For example, a trace started 12.5 ms before its end stores 12.5 under its key.
            costs.put(key, TimeUtils.toMillis(TimeUtils.now() - start));
        }
    }

    public static void beginTrace(String key, int level) {
        startTrace(key, level);
    }

    public static void begin(String key, int level) {
        startTrace(key, level);
    }

    public static void start(String key, int level) {
        startTrace(key, level);
    }

    public static void startEvent(String key, int level) {
        startTrace(key, level);
    }

    public static void startRecord(String key, int level) {
        startTrace(key, level);
    }

    public static void end(String key, int level) {
        endTrace(key, level);
    }

    public static void stop(String key, int level) {
        endTrace(key, level);
    }

    public static void endEvent(String key, int level) {
        endTrace(key, level);
    }

    public static void endRecord(String key, int level) {
        endTrace(key, level);
    }

    public static synchronized void recordCost(String key, double costMs, int level) {
        if (!enabled) {
            return;
        }
        // Overwrites any cost under the same key, including one produced by a trace.
        costs.put(key, costMs);
    }

    public static synchronized Map<String, Double> getCosts() {
        return new LinkedHashMap<>(costs);
    }

    public static synchronized void reportException(Throwable e) {
        Log.w(TAG, "reported", e);
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    private static synchronized void setState(String key, Object value) {
        states.put(key, value);
    }

    public static synchronized Object getState(String key) {
        return states.get(key);
    }

    /**
     * States are recorded whether or not the log is enabled; getState returns the latest value or
     * null.
     */
    public static void setCameraInputPrepared(Object prepared) {
        setState("camera_input_prepared", prepared);
    }

    public static void setConsumerPrepared(Object prepared) {
        setState("consumer_prepared", prepared);
    }

    public static void setProducerPrepared(Object prepared) {
        setState("producer_prepared", prepared);
    }

    public static void setMTEnginePrepared(Object prepared) {
        setState("mtengine_prepared", prepared);
    }

    public static void setHubInactivating(int hubType, boolean inactivating, Object extra) {
        // Each hub type gets its own key, for example type 2 is stored under hub_inactivating_2.
        setState("hub_inactivating_" + hubType, inactivating);
    }
}
