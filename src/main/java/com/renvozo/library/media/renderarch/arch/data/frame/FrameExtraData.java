package com.renvozo.library.media.renderarch.arch.data.frame;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that stages attach to a frame by key.
 */
public class FrameExtraData {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** Takes over the values of other. */
    public void set(FrameExtraData other) {
        values.clear();
        if (other != null) {
            values.putAll(other.values);
        }
    }

    public void clear() {
        values.clear();
    }
}
