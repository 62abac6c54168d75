package com.renvozo.library.media.camera.component.videorecorder.hardware.livephoto;

import android.os.SystemClock;

import com.renvozo.library.media.camera.component.videorecorder.RecordDrawer;
import com.renvozo.library.media.camera.component.videorecorder.VideoMonitorReporter;
import com.renvozo.library.media.camera.component.videorecorder.hardware.EncodeTextureOutputReceiver;
import com.renvozo.library.media.camera.component.videorecorder.hardware.Encoder;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.gles.EglCore;

/**
 * The recorder of the live-photo mode: its own output receiver and encoder take the pipeline's
 * frames while the preview runs ("caching"); a recording started then counts the cached time
 * before it.
 */
public class LivePhotoRecorder {
    private final EncodeTextureOutputReceiver receiver;
    private EglCore engineContext;
    private volatile boolean caching;
    private long cacheStartMs;
    private long recordStartMs;

    public LivePhotoRecorder(boolean hardwareEncode, VideoMonitorReporter monitorReporter) {
        receiver = new EncodeTextureOutputReceiver(monitorReporter, hardwareEncode);
    }

    public void setEngineProvider(EglEngineProviderInternal provider) {
        receiver.setEngineProvider(provider);
    }

    /** The context that the recorder's thread shares (the render one). */
    public void setEngineContext(EglCore context) {
        engineContext = context;
    }

    public EglCore getEngineContext() {
        return engineContext;
    }

    public Encoder getEncoder() {
        return receiver.getEncoder();
    }

    public AbsTextureOutputReceiver getOutputReceiver() {
        return receiver;
    }

    public RecordDrawer getRecordDrawer() {
        return receiver.getRecordDrawer();
    }

    public void setAudioSampleRate(int sampleRate) {
        getEncoder().setAudioSampleRate(sampleRate);
    }

    public void setAudioFormat(int format) {
        getEncoder().setAudioFormat(format);
    }

    public void setAudioChannelCount(int channelCount) {
        getEncoder().setAudioChannelCount(channelCount);
    }

    public boolean isCaching() {
        return caching;
    }

    public void startCache() {
        caching = true;
        cacheStartMs = SystemClock.elapsedRealtime();
    }

    public void pauseCache() {
        caching = false;
    }

    /** A recording starts now; the cached time before it is {@link #getRecordTime}. */
    public void startRecord() {
        recordStartMs = SystemClock.elapsedRealtime();
    }

    /** How long (ms) the frames were cached before the recording started. */
    public long getRecordTime() {
        return caching ? Math.max(0, recordStartMs - cacheStartMs) : 0;
    }

    public void writeAudioData(byte[] data, int offset, int count) {
        getEncoder().writeAudioData(data, offset, count);
    }

    public void release() {
        caching = false;
        receiver.releaseEncoder();
    }
}
