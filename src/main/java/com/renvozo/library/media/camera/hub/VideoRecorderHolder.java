/*
 * Builds and holds the recording components for one hub: an audio processor wired to the
 * permission-denied and record listeners, a video recorder that starts disabled, and an audio
 * tempo factory. The recorder is software-encoded only when softwareEncode is true and the
 * software builder can be constructed; otherwise a hardware builder is used. Only a hardware
 * recorder receives the enableHardWareEncode flag. All fields are final and are set once in the
 * constructor.
 */
package com.renvozo.library.media.camera.hub;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.media.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.media.camera.component.videorecorder.MTVideoRecorderHardware;
import com.renvozo.library.media.camera.component.videorecorder.audio.AudioTempoFactory;
import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;

/**
 * 录制组件管理器
 */
public final class VideoRecorderHolder {
    public final VideoRecorderHelper helper;
    /**
     * 录制
     */
    public final MTVideoRecorder videoRecorder;
    /**
     * 录制(音频处理)
     */
    public final MTAudioProcessor audioProcessor;
    /**
     * 音频变速工厂
     */
    public final AudioTempoFactory audioTempoFactory;


    public VideoRecorderHolder(@NonNull MTCameraListeners listeners,
                               ComponentFactories componentFactories,
                               boolean softwareEncode,
                               boolean enableHardWareEncode,
                               MTCameraHubContext hubContext,
                               boolean enablePboEncode) {
        this.helper = new VideoRecorderHelper();

        // 音频处理
        audioProcessor = new MTAudioProcessor.Builder()
                .setPermissionDeniedListener(listeners.getPermissionDeniedListener())
                .addRecordListener(listeners.getRecordListener())
                .build();

        // A null builder comes either from softwareEncode being false or from the software builder
        // failing to construct, and both cases fall back to the hardware builder.
        MTVideoRecorder.Builder builder = ComponentFactories.createRecorderBuilder(softwareEncode);
        if (builder == null) {
            builder = new MTVideoRecorderHardware.Builder();
        }
        videoRecorder = builder.setEnabled(false)
                .setRecordListener(listeners.getVideoRecordListener())
                .setHubContext(hubContext)
                .setPboEncodeEnabled(enablePboEncode)
                .build();
        // The processor is attached after build, so the recorder uses the same processor instance
        // that carries the record listener.
        videoRecorder.setAudioProcessor(audioProcessor);
        // 硬编场景开启编码配置
        if (this.videoRecorder instanceof MTVideoRecorderHardware) {
            ((MTVideoRecorderHardware) this.videoRecorder).setEncodeEnabled(enableHardWareEncode);
        }
        // 音频变速
        audioTempoFactory = ComponentFactories.createAudioTempoFactory();
    }
}
