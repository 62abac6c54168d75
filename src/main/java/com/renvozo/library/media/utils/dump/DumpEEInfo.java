/*
 * Adds the engine's config text to the base dump JSON.
 */
package com.renvozo.library.media.utils.dump;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The render engine's loaded configuration in a dump.
 */
public class DumpEEInfo extends DumpInfo {
    public String config;

    public DumpEEInfo() {
        // The name ee makes MTMediaDumpControl write this as Cam_EE.json or unknown_EE.json,
        // holding config itself rather than this JSON.
        super("ee");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("config", config);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
