package com.renvozo.library.analytics.sdk.observer.param;

/**
 * The SDK-facing name of the event param; the same event as the base one.
 */
public class EventParam extends com.renvozo.library.analytics.base.observer.param.EventParam {

    public EventParam(int eventType, int eventSource, String eventId, long duration, int priority, Param... params) {
        super(eventType, eventSource, eventId, duration, priority, params);
    }

    public static class Param extends com.renvozo.library.analytics.base.observer.param.EventParam.Param {
        public Param(String key, String value) {
            super(key, value);
        }
    }
}
