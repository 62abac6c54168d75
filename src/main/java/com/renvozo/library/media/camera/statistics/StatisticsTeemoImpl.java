/*
 * A singleton statistics backend that sends events to Teemo analytics and performance JSON to Apm.
 * reportEvent and reportValue forward to Teemo.trackEvent, and their exceptions are logged rather
 * than thrown. reportJson first defers to the superclass and then, for non-empty JSON, calls
 * reportPerformance. That method passes embedded label/metric action pairs to
 * EventsStatisticsManager and, only after initApm has produced an Apm, uploads the whole JSON as
 * "app_performance".
 */
package com.renvozo.library.media.camera.statistics;

import android.app.Application;

import androidx.annotation.NonNull;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.sdk.observer.param.EventParam;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.apm.Apm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsTeemoImpl extends AbsBaseStatistics {
    private static String TAG = "StatisticsTeemoImpl";

    /**
     * Each key pairs by index with the display name at the same position in STAGE_NAMES. The
     * capture and render lists below follow the same pairing.
     */
    private static final List<String> STAGE_KEYS = new ArrayList<String>() {
        {
            add("total_time");
            add("before_camera_build");
            add("camera_build");
            add("open_to_first_frame");
            add("build_to_create");
            add("create_to_resume");
            add("gl_resource_init");
            add("start_preview");
            add("handle_first_frame");
        }
    };

    private static final List<String> STAGE_NAMES = new ArrayList<String>() {
        {
            add("总耗时");
            add("1-构建相机前");
            add("2-构建相机");
            add("4-打开预览");
            add("3.1-build完到MTCamera.onCreate");
            add("3.2-MTCamera.onCreate完到MTCamera.onResume");
            add("4.2-初始化gl资源");
            add("4.3-开启相机预览");
            add("4.4-处理第一帧");
        }
    };

    private static final List<String> CAPTURE_KEYS = new ArrayList<String>() {
        {
            add("total_time");
            add("before_capture_ext");
            add("detected_ext");
            add("capture_effect_image_ext");
            add("make_effect_dur");
        }
    };

    private static final List<String> CAPTURE_NAMES = new ArrayList<String>() {
        {
            add("总耗时");
            add("1-截屏前耗时");
            add("3-检测耗时");
            add("6-效果图渲染耗时");
            add("9-拍后默认效果耗时");
        }
    };

    private static final List<String> RENDER_KEYS = new ArrayList<String>() {
        {
            add("primary_all_required_detections");
            add("ScreenTextureOutputReceiver");
            add("render_total");
            add("output_fps_count");
        }
    };

    private static final List<String> RENDER_NAMES = new ArrayList<String>() {
        {
            add("所有检测总耗时");
            add("渲染上屏耗时");
            add("渲染线程总耗时");
            add("历时（秒）");
        }
    };

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile StatisticsTeemoImpl sInstance = null;

    /**
     * Null until initApm succeeds, and reportPerformance skips the Apm upload while it is null.
     */
    private Apm mApm;

    private static long sStartTime;
    private static long sLastTime;

    /**
     * Handles two shapes. With an "actions" array, every element containing type contributes its
     * object, in array order. Otherwise a top-level type object becomes a one-element list.
     * Returns null rather than an empty list when nothing matches.
     */
    private static List<JSONObject> findActions(String type, JSONObject data) throws JSONException {
        List<JSONObject> metrics = null;
        if (data.has("actions")) {
            JSONArray array = data.getJSONArray("actions");
            int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object.has(type)) {
                        JSONObject metric = object.getJSONObject(type);
                        if (metrics == null) {
                            metrics = new ArrayList<>();
                        }
                        metrics.add(metric);
                    }
                }
            }
        } else if (data.has(type)) {
            metrics = new ArrayList<>();
            metrics.add(data.getJSONObject(type));
        }
        return metrics;
    }

    private void reportActions(@NonNull JSONObject data) {
        try {
            List<JSONObject> labels = findActions("label", data);
            List<JSONObject> metrics = findActions("metric", data);
            // Labels and metrics are paired by index, so both must be present and equal in count.
            // Example: actions [{label, metric}, {label}] yields 2 labels and 1 metric, and
            // nothing is reported.
            if (labels == null || labels.size() == 0 || metrics == null || metrics.size() == 0) {
                return;
            }
            if (labels.size() != metrics.size()) {
                return;
            }
            for (int i = 0; i < labels.size(); i++) {
                // For each pair, the metric is registered on the manager before the event for the
                // same label is reported.
                EventsStatisticsManager.getInstance().putActionMetrics(labels.get(i), metrics.get(i));
                EventsStatisticsManager.getInstance().reportEvent(labels.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static StatisticsTeemoImpl getInstance() {
        if (sInstance == null) {
            synchronized (StatisticsTeemoImpl.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsTeemoImpl();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void reportValue(String eventId, String key, String value) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[StatisticsLog]report statistics data to teemo,name:" + eventId + ",value:" + value);
        }
        try {
            // Exceptions from tracking are caught and logged, so reporting never throws to the
            // caller.
            Teemo.trackEvent(1, 1004, eventId, new EventParam.Param(key, value));
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.exception(TAG, e);
            }
        }
    }

    @Override
    public void reportEvent(String eventId, Map<String, String> reportMap) {
        // Empty maps are dropped before any logging or tracking.
        if (reportMap.size() == 0) {
            return;
        }
        // Events with this ID are only logged and never sent to Teemo.
        if ("camera_sdk_operate".equals(eventId)) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[StatisticsLog]A event do not report to teemo,name:" + eventId + ",map:" + reportMap);
            }
            return;
        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[StatisticsLog]report statistics data to teemo,name:" + eventId + ",map:" + reportMap);
        }
        try {
            Teemo.trackEvent(1, 1004, eventId, AbsBaseStatistics.toParams(reportMap));
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.exception(TAG, e);
            }
        }
    }

    @Override
    public final void reportJson(String jsonKey, JSONObject json, String configJson) {
        // The superclass always runs first, even for null or empty JSON, and only non-empty JSON
        // continues to reportPerformance.
        super.reportJson(jsonKey, json, configJson);
        if (json == null || json.length() == 0) {
            return;
        }
        reportPerformance(jsonKey, json);
    }

    public void initApm(Application application) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[ApmApplicationNPE]apm create,application:" + application);
        }
        try {
            // A failure here is sent to OnlineLogHelper and leaves mApm as it was.
            mApm = MTApmInstance.getApm(application);
        } catch (Exception e) {
            OnlineLogHelper.reportException(e);
        }
    }

    public void reportPerformance(String jsonKey, JSONObject json) {
        if (json == null || json.length() == 0) {
            return;
        }
        // Actions are reported even when no Apm exists yet.
        reportActions(json);
        // mApm is read once, so the null check and the upload use the same instance.
        Apm apm = mApm;
        if (apm != null) {
            if (Logger.isEnabled()) {
                try {
                    Logger.debug(TAG, json.toString());
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                }
            }
            apm.upload("app_performance", json, null, null);
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[StatisticsLog]report statistics data to apm:" + json.toString());
            }
        }
    }

    /**
     * Clears both static timestamps to zero.
     */
    public static void resetTime() {
        sStartTime = 0;
        sLastTime = 0;
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[ApmLog]resetTime");
        }
    }
}
