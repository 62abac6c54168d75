package com.renvozo.library.vchatbeauty.camera.mtee;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the app records about the effects it applied (shown with the captured picture).
 */
public class MTEEExtraInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** The facing of the camera the effects were applied on. */
    public void setCameraFacing(String facing) {
        put("camera_facing", facing);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
