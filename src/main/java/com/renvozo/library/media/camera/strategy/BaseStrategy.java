package com.renvozo.library.media.camera.strategy;

import android.os.Build;

import com.renvozo.library.media.camera.strategy.config.MTSimplePropertyConfig;

import java.util.Map;

/**
 * A part of the strategy: finds the values configured for this device.
 */
public abstract class BaseStrategy {

    protected String getManufactory() {
        return Build.MANUFACTURER;
    }

    protected String getModel() {
        return Build.MODEL;
    }

    /**
     * The value of the first key of the given device that the filter accepts, or null.
     */
    protected <K extends MTSimplePropertyConfig> Object findConfigValue(Map<K, ?> map, K deviceKey,
                                                                       ConfigConditionFilter<K> filter) {
        if (map == null) {
            return null;
        }
        for (Map.Entry<K, ?> entry : map.entrySet()) {
            K key = entry.getKey();
            if (key.isFor(deviceKey.getManufactory(), deviceKey.getModel()) && (filter == null || filter.isMatch(key))) {
                return entry.getValue();
            }
        }
        return null;
    }
}
