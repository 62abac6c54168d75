package com.renvozo.library.media.utils.dump;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one part of the camera tells about itself when the app asks for a dump.
 */
public class DumpInfo {
    public String name;
    public long time = System.currentTimeMillis();

    public DumpInfo() {
    }

    public DumpInfo(String name) {
        this.name = name;
    }

    /** The dump as JSON (subclasses add their parts). */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name == null ? getClass().getSimpleName() : name);
            json.put("time", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
