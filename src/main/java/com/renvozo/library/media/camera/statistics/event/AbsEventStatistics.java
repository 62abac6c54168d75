package com.renvozo.library.media.camera.statistics.event;

import android.os.SystemClock;

import com.renvozo.library.media.renderarch.arch.statistics.StatisticsEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One of the camera's timed events (open, quit, switch, capture ...): it begins at its first node,
 * each later node ends the one before, phases are timed on their own, and finish() reports the
 * nodes' and phases' times with the total to the event reporter.
 */
public abstract class AbsEventStatistics extends StatisticsEvent {
    protected final IEventStatisticsData eventData;
    private final Map<String, String> labels = new LinkedHashMap<>();
    private boolean started;
    private long startMs;
    private String statisticsId;
    String currentNode;

    protected AbsEventStatistics(String name, IEventStatisticsData eventData) {
        super(name);
        this.eventData = eventData;
    }

    /** Begins the event now at its first node. */
    public void beginEvent(String node, int order, String statisticsId) {
        beginEventAt(node, order, statisticsId, SystemClock.elapsedRealtime());
    }

    /** Begins the event at time (elapsed-realtime milliseconds) at its first node. */
    @Override
    public synchronized void beginEventAt(String node, int order, String statisticsId, long time) {
        begin(time);
        this.statisticsId = statisticsId;
        currentNode = node;
        super.beginEventAt(node, order, statisticsId, time);
    }

    private void begin(long time) {
        restart();
        started = true;
        startMs = time;
    }

    /** The next node: it ends the current one. A node of an idle event begins it. */
    @Override
    public synchronized void addNode(String node, int order) {
        if (!started) {
            begin(SystemClock.elapsedRealtime());
        }
        if (currentNode != null) {
            endStep(currentNode);
        }
        startStep(node);
        currentNode = node;
    }

    @Override
    public void markStage(String stage, int order) {
        addNode(stage, order);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** A label of this event's report. */
    protected synchronized void putLabel(String key, String value) {
        if (value == null) {
            labels.remove(key);
        } else {
            labels.put(key, value);
        }
    }

    /** Drops the event without reporting it; its labels (set before or while it ran) go with it. */
    public synchronized void cancel() {
        labels.clear();
        started = false;
        statisticsId = null;
        currentNode = null;
    }

    /** More metrics of the report (the event's parts kept elsewhere). */
    protected void putMetrics(Map<String, Object> metrics) {
    }

    /** Ends the event and reports it; an event that has not begun reports nothing. */
    public void finish() {
        Map<String, String> labelParams = new LinkedHashMap<>();
        Map<String, Object> metricParams = new LinkedHashMap<>();
        synchronized (this) {
            if (!started) {
                return;
            }
            if (currentNode != null) {
                endStep(currentNode);
            }
            labelParams.put("function", getName());
            if (statisticsId != null) {
                labelParams.put("statistics_id", statisticsId);
            }
            eventData.putCommonLabels(labelParams);
            labelParams.putAll(labels);
            for (Map.Entry<String, Double> cost : getStepCosts().entrySet()) {
                metricParams.put(cost.getKey(), Math.round(cost.getValue()));
            }
            putMetrics(metricParams);
            metricParams.put("total_time", SystemClock.elapsedRealtime() - startMs);
            cancel();
        }
        ApmEventReporter.getInstance().reportStatisticsEvent(getName(), labelParams, metricParams, null);
    }

    /** The activity or hub lifecycle went on while the event ran: by default the event is kept. */
    public void onLifecycleChanged(String lifecycle) {
    }

    /** For events that the camera's leaving (pause or stop) breaks: they are dropped. */
    protected void cancelOnLeave(String lifecycle) {
        if ("pause".equals(lifecycle) || "stop".equals(lifecycle)) {
            cancel();
        }
    }
}
