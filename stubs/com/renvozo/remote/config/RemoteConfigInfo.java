// Stand-in for the maker's remote-config SDK's configuration bean (its server can't be had here): the configuration
// as a JSON object, read by key.
package com.renvozo.remote.config;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigInfo {

    private final JSONObject config;

    public RemoteConfigInfo(JSONObject config) {
        this.config = config == null ? new JSONObject() : config;
    }

    /** Parses configuration text (a JSON object); throws JSONException for anything else. */
    public static RemoteConfigInfo parse(String json) throws JSONException {
        return new RemoteConfigInfo(new JSONObject(json));
    }

    public boolean has(String key) {
        return config.has(key) && !config.isNull(key);
    }

    @Nullable
    public Object get(String key) {
        return has(key) ? config.opt(key) : null;
    }

    public JSONObject toJson() {
        return config;
    }

    @Override
    public String toString() {
        return config.toString();
    }
}
