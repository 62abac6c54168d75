/*
 * Records camera video by pulling rendered frames from the render pipeline into a hardware or
 * software encoder and feeding microphone data from an MTAudioProcessor, in either a normal mode
 * or a live-photo mode. On container creation it builds one EncodeTextureOutputReceiver, hooks a
 * render interceptor into the ProcessPipeline observers, picks the encoder for the current mode
 * and wires the encoder callbacks. doStartRecord configures size, bitrate, rotation, watermark,
 * timestampers and output paths, then starts audio and the encoder. Encoder callbacks move an
 * atomic state from preparing to recording and back to idle, and post listener notifications to
 * the main thread. A stop that arrives before the first encoded frame waits for that frame or for
 * a 300 ms fallback, and a destroy during recording waits until the recording ends.
 */
package com.renvozo.library.media.camera.component.videorecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.component.videorecorder.hardware.EncodeTextureOutputReceiver;
import com.renvozo.library.media.camera.component.videorecorder.hardware.Encoder;
import com.renvozo.library.media.camera.component.videorecorder.hardware.MediaCodecUtil;
import com.renvozo.library.media.camera.component.videorecorder.hardware.livephoto.LivePhotoRecorder;
import com.renvozo.library.media.camera.component.videorecorder.timestamper.InterpolatorTimeStamper;
import com.renvozo.library.media.camera.component.videorecorder.timestamper.SkipTimeStamper;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesRecordObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesActivityOrientationObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesStatisticsIdObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.strategy.adapter.MTCameraSimpleStrategyAdapter;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.renderarch.arch.data.WaterMarkInfo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.utils.dump.DumpSourceInfo;
import com.renvozo.library.media.utils.dump.DumpVideoInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 硬编码录像组件
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MTVideoRecorderHardware extends MTVideoRecorder implements MTAudioProcessor.OnAudioRecordListener, NodesActivityOrientationObserver, NodesStatisticsIdObserver {

    private static final String TAG = "MTVideoRecorderHardware";
    /**
     * A single final instance, because the pipelines add and remove interceptors by reference, so
     * onContainerDestroy must pass the same object that initEncoder registered.
     */
    private final VideoRenderInterceptor renderInterceptor = new VideoRenderInterceptor();

    /**
     * Fallback that doStopRecord posts to the main thread 300 ms after it defers a stop. The
     * encoder's onStop callback and onFirstVideoFrame both remove it, so it only runs when neither
     * has happened in time.
     */
    private final Runnable pendingStopTask;

    private Context appContext;
    /**
     * Volatile because it is read outside the synchronized methods, for example in onAudioData and
     * getDumpInfo, while initNormalRecord, initLivePhotoRecord and releaseEncoders assign it.
     */
    private volatile Encoder encoder;
    /**
     * Set when the container is destroyed during a recording. Whichever end path runs first clears
     * it after calling releaseEncoders: the error handler, the finish handler or forceStopEncoder.
     */
    private boolean pendingDestroy;
    /**
     * Created once in initEncoder. Its encoder serves normal mode, but its speed, timestamper,
     * async, drop and pending-count settings are applied on every start, including in live-photo
     * mode.
     */
    private EncodeTextureOutputReceiver encodeTextureReceiver;
    private final VideoMonitorReporter monitorReporter;
    /**
     * Holds the last ProcessPipeline found among the observers in initEncoder. Live-photo setup
     * reads the engine provider and shared context from it, so it must be set before
     * initLivePhotoRecord runs.
     */
    private ProcessPipeline processPipeline;

    /**
     * Taken from RecordParams on each start. afterRender forwards only the frame whose render
     * index equals this value to the receiver.
     */
    private int targetRenderIndex;
    /**
     * When true, every encoder passed to configureEncoder gets its extra encoder prepared, and the
     * monitor is told on each start.
     */
    private final boolean enableExtraEncode;
    /**
     *  UI java线程监听
     */
    private final MTVideoRecorder.OnVideoRecordListener recordListener;
    /**
     * UI java线程监听
     */
    private final MTVideoRecorder.OnVideoRecordListener2 recordListener2;
    /**
     * 使用硬编码
     */
    private final boolean hardwareEncodeEnabled;
    /**
     * Passed to the receiver through setEnableUseFenceInSharedContext only at the moment the
     * receiver is created in initEncoder. A later setEncodeEnabled call does not reach a receiver
     * that already exists.
     */
    private volatile boolean encodeEnabled;
    /**
     * 录制模式
     */
    private volatile String recordMode = "default";
    /**
     * Created lazily and only once, in initLivePhotoEncoder, so it stays null unless live-photo
     * mode was active during container creation.
     */
    private LivePhotoRecorder livePhotoRecorder;
    /**
     * Focus mode captured by switchToVideoMode just before it forces continuous-video, and put
     * back by restoreCameraMode after the recording ends.
     */
    private String savedCameraMode;
    /**
     * 等待录制第一帧可用
     */
    private boolean pendingStop;
    /**
     * 第一帧可用
     */
    private boolean videoFrameAvailable;
    /**
     * 预览第一帧可用
     */
    private boolean previewFrameAvailable;
    /**
     * 当前录制时间
     */
    private long recordCurrentTime;
    /**
     * 当前录制总时长
     */
    private long recordTotalTime;
    /**
     * Only passed as the trailing argument of recordListener2 error callbacks.
     */
    private String outputName;
    /**
     * 当前录制状态 默认未录制
     * 0: 未录制, 1: 准备中, 2: 录制中, 3: 停止中
     */
    private final AtomicInteger recordState = new AtomicInteger(0);
    /**
     * 录制最终停止状态
     */
    private boolean pauseToStop;
    /**
     * Compared with 2 in getEncodeViewport, where that value swaps the display width and height
     * and adds 90 to the rotation.
     */
    private int screenOrientation = 1;
    /**
     * Replaced by a fresh instance on each start, so values from the previous recording do not
     * reach the new listener callbacks.
     */
    private RecordResultData recordResult = new RecordResultData();
    /**
     * The full unit rectangle, so its width and height are 1 and the sizes scaled by it in
     * configureEncodeParams equal their inputs before the even rounding.
     */
    private final RectF viewportRect = new RectF(0, 0, 1, 1);
    /**
     * When true, onDisplayRectChanged recomputes isVerticalScreen from the display size.
     */
    private boolean autoAdaptDisplay;
    /**
     * Decides which rotations count as landscape when configureEncodeParams orders the output
     * width and height. It defaults to portrait.
     */
    private boolean isVerticalScreen = true;

    ///////////////////////////////////////////////////////////////////////////
    // 初始化接口
    ///////////////////////////////////////////////////////////////////////////

    MTVideoRecorderHardware(MTVideoRecorderHardware.Builder builder) {
        recordListener = builder.recordListener;
        recordListener2 = builder.recordListener2;
        enableExtraEncode = builder.extraEncodeEnabled;
        monitorReporter = new VideoMonitorReporter(builder.monitorParams);
        // Hardware encoding needs both the builder's request and MediaCodecUtil's support check.
        boolean hardwareEncode = builder.hardwareEncodeEnabled && MediaCodecUtil.isHardwareEncodeSupported();
        // A non-null strategy value replaces the computed choice outright, including the device
        // support check.
        Boolean isHardwareEncode = MTCameraSimpleStrategyAdapter.getInstance().getHardwareEncodeEnabled();
        if (isHardwareEncode != null) {
            hardwareEncode = isHardwareEncode;
        }
        hardwareEncodeEnabled = hardwareEncode;
        // The monitor records the final choice, so reports match what the encoder actually uses.
        monitorReporter.setEncodeType(hardwareEncodeEnabled ? VideoMonitorReporter.MODE_HARDWARE : VideoMonitorReporter.MODE_SOFTWARE);
        // Either the builder or RecordSupportUtil can turn on adapting to the display orientation.
        autoAdaptDisplay = builder.autoAdaptDisplay || RecordSupportUtil.isAutoAdaptDisplayEnabled();
        pendingStopTask = new Runnable() {
            @Override
            public void run() {
                // Does nothing if the recording already ended, for example through an error that
                // reset the state to idle.
                if (isRecording()) {
                    if (Logger.isEnabled()) {
                        Logger.error(TAG, "stop record error: FirstFrameAvailable:" + videoFrameAvailable + " State:" + recordState.get() + " PendingStop:" + pendingStop);
                    }
                    // Acts only while the stop is still pending. Because onFirstVideoFrame clears
                    // pendingStop, a frame that arrived first turns this fallback into a no-op.
                    if (pendingStop) {
                        // Adds a marker to the shared static event list that VideoMonitorReporter
                        // keeps, before stopping without waiting for a frame.
                        VideoMonitorReporter.events.add("6");
                        forceStopEncoder();
                        pendingStop = false;
                    }
                }
            }
        };
    }

    @Override
    public void onCameraLayoutChanged(MTCameraLayout mtCameraLayout, Rect outerRect, Rect rect) {

    }

    @Override
    public void onContainerSaveState(MTCameraContainer container, Bundle bundle) {

    }

    @Override
    public void onContainerCreate(@NonNull MTCameraContainer container, @Nullable Bundle bundle) {
        // Kept so initLivePhotoEncoder can configure the live-photo encoder with a context later.
        appContext = container.getContext();
        // The hardware-encode flag is what initEncoder receives as its asyncEnabled argument for
        // the receiver.
        initEncoder(hardwareEncodeEnabled, container.getContext());
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "init record mode:" + recordMode);
        }

        // The mode at creation decides which encoder becomes the active encoder field.
        if (isLivePhotoMode()) {
            initLivePhotoRecord();
        } else {
            initNormalRecord();
        }

        // Observers learn the mode only after the mode's encoder has been chosen.
        notifyRecordModeChanged();
        MTAudioProcessor audio = audioProcessor;
        // The audio component is required, but this check runs only after encoder setup. Recording
        // without it fails here with a RuntimeException.
        if (audio == null) {
            throw new RuntimeException("You must add MTAudioRecorder component to camera.");
        }
        audio.addRecordListener(this);
        // Configures the normal receiver's encoder even in live-photo mode. The live-photo encoder
        // was already configured inside initLivePhotoEncoder.
        if (encodeTextureReceiver != null) {
            configureEncoder(container.getContext(), encodeTextureReceiver.getEncoder());
        }
    }

    /**
     * Creates the receiver only once, so repeated container creation keeps the same receiver and
     * listeners but re-scans the observers. The warm-up callback maps cancelWarmUp to
     * notifyEncodeStart and startWarmUp to notifyEncodeStop.
     */
    private void initEncoder(boolean asyncEnabled, Context context) {
        try {
            if (encodeTextureReceiver == null) {
                encodeTextureReceiver = new EncodeTextureOutputReceiver(monitorReporter, asyncEnabled);
                encodeTextureReceiver.setEnableUseFenceInSharedContext(encodeEnabled);
                encodeTextureReceiver.setEncoderStateListener(new Encoder.WarmUpCallback() {
                    @Override
                    public void cancelWarmUp() {
                        notifyEncodeStart();
                    }

                    @Override
                    public void startWarmUp() {
                        notifyEncodeStop();
                    }
                });
                encodeTextureReceiver.setStateListener(new RecordStateListener() {
                    @Override
                    public void onFilePath(String filePath) {
                        notifyFilePath(filePath);
                    }
                });
            }
            // The interceptor is added only to the first ProcessPipeline found, while
            // processPipeline ends up pointing at the last one. With a single pipeline both are
            // the same.
            ArrayList<NodesObserver> nodes = getObservers();
            int observersCount = nodes.size();
            boolean hasRenderInterceptor = false;
            for (int i = 0; i < observersCount; i++) {
                if (nodes.get(i) instanceof ProcessPipeline) {
                    processPipeline = (ProcessPipeline) nodes.get(i);
                    if (!hasRenderInterceptor) {
                        processPipeline.getRenderPenetrateHelper().addRenderInterceptor(renderInterceptor);
                        hasRenderInterceptor = true;
                    }
                }
            }
        } catch (NoClassDefFoundError noClassDefFound) {
            if (Logger.isEnabled()) {
                Logger.logThrowable(TAG, "hardcode initialization failure! NoClassDefFoundError", noClassDefFound);
            }
            if (recordListener != null) {
                recordListener.onRecordError("HARDWARE_ENCODE_INIT_FAILED");
            }
            if (recordListener2 != null) {
                recordListener2.onRecordError("HARDWARE_ENCODE_INIT_FAILED");
            }
            monitorReporter.reportResult(false, "HARDWARE_ENCODE_INIT_FAILED", "");
            if (encodeTextureReceiver == null) {
                throw new RuntimeException("EncodeTextureOutputReceiver must not be null.", noClassDefFound);
            }
        } catch (Throwable throwable) {
            if (Logger.isEnabled()) {
                Logger.logThrowable(TAG, "hardcode initialization failure! Throwable", throwable);
            }
            if (recordListener != null) {
                recordListener.onRecordError("HARDWARE_ENCODE_INIT_FAILED");
            }
            if (recordListener2 != null) {
                recordListener2.onRecordError("HARDWARE_ENCODE_INIT_FAILED");
            }
            monitorReporter.reportResult(false, "HARDWARE_ENCODE_INIT_FAILED", "");
            if (encodeTextureReceiver == null) {
                throw new RuntimeException("EncodeTextureOutputReceiver must not be null.", throwable);
            }
        }
    }

    /**
     * Applies the audio settings from the audio processor and a default I-frame interval of 1,
     * then routes every encoder callback into the synchronized handlers of this class. It runs
     * once per encoder: for the receiver's encoder and for the live-photo encoder.
     */
    private void configureEncoder(@NonNull Context context, @NonNull Encoder encoder) {
        // 音频参数配置
        encoder.setContext(context);
        // Stereo input gives 2 channels. Every other channel configuration gives 1.
        encoder.setAudioChannelCount(getAudioChannelCount(audioProcessor));
        encoder.setAudioSampleRate(getAudioSampleRate(audioProcessor));
        encoder.setAudioFormat(getAudioFormat(audioProcessor));
        encoder.setAudioRecordTimeout(1000L);
        encoder.setAudioChannelMode(1);

        if (enableExtraEncode) {
            encoder.setExtraEncodeEnabled(true);
            encoder.prepareExtraEncoder();
        }

        // This is only a default. doStartRecord overrides it whenever RecordParams gives a value
        // other than -1.
        encoder.setIFrameInterval(1);
        encoder.setEncoderListener(new Encoder.EncoderListener() {

            @Override
            public void onVideoFileAvailable() {
                onFirstVideoFrame();
            }

            @Override
            public void onStart(int error) {
                // Zero means the encoder started, which moves the state from preparing to
                // recording. Any other code goes through the error mapping.
                if (error == 0) {
                    handleRecordStart();
                } else {
                    handleRecordError(error, null, null);
                }
            }

            @Override
            public void onEvent(int eventId, String message) {
                notifyEncodeError(eventId, message);
            }

            @Override
            public void onAutoStop(int autoStop) {
                // The auto-stop code goes only to recordListener2, on the main thread.
                notifyRecordState(autoStop);
            }

            @Override
            public void onStop(int error, String errorMsg) {
                VideoMonitorReporter.events.add("5");
                removeMainThreadCallback(pendingStopTask);
                // Any code other than a normal finish or a finish at the maximum duration is
                // handled as an error. The deferred-stop fallback is removed first.
                switch (error) {
                    case Encoder.STOP_OK:
                        handleRecordFinish(false);
                        break;

                    case Encoder.STOP_MAX_DURATION:
                        handleRecordFinish(true);
                        break;

                    default:
                        handleRecordError(error, errorMsg, null);
                        break;
                }
            }

            @Override
            public void onError(int error, String errorMsg, final Exception e) {
                // A zero code is ignored, so only real failures reset the state.
                if (error != 0) {
                    handleRecordError(error, errorMsg, e);
                }
            }

            @Override
            public void onProgress(final long progress, final long total) {
                // Both values are integer-divided by 1000 before being stored and sent. For
                // example, 2,500,999 becomes 2500.
                notifyRecordProgress(progress / 1000, total / 1000);
            }
        });
    }

    /**
     * Only CHANNEL_IN_STEREO maps to 2 channels. Mono and any other mask map to 1.
     */
    private int getAudioChannelCount(MTAudioProcessor audioRecorder) {
        if (audioRecorder.getChannelConfig() == AudioFormat.CHANNEL_IN_STEREO) {
            return 2;
        }
        return 1;
    }

    private int getAudioFormat(MTAudioProcessor audioRecorder) {
        //目前音频输出为 PCM 16Bit
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    private int getAudioSampleRate(MTAudioProcessor audioRecorder) {
        return audioRecorder.getSampleRate();
    }

    /**
     * Returns early once a recorder exists, so the live-photo encoder is configured only once.
     * processPipeline must already be set. Its engine provider is cast to
     * EglEngineProviderInternal, which throws ClassCastException for any other provider type.
     */
    private void initLivePhotoEncoder(boolean enabled) {
        if (livePhotoRecorder != null) {
            return;
        }
        livePhotoRecorder = new LivePhotoRecorder(enabled, monitorReporter);
        livePhotoRecorder.setEngineProvider((EglEngineProviderInternal) processPipeline.getEngineProxy().getEngineProvider());
        livePhotoRecorder.setEngineContext(processPipeline.getLifecycleManager().getSharedContext());
        if (livePhotoRecorder != null) {
            configureEncoder(appContext, livePhotoRecorder.getEncoder());
            // The live-photo recorder gets the same sample rate, format and channel count as its
            // encoder, taken from the same audio processor.
            livePhotoRecorder.setAudioSampleRate(getAudioSampleRate(audioProcessor));
            livePhotoRecorder.setAudioFormat(getAudioFormat(audioProcessor));
            livePhotoRecorder.setAudioChannelCount(getAudioChannelCount(audioProcessor));
        }
    }

    /**
     * Normal mode records from the receiver's encoder and marks results as not live-photo. The
     * null check leaves the monitor unset if the receiver has no encoder.
     */
    private void initNormalRecord() {
        monitorReporter.setRecordMode("default");
        encoder = encodeTextureReceiver.getEncoder();
        recordResult.setLivePhoto(false);
        if (encoder != null) {
            encoder.setMonitorReporter(monitorReporter);
        }
    }

    /**
     * Points the pipeline's output at the live-photo recorder, then starts caching. The forced
     * resume skips the mode check, but it still waits for the first preview frame.
     */
    private void initLivePhotoRecord() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "doActiveLivePhotoMode is first frame available:" + previewFrameAvailable);
        }
        initLivePhotoEncoder(hardwareEncodeEnabled);
        monitorReporter.setRecordMode("livePhoto");
        encoder = livePhotoRecorder.getEncoder();
        recordResult.setLivePhoto(true);
        processPipeline.setOutputReceiver(livePhotoRecorder.getOutputReceiver());
        resumeLivePhotoMode(true);
    }

    /**
     * Stops audio and pauses the cache only when the recorder is actually caching, so repeated
     * preview stops are harmless.
     */
    private void pauseLivePhotoMode() {
        if (isLivePhotoMode()) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "pauseLivePhotoMode");
            }
            if (!livePhotoRecorder.isCaching()) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "live photo isStartedCache");
                }
                return;
            }
            audioProcessor.stopRecord();
            livePhotoRecorder.pauseCache();
        }
    }

    /**
     * The force flag lets initLivePhotoRecord start caching regardless of mode. Otherwise it only
     * runs in live-photo mode. It returns without doing anything when already caching, or when no
     * preview frame has appeared yet; onPreviewFirstFrame later retries through
     * tryResumeLivePhoto.
     */
    private void resumeLivePhotoMode(boolean force) {
        if (force || isLivePhotoMode()) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "resumeLivePhotoMode isFirstFrameAvailable:" + previewFrameAvailable);
            }
            if (livePhotoRecorder.isCaching()) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "live photo isStartedCache");
                }
                return;
            }
            if (!previewFrameAvailable) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "resume live photo wait first frame available");
                }
                return;
            }
            livePhotoRecorder.startCache();
            // Unmutes only with record permission, but starts audio capture in both cases, so a
            // cache without permission keeps the processor's previous mute setting.
            if (audioProcessor.hasRecordPermission()) {
                audioProcessor.setMute(false);
            }
            audioProcessor.startRecord();
        }
    }

    /**
     * Saves the current focus mode and switches to continuous-video for the recording. When the
     * camera is closed it does nothing, so savedCameraMode keeps its previous value.
     */
    @MainThread
    private void switchToVideoMode() {
        MTCamera camera = this.camera;
        CameraInfo cameraInfo = this.cameraInfo;
        if (camera == null || !camera.isCameraOpened() || cameraInfo == null) {
            return;
        }
        savedCameraMode = cameraInfo.getFocusMode();
        camera.setFocusMode("continuous-video");
    }

    /**
     * Re-applies the saved focus mode after a recording. If no mode was ever saved, or the camera
     * is closed, it does nothing.
     */
    @MainThread
    private void restoreCameraMode() {
        MTCamera camera = this.camera;
        if (camera == null || !camera.isCameraOpened()) {
            return;
        }
        String mode = savedCameraMode;
        if (mode != null) {
            camera.setFocusMode(mode);
        }
    }

    @Override
    public void onVideoDirChanged(String videoDir) {

    }

    @Override
    public void onVideoNameChanged(String videoName) {

    }

    @Override
    public void onPreviewStop() {
        super.onPreviewStop();
        // Posted so that previewFrameAvailable is only written on the main thread, the same thread
        // as the first-frame handler that sets it.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                previewFrameAvailable = false;
                pauseLivePhotoMode();
            }
        });
    }

    @Override
    public void onPreviewFirstFrame() {
        super.onPreviewFirstFrame();
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Recording the frame before resuming matters, because resumeLivePhotoMode refuses
                // to start caching while this flag is false.
                previewFrameAvailable = true;
                tryResumeLivePhoto();
            }
        });
    }

    @Override
    public void updatePreviewSize() {
        super.updatePreviewSize();
        CameraInfo cameraInfo = this.cameraInfo;
        if (cameraInfo != null) {
            Size previewSize = cameraInfo.getPreviewSize();
            if (previewSize != null) {
                // The preview size goes only to the monitor, and only when both the camera info
                // and its preview size exist.
                monitorReporter.setPreviewSize(previewSize.width, previewSize.height);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 实现接口
    ///////////////////////////////////////////////////////////////////////////

    private void applyTimeStampers(RecordParams recordParams) {
        // The timestamper is cleared first so a previous recording's stamper is never reused. When
        // both interpolator and skip parameters are present, the skip stamper wins because it is
        // set last.
        encodeTextureReceiver.setRecordSpeed(recordParams.getSpeed());
        encodeTextureReceiver.setTimeStamper(null);
        if (recordParams.getInterpolatorParams() != null) {
            InterpolatorTimeStamper timeStamper = new InterpolatorTimeStamper(recordParams.getMaxDuration());
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "x1:" + recordParams.getInterpolatorParams().getX1() + " y1:" + recordParams.getInterpolatorParams().getY1() + " x2:" + recordParams.getInterpolatorParams().getX2() + " y2:" + recordParams.getInterpolatorParams().getY2());
            }
            timeStamper.setControlPoints(recordParams.getInterpolatorParams().getX1(), recordParams.getInterpolatorParams().getY1(), recordParams.getInterpolatorParams().getX2(), recordParams.getInterpolatorParams().getY2());
            encodeTextureReceiver.setTimeStamper(timeStamper);
        }
        if (recordParams.getSkipParams() != null) {
            SkipTimeStamper timeStamper = new SkipTimeStamper(recordParams.getSkipParams());
            encodeTextureReceiver.setTimeStamper(timeStamper);
        }
    }

    @Override
    public boolean isRecording() {
        // Any nonzero state counts as recording: preparing (1), recording (2) and stopping (3).
        return recordState.get() != 0;
    }

    @Override
    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    @Override
    public void onVolumeStateChanged(int mode, String result) {
        monitorReporter.reportVolumeState(mode, result);
    }

    @Override
    public void onDisplayRectChanged(RectF viewport, boolean isViewportChanged, Rect displaySize, boolean isDisplaySizeChanged, Rect encodeSize) {
        super.onDisplayRectChanged(viewport, isViewportChanged, displaySize, isDisplaySizeChanged, encodeSize);
        // Only auto-adapt mode updates the orientation flag, and only when a display size is
        // given. A display of 1080x1920 makes it vertical; 1920x1080 does not.
        if (autoAdaptDisplay) {
            if (displaySize != null) {
                isVerticalScreen = displaySize.width() < displaySize.height();
            }
        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "is auto adapter display rect:" + autoAdaptDisplay + ", is screen size vertical rect:" + isVerticalScreen + ", display size:" + displaySize);
        }
    }

    @Override
    public void setCameraLayout(MTCameraLayout layout) {
        super.setCameraLayout(layout);
        cameraLayout = layout;
    }

    /**
     * Takes effect only if called before initEncoder creates the receiver, because only creation
     * reads this flag.
     */
    public void setEncodeEnabled(boolean encodeEnabled) {
        this.encodeEnabled = encodeEnabled;
    }

    @Override
    public void setScreenOrientation(int orientation, int rotation) {
        screenOrientation = orientation;
    }

    @Override
    public void setOutputName(String filePath) {
        outputName = filePath;
    }

    /**
     * Starts a recording only from the idle state, with an encoder and receiver present and a
     * previewing camera. It configures everything, moves the state to preparing, and calls
     * encoder.start last. Success arrives later through onStart. pauseToStop is reset even when a
     * guard returns early.
     */
    @Override
    protected synchronized void doStartRecord(final RecordParams recordParams) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "startRecord call");
        }
        pauseToStop = false;
        if (encoder == null || encodeTextureReceiver == null) {
            return;
        }

        // Any non-idle state rejects the call, so a second start while preparing, recording or
        // stopping is ignored.
        if (recordState.get() != 0) {
            return;
        }

        MTCamera camera = this.camera;
        if (camera == null || !camera.isPreviewing()) {
            Logger.debug(TAG, "startRecord() called but camera isPreviewing false ");
            return;
        }

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "startRecord() called with: videoDir = [" + recordParams.getVideoDir() + "], videoName = [" + recordParams.getVideoName() + "], orientation = [" + recordParams.getOrientation() + "]");
        }

        // The drawer belongs to whichever object owns the encoder for the current mode.
        RecordDrawer recordDrawer;
        if (isLivePhotoMode()) {
            recordDrawer = livePhotoRecorder.getRecordDrawer();
        } else {
            recordDrawer = encodeTextureReceiver.getRecordDrawer();
        }

        // Each strategy override applies only when non-null. Otherwise the receiver keeps whatever
        // value it had from creation or a previous start.
        Boolean asyncEnabled = MTCameraSimpleStrategyAdapter.getInstance().getAsyncEncodeEnabled();
        if (asyncEnabled != null) {
            encodeTextureReceiver.setAsyncEnabled(asyncEnabled);
        }

        Boolean enableDrop = MTCameraSimpleStrategyAdapter.getInstance().getDropFrameEnabled();
        if (enableDrop != null) {
            encodeTextureReceiver.setDropEnabled(enableDrop);
        }

        Long maxRecordCount = MTCameraSimpleStrategyAdapter.getInstance().getMaxPendingRecordCount();
        if (maxRecordCount != null) {
            encodeTextureReceiver.setMaxPendingRecordCount(maxRecordCount);
        }

        // Every pipeline that is active at start time is attached, not only the one stored in
        // processPipeline.
        ArrayList<NodesObserver> nodes = getObservers();
        final int observersCount = nodes.size();
        for (int i = 0; i < observersCount; i++) {
            if (nodes.get(i) instanceof ProcessPipeline) {
                ProcessPipeline pipeline = (ProcessPipeline) nodes.get(i);
                if (pipeline.getActiveManager().isActive()) {
                    encodeTextureReceiver.attachPipeline(pipeline);
                }
            }
        }

        // encoder.setVideoEnabled is given true when audio will be recorded, muted or with
        // permission, and false when recording without audio. Missing permission without
        // allowMuteRecord reports error -2 (AUDIO_PERMISSION_DENIED) and leaves the state idle.
        if (recordParams.hasAudio()) {
            if (recordParams.isAudioMuted()) {
                encoder.setVideoEnabled(true);
                audioProcessor.setMute(true);
            } else if (audioProcessor.hasRecordPermission()) {
                encoder.setVideoEnabled(true);
                audioProcessor.setMute(false);
                setupAudioParams(recordParams);
            } else if (recordParams.isAllowMuteRecord()) {
                if (Logger.isEnabled()) {
                    Logger.warn(TAG, "Record video mutely for audio permission denied.");
                }
                encoder.setVideoEnabled(false);
            } else {
                handleRecordError(-2, null, null);
                return;
            }
        } else {
            encoder.setVideoEnabled(false);
        }

        // Preparing is set only after every early return, so a failed guard or the permission
        // error leaves the recorder idle and startable.
        recordState.set(1);
        recordCurrentTime = 0;
        recordTotalTime = 0;

        // Frame sync is used only when the camera supports it and the params do not turn it off.
        recordDrawer.setFrameSyncEnabled(camera.isFrameSyncSupported() && !recordParams.isDisableFrameSync());
        // 旋转角度
        int rotation = getRecordRotation(recordParams.getOrientation());

        // 硬编码参数配置
        configureEncodeParams(recordParams, rotation, recordDrawer, encoder, monitorReporter);
        // The encode size is read after configureEncodeParams has set it on the encoder.
        monitorReporter.setExtraEncode(enableExtraEncode);
        monitorReporter.setEncodeSize(encoder.getVideoSize().width, encoder.getVideoSize().height);
        encoder.setMaxDuration(recordParams.getMaxDuration());
        encoder.setAutoStopWhenStorageFull(recordParams.isAutoStopWhenStorageFull());
        encoder.setMaxFileSize(recordParams.getMaxFileSize());
        encoder.setAutoStopWarnTime(recordParams.getAutoStopWarnTime());
        // The audio path is built with a false flag, and both paths are also stored in the result
        // for the listeners.
        String videoFile = getVideoFilePath(recordParams.getVideoDir(), recordParams.getVideoName());
        String audioFile = getAudioFilePath(recordParams.getVideoDir(), recordParams.getAudioFileName(), false);
        encoder.setOutputPath(videoFile);
        encoder.setAudioFilePath(audioFile);
        encoder.setFileMode(recordParams.isFileMode());

        // In live-photo mode the record time is overwritten later from the live-photo recorder.
        recordResult = new RecordResultData(); // 重置数据结构
        recordResult.setLivePhoto(isLivePhotoMode());
        recordResult.setRecordTime(0);
        recordResult.setOrientation(rotation);
        recordResult.setHardwareEncode(hardwareEncodeEnabled);
        recordResult.setVideoPath(videoFile);
        recordResult.setFileMode(recordParams.isFileMode());
        recordResult.setAudioPath(audioFile);
        recordResult.setVideoSize(encoder.getVideoSize());
        recordResult.setVideoBitrate(encoder.getVideoBitrate());

        // -1 keeps whatever interval the encoder already has: 1 from configureEncoder, or a value
        // set by an earlier start.
        if (recordParams.getIFrameInterval() != -1) {
            encoder.setIFrameInterval(recordParams.getIFrameInterval());
        }

        Bitmap waterMark = recordParams.getWaterMark();
        int waterMarkWidth = recordParams.getWaterMarkWidth();
        int waterMarkHeight = recordParams.getWaterMarkHeight();
        int waterMarkPos = recordParams.getWaterMarkPosition();
        // A null or recycled bitmap turns the watermark off, so a watermark from a previous
        // recording is not drawn again.
        if (waterMark != null && !waterMark.isRecycled()) {
            // 设置水印
            Size size = new Size(waterMarkWidth, waterMarkHeight);
            WaterMarkInfo info = new WaterMarkInfo();
            info.setPosition(waterMarkPos);
            info.setSize(size);
            info.setBitmap(waterMark);
            recordDrawer.setWaterMarkInfo(info);
            recordDrawer.setWaterMarkEnabled(true);
        } else {
            recordDrawer.setWaterMarkEnabled(false);
        }

        // Read by afterRender on the render thread to pick which rendered frame to encode.
        targetRenderIndex = recordParams.getRenderIndex();

        encodeTextureReceiver.setPtsOffsetMs(recordParams.getPtsOffsetMs());
        applyTimeStampers(recordParams);

        // Flags are cleared before the encoder starts, so a stale pending stop or destroy from the
        // previous recording cannot act on this one.
        videoFrameAvailable = false;
        pendingStop = false;
        pendingDestroy = false;
        monitorReporter.reportStart();

        // In live-photo mode audio is already running for the cache, so only the recorder is told
        // to start. Normal mode starts audio capture here.
        if (isLivePhotoMode()) {
            livePhotoRecorder.startRecord();
            recordResult.setRecordTime(livePhotoRecorder.getRecordTime());
        } else {
            audioProcessor.startRecord();
        }
        encoder.start();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 结果回调
    ///////////////////////////////////////////////////////////////////////////

    protected synchronized void handleRecordStart() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onRecordStart() called");
        }
        // Announces the start only on a move from preparing to recording. A late onStart after an
        // error or stop has reset the state is ignored.
        if (recordState.get() == 1) {
            recordState.set(2);
            // 录像启动 - 切换模式
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The focus switch happens on the main thread before either listener hears of
                    // the start.
                    switchToVideoMode();
                    if (recordListener != null) {
                        recordListener.onRecordStart(recordResult);
                    }
                    if (recordListener2 != null) {
                        recordListener2.onRecordStart(recordResult);
                    }
                }
            });
        }
    }

    /**
     * Only recordListener2 receives auto-stop codes. Without it nothing is posted.
     */
    protected void notifyRecordState(final int recordState) {
        if (null == recordListener2) {
            return;
        }
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                recordListener2.onRecordAutoStop(recordState);
            }
        });
    }

    protected void notifyRecordProgress(final long progress, final long total) {
        // The latest values are stored at once, while listeners get them on the main thread.
        // recordListener2 receives both progress and total, recordListener only progress.
        recordCurrentTime = progress;
        recordTotalTime = total;
        if (recordListener != null) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    recordListener.onRecordProgress(progress);
                }
            });
        }
        if (recordListener2 != null) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    recordListener2.onRecordProgress(progress);
                    recordListener2.onRecordTotalTime(total);
                }
            });
        }
    }

    /**
     * Maps encoder event codes 1 through 7 to names. Any other code passes a null name to
     * recordListener2 along with the message and outputName.
     */
    protected synchronized void notifyEncodeError(final int errorCode, final String message) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                String errorEvent = null;
                switch (errorCode) {
                    case 1:
                        errorEvent = "CREATE_VIDEO_ENCODER";
                        break;
                    case 2:
                        errorEvent = "CONFIGURE_VIDEO_CODEC";
                        break;
                    case 3:
                        errorEvent = "CREATE_AUDIO_ENCODER";
                        break;
                    case 4:
                        errorEvent = "CONFIGURE_AUDIO_CODEC";
                        break;
                    case 5:
                        errorEvent = "CREATE_MEDIA_MUXER";
                        break;
                    case 6:
                        errorEvent = "ENCODER_START";
                        break;
                    case 7:
                        errorEvent = "STOP";
                        break;
                    default:
                        break;
                }
                if (recordListener2 != null) {
                    recordListener2.onEncodeError(errorEvent, message, outputName);
                }
            }
        });
    }

    /**
     * Resets the state to idle at once, so isRecording is false before the listeners run. In
     * live-photo mode audio keeps running to feed the cache. The rest runs on the main thread:
     * restore focus, perform a deferred release, map the code, notify, report.
     */
    protected synchronized void handleRecordError(final int error, final String errorMsg, final Exception exception) {
        if (Logger.isEnabled()) {
            Logger.error(TAG, "onRecordError() called with: error = [" + error + "]");
        }

        recordState.set(0);
        videoFrameAvailable = false;
        if (!isLivePhotoMode()) {
            audioProcessor.stopRecord();
        }

        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                restoreCameraMode();
                if (pendingDestroy) {
                    releaseEncoders();
                    pendingDestroy = false;
                }

                String recordError = "UNKNOWN";
                switch (error) {
                    case -2:
                        recordError = "AUDIO_PERMISSION_DENIED";
                        break;

                    case 6:
                        recordError = "STORAGE_FULL";
                        break;
                    case 1:
                        recordError = "PREPARE_ERROR_PREVIOUS_TASK_NOT_COMPLETED";
                        break;
                    case 4:
                        recordError = "PREPARE_ERROR_HARDWARE_ENCODE_UNSUPPORTED";
                        break;
                    case 5:
                        recordError = "START_ERROR_ENCODER_NOT_YET_PREPARED";
                        break;
                    case 8:
                        recordError = "PREPARE_ERROR_ILLEGAL_OUTPUT_FILE_PATH";
                        break;
                    case 2:
                        recordError = "STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE";
                        break;
                    case 3:
                        recordError = "STOP_ERROR_RECORD_NOT_START";
                        break;
                    case 7:
                        recordError = "STOP_ERROR_EXCEED_MAXIMUM_DURATION";
                        break;

                    case 10:
                        recordError = "PREPARE_ERROR_CREATE_VIDEO_ENCODER";
                        break;
                    case 12:
                        recordError = "PREPARE_ERROR_CONFIGURE_VIDEO_CODEC";
                        break;
                    case 11:
                        recordError = "PREPARE_ERROR_CREATE_AUDIO_ENCODER";
                        break;
                    case 13:
                        recordError = "PREPARE_ERROR_CONFIGURE_AUDIO_CODEC";
                        break;
                    case 15:
                        recordError = "PREPARE_ERROR_CREATE_MEDIA_MUXER";
                        break;
                    case 16:
                        recordError = "START_ERROR_START_ENCODER";
                        break;
                    case 17:
                        recordError = "STOP_ERROR_RUNTIME_EXCEPTION";
                        break;

                    default:
                        break;

                }

                // Code 3 (stop when recording was not started) returns before the listeners and
                // the monitor, so repeated stop requests stay silent.
                if (error == 3) {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "onRecordError, ignore repeated stop requests");
                    }
                    return;
                }
                if (recordListener != null) {
                    recordListener.onRecordError(recordError);
                }
                if (recordListener2 != null) {
                    recordListener2.onRecordError(recordError);
                    recordListener2.onRecordErrorDetail(recordError, errorMsg, exception, outputName);
                }
                // While the activity is paused, code 2 still reaches the listeners but is not
                // reported to the monitor.
                if (activityPaused && error == 2) {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "onRecordError, ignore time out error when activity on Pause state");
                    }
                    return;
                }
                // Codes without a name are reported by number, so error 9 is reported as "9".
                // Named codes are reported by their name.
                if ("UNKNOWN".equals(recordError)) {
                    monitorReporter.reportResult(false, error + "", errorMsg);
                } else {
                    monitorReporter.reportResult(false, recordError, errorMsg);
                }
            }
        });
    }

    /**
     * Handles a normal end or an end at maximum duration: idle state, durations for the result and
     * monitor, a success report, then the listeners on the main thread. pauseToStop is whatever
     * the last doStopRecord stored.
     */
    protected void handleRecordFinish(final boolean maxRecordTimeReached) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onRecordFinish() called with: videoFile = [" + recordResult.getVideoPath() + "], ixMaxRecordTime = [" + maxRecordTimeReached + "],pauseToStop = [" + pauseToStop + "]");
        }

        recordState.set(0);
        videoFrameAvailable = false;
        // Normal mode stops audio here. Live-photo mode keeps audio running and copies the
        // durations from its own encoder into the result.
        if (!isLivePhotoMode()) {
            audioProcessor.stopRecord();
        } else {
            recordResult.setVideoDuration(livePhotoRecorder.getEncoder().getVideoDuration());
            recordResult.setAudioDuration(livePhotoRecorder.getEncoder().getAudioDuration());
        }

        Encoder currentEncoder = encoder;
        if (currentEncoder != null) {
            monitorReporter.setVideoDuration(currentEncoder.getVideoDuration());
            monitorReporter.setAudioDuration(currentEncoder.getAudioDuration());
        }
        monitorReporter.setOutputFile(recordResult.getVideoPath());
        monitorReporter.reportResult(true, "success", "");

        // finishRecord is called in both modes, after the monitor has its success report.
        audioProcessor.finishRecord();

        recordResult.setMaxRecordTimeReached(maxRecordTimeReached);
        recordResult.setPauseToStop(pauseToStop);
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                restoreCameraMode();
                if (pendingDestroy) {
                    releaseEncoders();
                    pendingDestroy = false;
                }
                // onRecordFinished runs before either listener receives the result.
                onRecordFinished();
                if (recordListener != null) {
                    recordListener.onRecordFinish(recordResult);
                }
                if (recordListener2 != null) {
                    recordListener2.onRecordFinish(recordResult);
                }
                if (Logger.isInfoEnabled()) {
                    Logger.info(TAG, "record finish,video size:" + recordResult.getVideoSize() + ",orientation:" + recordResult.getOrientation() + ",videoBitRate:" + recordResult.getVideoBitrate());
                }
            }
        });
    }

    /**
     * Passes the receiver's output file path to every InternalNodesRecordObserver among the
     * observers.
     */
    private void notifyFilePath(String filePath) {
        ArrayList<NodesObserver> nodes = getObservers();
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            if (nodes.get(i) instanceof InternalNodesRecordObserver) {
                InternalNodesRecordObserver recordObserver = (InternalNodesRecordObserver) nodes.get(i);
                recordObserver.onRecordFilePath(filePath);
            }
        }
    }

    /**
     * Called from the warm-up callback's startWarmUp; each record observer gets an encode stop
     * tagged EncodeTextureOutputReceiver.
     */
    private void notifyEncodeStop() {
        ArrayList<NodesObserver> nodes = getObservers();
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            if (nodes.get(i) instanceof InternalNodesRecordObserver) {
                InternalNodesRecordObserver recordObserver = (InternalNodesRecordObserver) nodes.get(i);
                recordObserver.onEncodeStop("EncodeTextureOutputReceiver");
            }
        }
    }

    /**
     * Called from cancelWarmUp; each record observer gets an encode start with the same tag.
     */
    private void notifyEncodeStart() {
        ArrayList<NodesObserver> nodes = getObservers();
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            if (nodes.get(i) instanceof InternalNodesRecordObserver) {
                InternalNodesRecordObserver recordObserver = (InternalNodesRecordObserver) nodes.get(i);
                recordObserver.onEncodeStart("EncodeTextureOutputReceiver");
            }
        }
    }

    /**
     * Sends the current mode string to every record observer once initialization has chosen the
     * encoder.
     */
    private void notifyRecordModeChanged() {
        ArrayList<NodesObserver> nodes = getObservers();
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            if (nodes.get(i) instanceof InternalNodesRecordObserver) {
                InternalNodesRecordObserver recordObserver = (InternalNodesRecordObserver) nodes.get(i);
                recordObserver.onRecordModeChanged(recordMode);
            }
        }
    }

    protected void onFirstVideoFrame() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread but locks the same monitor as the synchronized start,
                // stop and result handlers, so pendingStop and videoFrameAvailable change
                // consistently with doStopRecord.
                synchronized (MTVideoRecorderHardware.this) {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "On first video frame available.");
                    }
                    videoFrameAvailable = true;
                    // Reissues the stop that was asked for before any frame existed. The fallback
                    // is removed first so it cannot cause a second stop.
                    if (pendingStop) {
                        VideoMonitorReporter.events.add("9");
                        pendingStop = false;
                        removeMainThreadCallback(pendingStopTask);
                        stopRecord();
                    }
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据分包
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAudioData(byte[] data, int playLength, int capturedLength) {
        // Live-photo mode always forwards audio, even when no recording is running, because the
        // recorder caches it. Normal mode writes only while an encoder exists. In both cases the
        // first playLength bytes from offset 0 are written.
        if (isLivePhotoMode()) {
            livePhotoRecorder.writeAudioData(data, 0, playLength);
        } else if (encoder != null) {
            monitorReporter.onAudioFrame();
            encoder.writeAudioData(data, 0, playLength);
        }
    }

    @Override
    public void onAudioRecordPrepared() {
    }

    @Override
    public void onAudioRecordStart() {

    }

    @Override
    public void onAudioRecordStop() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // 内部方法
    ///////////////////////////////////////////////////////////////////////////

    private int[] getEncodeViewport(int rotation) {
        // Returns {x, y, width, height} of the recorded area in display pixels, or all zeros when
        // no display size is known. For example, a 1080x1920 display with the full display rect
        // and rotation 90 gives {0, 0, 1920, 1080}, and rotation 0 gives {0, 0, 1080, 1920}.
        int[] size = new int[4];
        Size displaySize = getDisplaySize();
        if (displaySize != null) {
            MTCameraLayout layout = cameraLayout;
            assert layout != null : "Camera layout must not be null.";
            if (screenOrientation == 2) {
                displaySize = new Size(displaySize.height, displaySize.width);
            }

            // Left and right scale by the display height and top and bottom by the width, so the
            // pairs are reordered below according to the rotation.
            int left = (int) (displaySize.height * displayRect.left);
            int top = (int) (displaySize.width * displayRect.top);
            int right = (int) (displaySize.height * displayRect.right);
            int bottom = (int) (displaySize.width * displayRect.bottom);

            // 算出录制的宽高和位置，录制的时候也需要对应到图像上
            if (screenOrientation == 2) {
                rotation += 90;
            }
            if (rotation == 90 || rotation == 270) {
                size[0] = left;
                size[1] = top;
                size[2] = right - left;
                size[3] = bottom - top;
            } else {
                size[0] = top;
                size[1] = left;
                size[2] = bottom - top;
                size[3] = right - left;
            }
            // Odd sizes are rounded up, so 1081 becomes 1082, keeping dimensions even for the
            // encoder.
            if (size[2] % 2 != 0) {
                size[2] = size[2] + 1;
            }
            if (size[3] % 2 != 0) {
                size[3] = size[3] + 1;
            }
        }
        return size;
    }

    /**
     * Starts speed handling on the audio side, plus a matching timestamper and skip schedule, so
     * audio timing follows the same parameters as the video stampers. It runs only when audio is
     * recorded with permission.
     */
    private void setupAudioParams(RecordParams recordParams) {
        audioProcessor.startRecordSpeed(recordParams.getSpeed(), recordParams.getSpeedTo());

        if (recordParams.getInterpolatorParams() != null) {
            audioProcessor.startRecordTimeStamper(
                recordParams.getMaxDuration(),
                recordParams.getInterpolatorParams().getX1(),
                recordParams.getInterpolatorParams().getY1(),
                recordParams.getInterpolatorParams().getX2(),
                recordParams.getInterpolatorParams().getY2()
            );
            // With interpolation, the encoder's onAudioShouldStop turns on skipping in the audio
            // processor, and onAudioShouldStart does nothing.
            encoder.setAudioCallback(new Encoder.AudioCallback() {
                @Override
                public void onAudioShouldStart() {
                }

                @Override
                public void onAudioShouldStop() {
                    audioProcessor.setSkipEnabled();
                }
            });
        }

        if (recordParams.getSkipParams() != null) {
            audioProcessor.startRecordSkipTime(recordParams.getSkipParams());
        }
    }

    /**
     * Sets the drawer orientation, the output size and the bitrate. With a nonzero requested size,
     * a vertical screen treats 90 and 270 as landscape: 720x1280 at rotation 90 gives 720x1280,
     * and at rotation 0 gives 1280x720. A zero size falls back to the screen viewport.
     */
    private int configureEncodeParams(RecordParams recordParams, int rotation, RecordDrawer recordDrawer, Encoder encoder, VideoMonitorReporter monitorReporter) {
        if (recordDrawer != null) {
            recordDrawer.setOrientation(rotation);
        }
        // 录制时候的layout位置
        int[] viewport = getEncodeViewport(rotation);

        int width = Math.round(viewport[2] * viewportRect.width());
        // Every dimension is rounded up to even, so a rounded 719 becomes 720.
        if (width % 2 != 0) {
            width++;
        }
        int height = Math.round(viewport[3] * viewportRect.height());
        if (height % 2 != 0) {
            height++;
        }
        int videoWidth = Math.round(recordParams.getViewportWidth() * viewportRect.width());
        if (videoWidth % 2 != 0) {
            videoWidth++;
        }
        int videoHeight = Math.round(recordParams.getViewportHeight() * viewportRect.height());
        if (videoHeight % 2 != 0) {
            videoHeight++;
        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "start record video size and recordViewPort is " + videoWidth + " " + videoHeight + " " + viewport[2] + " " + viewport[3] + " " + width + " " + height + " " + viewportRect);
        }
        // With bitrate 0, the scale is 6 below a longest side of 720 and 4 from 720 up. For
        // example, 720x1280 gives 4*720*1280 = 3,686,400, and 480x640 gives 6*480*640 = 1,843,200.
        float scale = 6.0f;
        int videoBitRate;
        if ((videoWidth != 0) && (videoHeight != 0)) {
            final boolean isLandview = isVerticalScreen ? (rotation == 90 || rotation == 270) : (rotation == 0 || rotation == 180);
            if (isLandview) {
                width = Math.min(videoWidth, videoHeight);
                height = Math.max(videoWidth, videoHeight);
            } else {
                width = Math.max(videoWidth, videoHeight);
                height = Math.min(videoWidth, videoHeight);
            }
            if (recordDrawer != null) {
                recordDrawer.setViewport(viewportRect, width, height);
            }
            if (recordParams.getBitrate() == 0) {
                if (Math.max(videoWidth, videoHeight) >= 720) {
                    scale = 4.0f;
                }
                videoBitRate = (int) ((scale * videoWidth) * videoHeight);
            } else {
                videoBitRate = recordParams.getBitrate();
            }
        } else {
            // With no requested size, the drawer uses the raw viewport, and the default bitrate
            // always uses scale 6 on the even-rounded screen size.
            if (recordDrawer != null) {
                recordDrawer.setViewport(viewportRect, viewport[2], viewport[3]);
            }
            if (recordParams.getBitrate() == 0) {
                videoBitRate = (int) ((6.0f * width) * height);
            } else {
                videoBitRate = recordParams.getBitrate();
            }
        }

        if (encoder != null) {
            encoder.setVideoSize(width, height);
            encoder.setVideoBitrate(videoBitRate);
        }

        if (monitorReporter != null) {
            monitorReporter.setVideoBitrate(videoBitRate);
        }

        return videoBitRate;
    }

    /**
     * -1 means derive from displayRotation: 0 gives 90, 90 gives 180, 180 gives 270, 270 gives 0.
     * Any other display rotation leaves -1, and explicit orientations pass through unchanged.
     */
    private int getRecordRotation(int orientation) {
        if (orientation == -1) {
            switch (displayRotation) {
                case 0:
                    orientation = 90;
                    break;

                case 90:
                    orientation = 180;
                    break;

                case 180:
                    orientation = 270;
                    break;

                case 270:
                    orientation = 0;
                    break;
            }
        }
        return orientation;
    }

    @Override
    public void onContainerPause(@NonNull MTCameraContainer container) {
        // Only audio capture stops. The encoder is left alone, and onContainerDestroy handles
        // teardown.
        MTAudioProcessor audio = audioProcessor;
        if (audio != null) {
            audio.stopRecord();
        }
    }

    @Override
    public void onContainerDestroy(@NonNull MTCameraContainer container) {
        // During a recording, the release waits for an end path to run releaseEncoders. The
        // interceptor is removed from every pipeline either way.
        if (isRecording()) {
            pendingDestroy = true;
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "MTEncoder onDestroy set PendingDestroy");
            }
        } else {
            releaseEncoders();
        }
        if (encodeTextureReceiver != null) {
            ArrayList<NodesObserver> nodes = getObservers();
            int observersCount = nodes.size();
            for (int i = 0; i < observersCount; i++) {
                if (nodes.get(i) instanceof ProcessPipeline) {
                    ((ProcessPipeline) nodes.get(i)).getRenderPenetrateHelper().removeRenderInterceptor(renderInterceptor);
                }
            }
        }
    }

    /**
     * Clearing the encoder stops onAudioData from writing to it. encodeTextureReceiver must be
     * non-null here.
     */
    @MainThread
    private void releaseEncoders() {
        encoder = null;
        if (livePhotoRecorder != null) {
            livePhotoRecorder.release();
        }
        encodeTextureReceiver.releaseEncoder();
    }

    /**
     * State 3 is set before stopping, so doStopRecord's conditions, which need state 1 or 2,
     * reject further stops. A RuntimeException from stop becomes error 17,
     * STOP_ERROR_RUNTIME_EXCEPTION. A deferred destroy releases right after the stop request.
     */
    private void forceStopEncoder() {
        // 防止重复调用encoder Stop方法
        recordState.set(3);
        if (encoder != null) {
            try {
                VideoMonitorReporter.events.add("2");
                encoder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                handleRecordError(17, e.getMessage(), e);
            }
        }
        if (pendingDestroy) {
            releaseEncoders();
            pendingDestroy = false;
        }
    }

    @Override
    public DumpSourceInfo getDumpInfo() {
        // Returns null when there is no encoder or the encoder has no dump data. Otherwise the
        // encoder JSON is wrapped as video info.
        if (encoder != null) {
            JSONObject videoDumpInfo = encoder.getDumpInfo();
            if (videoDumpInfo != null) {
                DumpSourceInfo dumpSourceInfo = new DumpSourceInfo();
                DumpVideoInfo dumpVideoInfo = new DumpVideoInfo();
                dumpVideoInfo.encoderInfo = videoDumpInfo;
                dumpSourceInfo.videoInfo = dumpVideoInfo;
                return dumpSourceInfo;
            }
        }
        return null;
    }

    @Override
    protected synchronized void doStopRecord(boolean toStop) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "stopRecord call");
        }
        if (encoder == null) {
            return;
        }
        // Stored even when nothing else happens, and read by handleRecordFinish for the result.
        pauseToStop = toStop;
        if (videoFrameAvailable && recordState.get() == 2) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "stopRecord() called: pendingStop = " + pendingStop);
            }
            VideoMonitorReporter.events.add("3");
            forceStopEncoder();
        } else if ((recordState.get() == 1 || recordState.get() == 2) && !pendingStop) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Wait first frame available to stop record.");
            }
            pendingStop = true;
            VideoMonitorReporter.events.add("4");
            postOnMainThreadDelayed(pendingStopTask, 300);
        }
    }

    /**
     * Non-forced resume, so it only acts in live-photo mode.
     */
    private void tryResumeLivePhoto() {
        resumeLivePhotoMode(false);
    }

    public boolean isLivePhotoMode() {
        return recordMode == "livePhoto";
    }

    @Override
    public void bindCamera(MTCamera camera, CameraInfo cameraInfo) {
        // cameraInfo must be non-null, because its camera id is read at once.
        this.camera = camera;
        this.cameraInfo = cameraInfo;
        monitorReporter.setCameraId(cameraInfo.getCameraId());
        monitorReporter.setCameraApi(camera.isCamera2() ? "Camera2" : "Camera1");
    }

    @Override
    public void onDetachCamera() {
        // Clearing both makes switchToVideoMode and restoreCameraMode no-ops until a camera is
        // bound again.
        super.onDetachCamera();
        camera = null;
        cameraInfo = null;
    }

    public static class Builder extends MTVideoRecorder.Builder<Builder> {

        @Override
        public MTVideoRecorder build() {
            return new MTVideoRecorderHardware(this);
        }
    }

    /**
     * Hooked into the pipeline's render loop. It ignores render start and size changes, and after
     * each render copies the target index's output texture into the encode receiver.
     */
    private class VideoRenderInterceptor implements RendererManager.RenderInterceptor {

        @Override
        public void onRenderStart(RenderTexturePrograms renderTexturePrograms, RenderFrameData renderFrameData) {

        }

        @Override
        public void onRenderSizeChanged(RenderTexturePrograms renderTexturePrograms, int width, int height, int displayFrameRate, RenderFrameData renderFrameData) {

        }

        @RenderThread
        @Override
        public void afterRender(RenderTexturePrograms renderTexturePrograms, int renderIndex, RendererManager.Renderer renderer, RenderFrameData renderFrameData, MTFbo mtFbo) {
            // The monitor gets the texture size of every render index, but only the target index
            // is drawn into the encoder.
            boolean isTarget = targetRenderIndex == renderIndex;
            monitorReporter.setTextureSize(mtFbo.getWidth(), mtFbo.getHeight());

            if (isTarget) {
                // Copied into a local so a single read decides both the null check and the draw
                // call on the render thread.
                EncodeTextureOutputReceiver receiver = encodeTextureReceiver;
                if (receiver != null) {
                    receiver.drawTextureToFbo(renderTexturePrograms, mtFbo.getTexture().getTextureId(), mtFbo.getWidth(), mtFbo.getHeight());
                }
            }
        }

    }

}
