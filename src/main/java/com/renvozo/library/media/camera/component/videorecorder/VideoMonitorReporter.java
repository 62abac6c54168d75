package com.renvozo.library.media.camera.component.videorecorder;

import com.renvozo.library.media.camera.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches one recorder: its mode and encode type, the frames received, drawn and skipped, and the
 * result of each recording, which is logged with the steps of {@link #events}.
 */
public class VideoMonitorReporter {

    public static final String MODE_HARDWARE = "hardware";
    public static final String MODE_SOFTWARE = "software";

    /** The steps that the recorders went through (codes in the order they happened). */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private String encodeType = MODE_HARDWARE;
    private String recordMode = "default";
    private int framesReceived;
    private int framesSkipped;
    private int framesDrawn;
    private boolean drawing;
    private long drawingFrameIndex = -1;
    private boolean prepared;
    private boolean recording;
    private Boolean lastResult;
    private String lastError;

    public void setEncodeType(String encodeType) {
        this.encodeType = encodeType;
    }

    public void setRecordMode(String recordMode) {
        this.recordMode = recordMode;
    }

    public void onPrepare() {
        prepared = true;
    }

    public void onRecordStart() {
        recording = true;
        framesReceived = framesSkipped = framesDrawn = 0;
    }

    public void onFrameReceived() {
        framesReceived++;
    }

    public void onFrameSkipped() {
        framesSkipped++;
    }

    public void onDrawBegin(long frameIndex) {
        drawing = true;
        drawingFrameIndex = frameIndex;
    }

    public void onDrawEnd() {
        if (drawing) {
            framesDrawn++;
        }
        drawing = false;
    }

    public void onRelease() {
        prepared = false;
        recording = false;
    }

    /** The end of a recording: whether it succeeded, its error code and message. */
    public void reportResult(boolean success, String error, String message) {
        recording = false;
        lastResult = success;
        lastError = success ? null : error;
        if (Logger.isEnabled()) {
            Logger.debug("VideoMonitorReporter", "record " + (success ? "success" : "failed " + error + " " + message)
                    + " type:" + encodeType + " mode:" + recordMode + " frames received:" + framesReceived
                    + " drawn:" + framesDrawn + " skipped:" + framesSkipped + " steps:" + events);
        }
        events.clear();
    }

    public String getEncodeType() {
        return encodeType;
    }

    public String getRecordMode() {
        return recordMode;
    }

    public int getFramesReceived() {
        return framesReceived;
    }

    public int getFramesDrawn() {
        return framesDrawn;
    }

    public int getFramesSkipped() {
        return framesSkipped;
    }

    public Boolean getLastResult() {
        return lastResult;
    }

    public String getLastError() {
        return lastError;
    }
}
