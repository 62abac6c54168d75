// Stand-in for the maker's DataFinder analytics SDK, whose collection server can't be had here: each tracked event
// (type, name, parameters) is kept in this process, in order, and written to the log; nothing leaves the machine.
package com.renvozo.library.datafinder;

import android.util.Log;

import com.renvozo.library.analytics.base.observer.param.EventParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MTDataFinder {

    public static final MTDataFinder INSTANCE = new MTDataFinder();

    /** One tracked event. */
    public static final class Event {
        public final int eventType;
        public final String eventName;
        public final List<EventParam.Param> params;

        Event(int eventType, String eventName, List<EventParam.Param> params) {
            this.eventType = eventType;
            this.eventName = eventName;
            this.params = params;
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private MTDataFinder() {
    }

    public void trackEvent(int eventType, String eventName, EventParam.Param... params) {
        List<EventParam.Param> list = new ArrayList<>();
        if (params != null) {
            Collections.addAll(list, params);
        }
        events.add(new Event(eventType, eventName, list));
        Log.i("MTDataFinder", "track " + eventType + " " + eventName + " (" + list.size() + " params)");
    }

    /** The events tracked so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
