package com.renvozo.library.media.camera.statistics;

import com.renvozo.library.analytics.sdk.observer.param.EventParam;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;

/**
 * Where the camera's statistics go: events, single values and JSON reports, each passed on only
 * while this process is in the sample (one in sampleRate processes; all by default).
 */
public abstract class AbsBaseStatistics {

    private static final Random RANDOM = new Random();
    private volatile boolean sampled = true;

    /** One in sampleRate processes reports; 1 or less means every process does. */
    public void setSampleRate(int sampleRate) {
        sampled = sampleRate <= 1 || RANDOM.nextInt(sampleRate) == 0;
    }

    public boolean isSampled() {
        return sampled;
    }

    public void onEvent(String eventId, Map<String, String> params) {
        if (sampled) {
            reportEvent(eventId, params);
        }
    }

    public void onLog(String eventId, String key, String value) {
        if (sampled) {
            reportValue(eventId, key, value);
        }
    }

    public void onJsonEvent(String jsonKey, JSONObject json, String configJson) {
        if (sampled) {
            reportJson(jsonKey, json, configJson);
        }
    }

    public abstract void reportValue(String eventId, String key, String value);

    public abstract void reportEvent(String eventId, Map<String, String> reportMap);

    /** A JSON report; subclasses send it on. */
    public void reportJson(String jsonKey, JSONObject json, String configJson) {
    }

    /** The map as analytics event parameters, in the map's order. */
    public static EventParam.Param[] toParams(Map<String, String> map) {
        EventParam.Param[] params = new EventParam.Param[map.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params[i++] = new EventParam.Param(entry.getKey(), entry.getValue());
        }
        return params;
    }
}
