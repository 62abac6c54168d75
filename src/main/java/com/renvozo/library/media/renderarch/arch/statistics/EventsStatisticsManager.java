/*
 * Keeps one StatisticsEvent per name in a process-wide concurrent map and creates it on first
 * request, so every caller asking for the same name shares one event. Reported actions arrive as
 * JSON. putActionMetrics copies a metric object's entries onto the event named by the label's
 * "function". reportEvent later merges that label with the event's values and sends them through
 * the statistics reporter's proxy. The named getters are shortcuts for fixed event names, and
 * clear drops all events so later calls start fresh ones.
 */
package com.renvozo.library.media.renderarch.arch.statistics;

import com.renvozo.library.media.renderarch.arch.statistics.face.IStatisticsReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the camera's statistics events by name, made on first use.
 */
public class EventsStatisticsManager {
    private static final EventsStatisticsManager INSTANCE = new EventsStatisticsManager();
    private final Map<String, StatisticsEvent> events = new ConcurrentHashMap<>();

    public static EventsStatisticsManager getInstance() {
        return INSTANCE;
    }

    public StatisticsEvent getEvent(String name) {
        StatisticsEvent event = events.get(name);
        if (event == null) {
            event = new StatisticsEvent(name);
            // putIfAbsent settles a race between two threads creating the same name: the loser
            // drops its new event and returns the winner's, so both callers hold the same object.
            StatisticsEvent old = events.putIfAbsent(name, event);
            if (old != null) {
                event = old;
            }
        }
        return event;
    }

    /** Keeps event under name, in place of the one made on first use. */
    public void putEvent(String name, StatisticsEvent event) {
        events.put(name, event);
    }

    /** A reported action's metrics set on the event its label names (its "function"). */
    public void putActionMetrics(JSONObject label, JSONObject metric) {
        StatisticsEvent event = getEvent(label.optString("function"));
        Iterator<String> keys = metric.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps the value's own type (number, string, nested JSON), and a key already set
            // on the event is overwritten.
            event.set(key, metric.opt(key));
        }
    }

    /**
     * Sends the event a reported action's label names to the analytics: the label with the event's
     * values, as the analytics event of that name.
     */
    public void reportEvent(JSONObject label) {
        IStatisticsReporter reporter = StatisticsReporter.getInstance().getTeemoProxy();
        String name = label.optString("function");
        // Without a reporter proxy or a function name nothing is sent, and the event's values stay
        // in place.
        if (reporter == null || name.isEmpty()) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        Iterator<String> keys = label.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, label.optString(key));
        }
        // Event values are put after the label's entries, so on a shared key the event's value
        // wins: label {function: take_picture, k: a} with value k=b sends k=b.
        for (Map.Entry<String, Object> value : getEvent(name).getValues().entrySet()) {
            params.put(value.getKey(), String.valueOf(value.getValue()));
        }
        reporter.reportEvent(name, params);
    }

    /**
     * Same event as getTakePictureEvent, since both ask for take_picture.
     */
    public StatisticsEvent getStatistics() {
        return getEvent("take_picture");
    }

    public StatisticsEvent getTakePictureEvent() {
        return getEvent("take_picture");
    }

    public StatisticsEvent getPictureStatistics() {
        return getEvent("picture");
    }

    public StatisticsEvent getCameraStatistics() {
        return getEvent("camera");
    }

    public StatisticsEvent getOpenCameraStatistics() {
        return getEvent("open_camera");
    }

    public StatisticsEvent getRenderStatistics() {
        return getEvent("render");
    }

    public StatisticsEvent getReleaseStatistics() {
        return getEvent("release");
    }

    public StatisticsEvent getLaunchStatistics() {
        return getEvent("launch");
    }

    public StatisticsEvent getPreviewStatistics() {
        return getEvent("preview");
    }

    public StatisticsEvent getPrepareStatistics() {
        return getEvent("prepare");
    }

    public StatisticsEvent getRecorder() {
        return getEvent("frame_record");
    }

    public StatisticsEvent getMonitor() {
        return getEvent("monitor");
    }

    public StatisticsEvent getCameraApiStatistics() {
        return getEvent("camera_api");
    }

    public StatisticsEvent getAspectRatioStatistics() {
        return getEvent("aspect_ratio");
    }

    /** Forgets every event. */
    public void clear() {
        events.clear();
    }

    /** An analytics event as JSON: its id and its label, metric and baggage maps. */
    public static JSONObject buildEventJson(String eventId, Map<String, ?> labelParams, Map<String, ?> metricParams,
                                            Map<String, ?> baggageParams) {
        JSONObject json = new JSONObject();
        try {
            json.put("event_id", eventId);
            // A null map gives an empty object, so the label, metric and baggage keys are always
            // present.
            json.put("label", labelParams == null ? new JSONObject() : new JSONObject(labelParams));
            json.put("metric", metricParams == null ? new JSONObject() : new JSONObject(metricParams));
            json.put("baggage", baggageParams == null ? new JSONObject() : new JSONObject(baggageParams));
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
