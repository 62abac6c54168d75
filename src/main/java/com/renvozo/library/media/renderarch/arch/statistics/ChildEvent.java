package com.renvozo.library.media.renderarch.arch.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A step of a statistics event: its name, when it began and how long it took (milliseconds).
 */
public class ChildEvent {
    public final String name;
    public final long startTime;
    public final long duration;

    public ChildEvent(String name, long startTime, long duration) {
        this.name = name;
        this.startTime = startTime;
        this.duration = duration;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", name);
        json.put("start_time", startTime);
        json.put("duration", duration);
        return json;
    }
}
