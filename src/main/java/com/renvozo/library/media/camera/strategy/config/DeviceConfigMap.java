package com.renvozo.library.media.camera.strategy.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Strategy values by device key; a lookup gives the entries that are for a given device.
 */
public class DeviceConfigMap<K extends MTSimplePropertyConfig, V> {
    private final Map<K, V> values = new LinkedHashMap<>();

    public DeviceConfigMap<K, V> put(K key, V value) {
        values.put(key, value);
        return this;
    }

    public Map<K, V> getFor(String manufactory, String model) {
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : values.entrySet()) {
            if (entry.getKey().isFor(manufactory, model)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * The value of the first key for the device, or null.
     */
    public V firstFor(String manufactory, String model) {
        for (Map.Entry<K, V> entry : values.entrySet()) {
            if (entry.getKey().isFor(manufactory, model)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
