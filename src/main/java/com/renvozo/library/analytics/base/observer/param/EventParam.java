/*
 * Records one event with final fields; the params array itself can still have its entries replaced
 * by whoever holds it.
 */
package com.renvozo.library.analytics.base.observer.param;

/**
 * One tracked event: its type, source, id, duration and the key/value params it carries.
 */
public class EventParam {

    public final int eventType;
    public final int eventSource;
    public final String eventId;
    public final long duration;
    public final int priority;
    public final Param[] params;

    public EventParam(int eventType, int eventSource, String eventId, long duration, int priority, Param... params) {
        this.eventType = eventType;
        this.eventSource = eventSource;
        this.eventId = eventId;
        this.duration = duration;
        this.priority = priority;
        // A null varargs array, e.g. from passing (Param[]) null, becomes an empty array, so
        // params is never null and can be looped without a check.
        this.params = params == null ? new Param[0] : params;
    }

    public static class Param {
        public final String key;
        public final String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            // Gives "key=value", with the text "null" for a null key or value.
            return key + "=" + value;
        }
    }
}
