package com.renvozo.library.media.camera.component.videorecorder;

import java.util.Locale;

/**
 * Counts what happened to the frames of the recordings of one GL context: drawn, skipped for a
 * full queue, fence errors, the longest queue and the draw times.
 */
public class RecordStatsCollector {

    private int queueCapacity;
    private boolean asyncPrepared;
    private boolean fenceUsed;
    private boolean started;
    private boolean recording;
    private int recordCount;
    private int drawnFrames;
    private int skippedFrames;
    private int maxPending;
    private int createErrors;
    private int waitErrors;
    private long lastError;
    private int lastEglError;
    private long totalDrawMs;
    private long maxDrawMs;
    private long totalBindMs;

    public void setQueueCapacity(int capacity) {
        queueCapacity = capacity;
    }

    /** The context is being prepared: on another thread ({@code async}), with or without fences. */
    public void onPrepare(boolean async, boolean useFence) {
        asyncPrepared = async;
        fenceUsed = useFence;
    }

    public void start() {
        started = true;
    }

    public void onStartRecord() {
        recording = true;
        recordCount++;
    }

    public void onStopRecord() {
        recording = false;
    }

    public void recordSkipFrame() {
        skippedFrames++;
    }

    public void recordPending(int pending) {
        maxPending = Math.max(maxPending, pending);
    }

    /** A fence could not be made: the value returned and the thread's EGL error. */
    public void recordCreateError(long fence, int eglError) {
        createErrors++;
        lastError = fence;
        lastEglError = eglError;
    }

    /** A fence wait did not end signalled: its status and the thread's EGL error. */
    public void recordWaitError(int status, int eglError) {
        waitErrors++;
        lastError = status;
        lastEglError = eglError;
    }

    public void recordFrameTime(long drawMs, long bindMs) {
        drawnFrames++;
        totalDrawMs += drawMs;
        totalBindMs += bindMs;
        maxDrawMs = Math.max(maxDrawMs, drawMs);
    }

    public int getDrawnFrames() {
        return drawnFrames;
    }

    public int getSkippedFrames() {
        return skippedFrames;
    }

    /** The counts so far as one line, or null before the first start. */
    public String getStatusText() {
        if (!started) {
            return null;
        }
        return String.format(Locale.US,
                "records:%d recording:%b async:%b fence:%b queue:%d/%d drawn:%d skipped:%d draw avg:%dms max:%dms bind avg:%dms errors create:%d wait:%d last:%d egl:0x%x",
                recordCount, recording, asyncPrepared, fenceUsed, maxPending, queueCapacity, drawnFrames, skippedFrames,
                drawnFrames == 0 ? 0 : totalDrawMs / drawnFrames, maxDrawMs, drawnFrames == 0 ? 0 : totalBindMs / drawnFrames,
                createErrors, waitErrors, lastError, lastEglError);
    }

    /** The context is gone: the counts start again. */
    public void release() {
        started = false;
        recording = false;
        recordCount = drawnFrames = skippedFrames = maxPending = createErrors = waitErrors = 0;
        lastError = 0;
        lastEglError = 0;
        totalDrawMs = maxDrawMs = totalBindMs = 0;
    }
}
