/*
 * Reporting interface for the camera's statistics: parameters can be put as common, global or
 * extra maps, and events sent as tagged maps, log entries or JSON objects.
 */
package com.renvozo.library.media.renderarch.arch.statistics.face;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the camera's statistics to the app's analytics.
 */
public interface IStatisticsReporter {
    void putCommonParams(Map<String, String> commonParams);

    void putGlobalParams(Map globalData);

    void putExtraParams(Map map);

    void reportWithExtras(JSONObject mainParams, JSONObject extras) throws JSONException;

    void reportEvent(String tag, Map<String, String> params);

    void reportLog(String tag, String logKey, String logValue);

    void reportJsonObject(JSONObject jsonObject) throws JSONException;
}
