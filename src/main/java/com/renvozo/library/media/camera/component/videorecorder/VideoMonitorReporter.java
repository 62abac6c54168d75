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
    private final MonitorParams params;
    private String cameraId;
    private String cameraApi;
    private boolean extraEncode;
    private int encodeWidth;
    private int encodeHeight;
    private int previewWidth;
    private int previewHeight;
    private int textureWidth;
    private int textureHeight;
    private int videoBitrate;
    private int audioFrames;
    private int volumeState;
    private String volumeInfo;
    private long videoDuration;
    private long audioDuration;
    private String outputFile;

    /** Where a recorder's reports are tagged from (the screen's name), given by the app. */
    public static class MonitorParams {
        public final String tag;

        public MonitorParams(String tag) {
            this.tag = tag;
        }
    }

    public VideoMonitorReporter() {
        this(null);
    }

    public VideoMonitorReporter(MonitorParams params) {
        this.params = params;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setCameraApi(String cameraApi) {
        this.cameraApi = cameraApi;
    }

    public void setExtraEncode(boolean extraEncode) {
        this.extraEncode = extraEncode;
    }

    public void setEncodeSize(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setTextureSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void onAudioFrame() {
        audioFrames++;
    }

    /** The microphone's volume state (silent, error) as the audio processor saw it. */
    public void reportVolumeState(int state, String info) {
        volumeState = state;
        volumeInfo = info;
    }

    /** A recording begins: the counts of the last one are cleared. */
    public void reportStart() {
        lastResult = null;
        lastError = null;
        audioFrames = 0;
        videoDuration = audioDuration = 0;
        outputFile = null;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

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
                    + " drawn:" + framesDrawn + " skipped:" + framesSkipped + " audio frames:" + audioFrames
                    + " size:" + encodeWidth + "x" + encodeHeight + " preview:" + previewWidth + "x" + previewHeight
                    + " texture:" + textureWidth + "x" + textureHeight + " bitrate:" + videoBitrate
                    + " extra:" + extraEncode + " camera:" + cameraId + "/" + cameraApi
                    + " volume:" + volumeState + " " + volumeInfo + " duration:" + videoDuration + "/" + audioDuration
                    + " file:" + outputFile + " tag:" + (params != null ? params.tag : null) + " steps:" + events);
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
