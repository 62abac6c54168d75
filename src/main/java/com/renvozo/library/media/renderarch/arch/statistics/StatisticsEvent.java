/*
 * Times the steps of one named statistics event. startStep stores a start time and endStep
 * converts the span to milliseconds; mark stamps a point in time, and set keeps arbitrary values
 * for reporting. The begin, start, end, record and mark aliases from the event interfaces all
 * reduce to startStep, endStep or mark on the name alone. All maps are guarded by the instance
 * lock and the getters return copies, so callers can read while another thread records.
 */
package com.renvozo.library.media.renderarch.arch.statistics;

import com.renvozo.library.media.renderarch.util.TimeUtils;

import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatisticsLoadMaterial;
import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatisticsOpenCamera;
import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatisticsTakePicture;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics event of the camera (open, preview, render, capture, release, ...): its steps with
 * their durations in milliseconds, its marks with their times, and the values set on it.
 */
public class StatisticsEvent implements IEventStatisticsOpenCamera, IEventStatisticsTakePicture,
        IEventStatisticsLoadMaterial {
    private final String name;
    private final Map<String, Long> openSteps = new LinkedHashMap<>();
    private final Map<String, Double> stepCosts = new LinkedHashMap<>();
    private final Map<String, Long> marks = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * The event's clock starts when the object is made, so end() measures from creation unless
     * restart() has reset it.
     */
    private long beginTime = TimeUtils.now();
    /**
     * -1 means the whole event has not ended yet, and getTotalCost returns it until end() is
     * called.
     */
    private double totalCost = -1;
    private int framesConsumed;

    public StatisticsEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void startStep(String step) {
        openSteps.put(step, TimeUtils.now());
    }

    public synchronized void endStep(String step) {
        // An end with no open start is ignored, and a step started again replaces its start time.
        Long start = openSteps.remove(step);
        if (start != null) {
            // For example, a step started 40 ms before its end stores 40.0; the step has left
            // openSteps, so a second end adds nothing.
            stepCosts.put(step, TimeUtils.toMillis(TimeUtils.now() - start));
        }
    }

    public void begin(String step) {
        startStep(step);
    }

    public void start(String step) {
        startStep(step);
    }

    public void startEvent(String step) {
        startStep(step);
    }

    public void end(String step) {
        endStep(step);
    }

    public void endEvent(String step) {
        endStep(step);
    }

    public synchronized void mark(String mark) {
        // Marking a name again moves its time but keeps its first position in the LinkedHashMap
        // order.
        marks.put(mark, TimeUtils.now());
    }

    public void startPhase(String phase) {
        startStep(phase);
    }

    public void endPhase(String phase) {
        endStep(phase);
    }

    public void addNode(String node, int order) {
        mark(node);
    }

    /** A sub-event that began at time (milliseconds on the elapsed-realtime clock). */
    public synchronized void beginEventAt(String event, int order, String parent, long time) {
        // Converts the caller's millisecond time into TimeUtils units so that a later endStep with
        // the same name measures from that moment.
        openSteps.put(event, TimeUtils.fromMillis(time));
    }

    public void markStage(String stage) {
        mark(stage);
    }

    public void markStage(String stage, int order) {
        mark(stage);
    }

    public void markStep(String step, int order) {
        mark(step);
    }

    public void record(String step, int order) {
        mark(step);
    }

    public void recordStep(String step, int order) {
        mark(step);
    }

    public void recordEvent(String event, int level) {
        mark(event);
    }

    public void release(String event, int level) {
        mark(event);
    }

    /** Ends the whole event: its total time since it began. */
    public synchronized void end() {
        // May be called again; each call measures from beginTime again, so the latest end wins.
        totalCost = TimeUtils.toMillis(TimeUtils.now() - beginTime);
    }

    /**
     * Resets timing, steps and marks but keeps set values and the frame count, so those carry
     * across runs.
     */
    public synchronized void restart() {
        beginTime = TimeUtils.now();
        totalCost = -1;
        openSteps.clear();
        stepCosts.clear();
        marks.clear();
    }

    public synchronized void set(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void markFrameConsumed() {
        // The count is not among the values, so EventsStatisticsManager.reportEvent does not send
        // it.
        framesConsumed++;
    }

    public void recordFramesBeforeFirstFrame(int count) {
        set("frames_before_first_frame", count);
    }

    public void setPreviewSizeInfo(String info) {
        set("preview_size_info", info);
    }

    public void setPictureSizeInfo(String info) {
        set("picture_size_info", info);
    }

    public void setUseSdkPictureSize(boolean use) {
        set("use_sdk_picture_size", use);
    }

    /**
     * String.valueOf turns a null size into the text "null" rather than storing null.
     */
    public void setPreviewSize(Object size) {
        set("preview_size", String.valueOf(size));
    }

    public void recordCameraInfoInitialized(boolean initialized) {
        set("camera_info_initialized", initialized);
    }

    public void setCameraInfoSummary(Object summary) {
        set("camera_info_summary", String.valueOf(summary));
    }

    /**
     * Stored as text, so 4000 and 3000 become "4000x3000".
     */
    public void recordPictureSize(int width, int height) {
        set("picture_size", width + "x" + height);
    }

    public void setCameraApi(int api) {
        set("camera_api", api);
    }

    /**
     * For example, 4:3 and 16:9 give "4:3->16:9", and a null side prints as null.
     */
    public void setAspectRatioSwitch(Object before, Object after) {
        set("aspect_ratio_switch", before + "->" + after);
    }

    public void setByteBufferCapture(boolean byteBuffer) {
        set("byte_buffer_capture", byteBuffer);
    }

    public void setImageReaderEnabled(boolean enabled) {
        set("image_reader_enabled", enabled);
    }

    public void setCaptureSize(int width, int height) {
        set("capture_size", width + "x" + height);
    }

    public void setOriginReadTime(double ms) {
        set("origin_read_time", ms);
    }

    public void setOriginBitmapTime(double ms) {
        set("origin_bitmap_time", ms);
    }

    public void setEffectReadTime(double ms) {
        set("effect_read_time", ms);
    }

    public void setEffectBitmapTime(double ms) {
        set("effect_bitmap_time", ms);
    }

    public void setEffectDispatchTime(double ms) {
        set("effect_dispatch_time", ms);
    }

    /**
     * The copy is taken under the lock, so later steps do not change a returned map.
     */
    public synchronized Map<String, Double> getStepCosts() {
        return new LinkedHashMap<>(stepCosts);
    }

    public synchronized Map<String, Long> getMarks() {
        return new LinkedHashMap<>(marks);
    }

    public synchronized Map<String, Object> getValues() {
        return new LinkedHashMap<>(values);
    }

    public synchronized double getTotalCost() {
        return totalCost;
    }

    public synchronized int getFramesConsumed() {
        return framesConsumed;
    }
}
