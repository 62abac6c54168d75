/*
 * Counts the device's sensors at init and adds the count to each parameter map.
 */
package com.renvozo.library.analytics.exitinfo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.renvozo.library.analytics.base.observer.Collector;
import com.renvozo.library.analytics.base.observer.InitObserver;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

import java.util.Map;

/**
 * How many sensors the device has, read at init, goes with every event.
 */
public class SensorCollector implements InitObserver, Collector {
    /**
     * -1 means the count has not been read yet, and collect then adds nothing. A missing
     * SensorManager gives 0, which is sent.
     */
    private volatile int sensorCount = -1;

    @Override
    public void onInitialized(TeemoContext context) {
        SensorManager sm = (SensorManager) context.getContext().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL lists every sensor kind, so the list size is the total.
        sensorCount = sm == null ? 0 : sm.getSensorList(Sensor.TYPE_ALL).size();
    }

    @Override
    public void collect(Map<String, String> params) {
        if (sensorCount >= 0) {
            params.put("sensor_count", String.valueOf(sensorCount));
        }
    }
}
