/*
 * A fluent builder for TEventInfo. The setters fill fields, params accumulate in the order they
 * were added, and build copies them into an EventParam.Param array. The event carries its own
 * time, which EventStoreManager uses in place of now. Each build call reads the builder's current
 * values, so one builder can produce several events.
 */
package com.renvozo.library.analytics.sdk.collection;

import android.content.ContentValues;

import com.renvozo.library.analytics.base.observer.param.EventParam;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an event that carries its own time (launch and end events are recorded at the time they
 * happened, not when they are stored).
 */
public class TEventInfoBuilderWrapper {
    private String eventId;
    /**
     * Without setTime, the time is when the builder was created, not when build runs.
     */
    private long time = System.currentTimeMillis();
    private int eventType;
    private int eventSource;
    private long duration;
    /**
     * A repeated key replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public TEventInfoBuilderWrapper setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public TEventInfoBuilderWrapper setTime(long time) {
        this.time = time;
        return this;
    }

    public TEventInfoBuilderWrapper setEventType(int eventType) {
        this.eventType = eventType;
        return this;
    }

    public TEventInfoBuilderWrapper setEventSource(int eventSource) {
        this.eventSource = eventSource;
        return this;
    }

    public TEventInfoBuilderWrapper setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Adds each value as text; null adds nothing. */
    public TEventInfoBuilderWrapper addParams(ContentValues values) {
        if (values != null) {
            for (String key : values.keySet()) {
                Object value = values.get(key);
                // A null value keeps its key with null. A non-null value becomes text, e.g.
                // Integer 3 becomes "3".
                params.put(key, value == null ? null : String.valueOf(value));
            }
        }
        return this;
    }

    public TEventInfoBuilderWrapper addParam(String key, String value) {
        // A null key is dropped; a null value is kept.
        if (key != null) {
            params.put(key, value);
        }
        return this;
    }

    public TEventInfo build() {
        // The array is sized to the map, so each entry fills exactly one slot.
        EventParam.Param[] list = new EventParam.Param[params.size()];
        int i = 0;
        for (Map.Entry<String, String> e : params.entrySet()) {
            list[i++] = new EventParam.Param(e.getKey(), e.getValue());
        }
        return new TEventInfo(eventType, eventSource, eventId, duration, time, list);
    }

    /** An event with the time it happened. */
    public static final class TEventInfo extends EventParam {
        /**
         * EventStoreManager.insert reads this in place of the current time for both the time and
         * the log_id columns.
         */
        public final long time;

        TEventInfo(int eventType, int eventSource, String eventId, long duration, long time, Param... params) {
            super(eventType, eventSource, eventId, duration, 0, params);
            this.time = time;
        }
    }
}
