/*
 * Gathers camera-session statistics. It listens to camera, container, hub, recording and picture
 * callbacks and forwards them to the APM event reporter's phase timers, a CameraStateReporter and
 * an FpsStatisticsLogger. afterCameraBuild fixes the statistics id, which is a fresh UUID unless a
 * custom id is set, and pushes it to each NodesStatisticsIdObserver of the bound NodesServer, so
 * bindServer must run before it. afterNodesInit finds the ProcessPipeline among the server's
 * observers to hook the FPS listeners and an EGL listener that stores GPU info; onDestroy undoes
 * this and drops the generated id. On the render thread, processTexture tags each frame using the
 * cameraInfo stored by onCameraOpenSuccess and the mode, recording flag and ids written by other
 * callbacks.
 */
package com.renvozo.library.media.camera.statistics;

import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.NodesTextureProvider;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesInvokeObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesRecordObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesStatisticsNodes;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesFrameCallbackObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesHubLifecycleObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesJpegPictureObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesLifecycleObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesStatisticsIdObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.statistics.deviceinfo.CameraInfoCollector;
import com.renvozo.library.media.camera.statistics.event.ApmEventReporter;
import com.renvozo.library.media.camera.statistics.event.EventStatisticsOpenCamera;
import com.renvozo.library.media.camera.statistics.fps.FpsStatisticsData;
import com.renvozo.library.media.camera.statistics.fps.FpsStatisticsLogger;
import com.renvozo.library.media.camera.strategy.adapter.MTCameraSimpleStrategyAdapter;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.statistics.StatisticsReporter;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.eglengine.EglEngineListener;
import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;
import com.renvozo.library.media.renderarch.arch.input.camerainput.MTRenderFpsManager;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatisticsOpenCamera;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.GlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * {@link MTCamera}配套的，默认的cameraID等统计相关功能管理类。
 */

public class MTCameraStatisticsManager implements NodesLifecycleObserver, NodesCameraStatusObserver, InternalNodesInvokeObserver,
        NodesUiStatusObserver, NodesFrameCallbackObserver, InternalNodesRecordObserver, InternalNodesCameraStatusObserver, NodesHubLifecycleObserver, NodesJpegPictureObserver, NodesTextureProvider, InternalNodesStatisticsNodes, NodesGroupObserver {

    private final ApmEventReporter apmReporter;
    /**
     * Reporting backend, picked once in the constructor: the reporter's own statistics object, or
     * the StatisticsTeemoImpl singleton when that is null. setSampleRate forwards to it.
     */
    private final AbsBaseStatistics statistics;
    private final FpsStatisticsLogger fpsLogger;
    private final CameraInfoCollector cameraInfoCollector;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the manager must
     * be built on a Looper thread; runOnHandler runs its work on that thread.
     */
    private final Handler mainHandler = new Handler();

    private boolean fpsEnabled = true;
    private MTCameraHubContext hubContext;
    private NodesServer nodesServer;
    private CameraInfo cameraInfo;
    private ProcessPipeline processPipeline;
    /**
     * Volatile because setPictureId and onRecordStop write it while processTexture reads it on the
     * render thread for each frame.
     */
    private volatile String pictureId;
    /**
     * Written only through setPreviewId on the handler thread and passed to the FPS logger with
     * every preview frame.
     */
    private String previewId;
    private String cameraId;
    private String captureMode;
    private String customId;
    /**
     * Generated id used as the statistics id only while customId is empty; it is null before
     * afterCameraBuild and after onDestroy.
     */
    private String sessionId;
    private CameraStateReporter stateReporter;
    private boolean useCamera2;
    /**
     * True between onRecordStart and onRecordStop; it turns preview frames into "record" frames
     * unless the capture mode is livePhoto.
     */
    private boolean recording;
    /**
     * When true, onCameraError drops the open-failure and permission codes it lists instead of
     * reporting them.
     */
    private volatile boolean ignoreOpenErrors = false;
    /**
     * Cleared on every afterCameraStartPreview, so reportFirstFrame runs once per preview start,
     * not once per session.
     */
    private volatile boolean frameReported = false;

    /**
     * Added to the pipeline's engine in afterNodesInit and removed in onDestroy; only the
     * context-created callback does any work.
     */
    private EglEngineListener eglListener = new EglEngineListener() {
        @Override
        public void onEglContextCreated(EglCore eglCore) {
            // GL strings are read here, from the context-created callback, and only while renderer
            // or vendor is still missing, so later contexts skip the queries once both are stored.
            if (!BaseDeviceInfo.hasInfo("gpu_renderer") || !BaseDeviceInfo.hasInfo("gpu_vendor")) {
                BaseDeviceInfo.setGpuInfo(
                        GLES20.glGetString(GLES20.GL_RENDERER),
                        GLES20.glGetString(GLES20.GL_VENDOR),
                        GlUtil.getGlVersion()
                );
            }
        }

        @Override
        public void onEngineStopped() {

        }

        @Override
        public void beforeEglContextRelease() {

        }

    };

    /**
     * Copies the builder's options once; later changes to the builder do not reach this instance.
     */
    public MTCameraStatisticsManager(Builder builder) {
        fpsEnabled = builder.fpsEnabled;
        hubContext = builder.hubContext;
        customId = builder.customId;

        // The reporter's statistics object wins; when it is null the StatisticsTeemoImpl singleton
        // is used, and only that fallback gets initApm with the reporter's application.
        statistics = ApmEventReporter.getInstance().getStatistics() == null
                ? StatisticsTeemoImpl.getInstance()
                : ApmEventReporter.getInstance().getStatistics();
        if (statistics instanceof StatisticsTeemoImpl) {
            if (Logger.isEnabled()) {
                Logger.log("MTCameraStatisticsManager", "[ApmApplicationNPE]initApm,application:" + ApmEventReporter.getApplication());
            }
            ((StatisticsTeemoImpl) statistics).initApm(ApmEventReporter.getApplication());
        }
        apmReporter = ApmEventReporter.getInstance();

        fpsLogger = new FpsStatisticsLogger(builder.fpsData);
        fpsLogger.setEnabled(fpsEnabled);

        cameraInfoCollector = new CameraInfoCollector();

        stateReporter = new CameraStateReporter();

        // Shares this reporter with the global StatisticsReporter, so the rest of the render
        // architecture reports through the same instance.
        StatisticsReporter.getInstance().setApmReporter(apmReporter);

        // The strategy adapter may supply a sampling value. When it is null, the logger keeps its
        // own sampling. The Long is narrowed with intValue, so a value outside int range wraps.
        Long samplingFail = MTCameraSimpleStrategyAdapter.getInstance().getFpsSampling();
        if (samplingFail != null) {
            fpsLogger.setSampling(samplingFail.intValue());
        }
    }

    @Override
    public void beforeCameraStartPreview() {

    }

    /**
     * Returns customId when it is non-empty, otherwise sessionId. For example, customId "" and
     * sessionId "abc" give "abc". With no custom id this is null before afterCameraBuild and after
     * onDestroy.
     */
    public String getStatisticsId() {
        return TextUtils.isEmpty(customId) ? sessionId : customId;
    }

    @Override
    public void beforeCameraOpen() {
    }

    @Override
    public void afterCameraBuild(@Nullable MTCamera mtCamera, long buildTime) {
        // A new UUID is generated on each build when no custom id is set, so every camera build
        // starts a new statistics session.
        if (TextUtils.isEmpty(customId)) {
            sessionId = generateUuid();
        }

        // The store context is set before device info is initialised so that later collection can
        // use it.
        StatisticsStoreUtil.setAppContext(GlobalResource.Companion.getInstance().getContext());

        boolean collectOpen = MTCameraSimpleStrategyAdapter.getInstance().isDeviceInfoCollectEnabled();
        boolean hasV2Info = MTCameraSimpleStrategyAdapter.getInstance().isExtendIdEnabled();
        if (Logger.isEnabled()) {
            Logger.log("MTCameraStatisticsManager", "[DeviceInfoCollect]collectOpen：" + collectOpen + ",extendId:" + hasV2Info);
        }
        // The collect flag is pushed to both BaseDeviceInfo and the collector before
        // initDeviceInfo runs, so initialisation already sees it; hasV2Info is only logged.
        BaseDeviceInfo.setCollectEnabled(collectOpen);
        cameraInfoCollector.setCollectOpen(collectOpen);
        BaseDeviceInfo.initDeviceInfo(GlobalResource.Companion.getInstance().getContext());

        // With a null camera, useCamera2 keeps the value from an earlier build, and that value
        // labels errors and open success.
        if (mtCamera != null) {
            useCamera2 = mtCamera.isCamera2();
        }
        // The open-camera event starts at the given build time and marks the camera_build node. It
        // then starts two phases; build_to_create is ended in onCreate.
        apmReporter.getOpenCameraStatistics().beginEventAt("before_camera_build", 1, getStatisticsId(), buildTime);
        apmReporter.getOpenCameraStatistics().addNode("camera_build", 2);
        apmReporter.getOpenCameraStatistics().startPhase("build_to_open");
        apmReporter.getOpenCameraStatistics().startPhase("build_to_create");
        // Both notifications iterate the bound server's observers, so bindServer must have run
        // before afterCameraBuild; the tag goes out before the id.
        if (!TextUtils.isEmpty(ApmEventReporter.getReporterTag())) {
            notifyReporterTag(ApmEventReporter.getReporterTag());
        }
        notifyStatisticsId(getStatisticsId());
    }

    @Override
    public void beforeCameraStopPreview() {

    }

    @Override
    public boolean needProcessTexture() {
        // Always true; processTexture itself decides which frames it looks at.
        return true;
    }

    @Override
    public void onCameraError(String errorCode) {
        // Only the listed open and permission codes are swallowed when ignoring; any other code
        // falls through and is reported.
        if (ignoreOpenErrors) {
            switch (errorCode) {
                case "OPEN_CAMERA_TIMEOUT":
                case "OPEN_CAMERA_ERROR":
                case "OPEN_ERROR_CAMERA_DEVICE":
                case "OPEN_ERROR_CAMERA_SERVICE":
                case "OPEN_ERROR_MAX_CAMERAS_IN_USE":
                case "OPEN_ERROR_CAMERA_IN_USE":
                case "OPEN_ERROR_CAMERA_DISABLED":
                case "OPEN_ERROR_CAMERA_2":
                case "CAMERA_PERMISSION_DENIED":
                    return;
            }
        }

        // The engine label comes from useCamera2 as set in afterCameraBuild.
        final String cameraEngine = useCamera2 ? "Camera2" : "Camera1";
        stateReporter.reportError(cameraEngine, errorCode, getStatisticsId());
    }

    @Override
    public void onCameraStatusChanged() {
        // Declared by both camera status observers: nothing to do.
    }

    @Override
    public void onCameraReady() {
        stateReporter.reportCameraReady(getStatisticsId());
    }

    @Override
    public void afterCameraStopPreview() {

    }

    @Override
    public void afterCameraStartPreview() {
        // Starting preview also re-arms the first-frame report for the next processed frame.
        fpsLogger.onPreviewStart();
        frameReported = false;
    }

    @Override
    public void onPreviewStopped() {
        fpsLogger.onPreviewStop();
    }

    @Override
    public void onFirstFrameAvailable() {
        // FPS counters are reset before the first frame is marked, so counting starts from this
        // frame.
        fpsLogger.resetFps();
        fpsLogger.onFirstFrame();
    }

    @Override
    public void onRecordStart(String capturePath) {
        recording = true;
    }

    @Override
    public void onRecordStop(String capturePath) {
        recording = false;
        // Stopping a recording also clears pictureId, so later frames are reported with a null
        // picture id.
        pictureId = null;
    }

    @Override
    public void onPrepareSwitchCamera() {
        // Facing comes from the last opened camera. It is null after close or open failure, and
        // then the switch event gets a null front-facing flag.
        if (cameraInfo != null) {
            apmReporter.getSwitchCameraStatistics().setFrontFacing("FRONT_FACING".equals(cameraInfo.getFacing()));
        } else {
            apmReporter.getSwitchCameraStatistics().setFrontFacing(null);
        }
        apmReporter.getSwitchCameraStatistics().beginEvent("before_switch_camera", 1, getStatisticsId());
    }

    @Override
    public void onAspectRatioSwitchFinish(@NonNull AspectRatio aspectRatio) {
        apmReporter.getCaptureStatistics().setAspectRatio(aspectRatio);
        apmReporter.getTakePictureStatistics().setAspectRatio(aspectRatio);
    }

    @Override
    public void addNodes(@NonNull List<Nodes> routes) {
        //ignore.
    }

    @Override
    public void beforeAspectRatioChanged(@NonNull AspectRatio currentRatio, @NonNull AspectRatio targetRatio, boolean sameScreenRatio, boolean sameAnimRatio) {
        // Ratio-switch details are set before the event begins so that they belong to this switch.
        apmReporter.getSwitchRatioStatistics().setRatioSwitchInfo(sameScreenRatio, sameAnimRatio);
        apmReporter.getSwitchRatioStatistics().beginEvent("before_switch_ratio", 1, getStatisticsId());
    }

    @Override
    public void afterAspectRatioChanged(@NonNull AspectRatio currentRatio, @NonNull AspectRatio targetRatio) {
        // FPS counting restarts once the ratio has changed.
        fpsLogger.resetFps();
    }

    @Override
    public void onViewCreated(MTCameraContainer cameraContainer, Bundle bundle) {
        //ignore.
    }

    @Override
    public void onSaveInstanceState(MTCameraContainer cameraContainer, Bundle bundle) {
        //ignore.
    }

    @Override
    public void onResume(MTCameraContainer cameraContainer) {
        // Ends the phase that onCreate started. The expected order is afterCameraBuild, then
        // onCreate, then onResume.
        apmReporter.getOpenCameraStatistics().endPhase("create_to_resume");
    }

    @Override
    public void onHubResume() {
        apmReporter.onResume();
    }

    @Override
    public void onCreate(MTCameraContainer cameraContainer, Bundle bundle) {
        // Closes the phase started in afterCameraBuild and opens create_to_resume, which onResume
        // ends.
        apmReporter.getOpenCameraStatistics().endPhase("build_to_create");
        apmReporter.getOpenCameraStatistics().startPhase("create_to_resume");
    }

    @Override
    public void onStart(MTCameraContainer cameraContainer) {
        //ignore.
    }

    @Override
    public void onHubPause() {
        apmReporter.onPause();
    }

    @Override
    public void onPause(MTCameraContainer cameraContainer) {
        //ignore.
    }

    @Override
    public void onStop(MTCameraContainer cameraContainer) {
        //ignore.
    }

    @Override
    public void onHubStop() {
        apmReporter.onStop();
    }

    @Override
    public void onDestroy(MTCameraContainer cameraContainer) {
        // Drops the server and detaches the EGL listener from the pipeline found in
        // afterNodesInit. A generated session id is cleared, but a custom id is kept.
        nodesServer = null;
        if (processPipeline != null) {
            processPipeline.getEngineProxy().getEngine().removeEngineListener(eglListener);
        }
        if (TextUtils.isEmpty(customId)) {
            sessionId = null;
        }
    }

    @Override
    public void onHubStart() {
        apmReporter.onStart();
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    @Override
    public void onHubSave() {
        apmReporter.onSave();
    }

    @Override
    public void onHubRestore() {
        apmReporter.onRestore();
    }

    @Override
    public void onHubDestroy() {
        apmReporter.onDestroy();
    }

    @Override
    public void onCameraClosed() {
        // Device info is reported only when both maps are non-empty. Camera entries are copied
        // first, then device entries, so a key present in both takes the device value. The
        // collector is cleared in either branch, so each camera open collects afresh.
        cameraInfo = null;
        Map<String, String> cameraInfoMap = cameraInfoCollector.getInfoMap();
        Map<String, String> deviceInfoMap = BaseDeviceInfo.getInfoMapWithEngine();
        if (cameraInfoMap.size() > 0 && deviceInfoMap.size() > 0) {
            Map<String, String> logMap = new HashMap<>(cameraInfoMap);
            logMap.putAll(deviceInfoMap);
            if (Logger.isEnabled()) {
                Logger.log("MTCameraStatisticsManager", "[DeviceInfoCollect]report to teemo:" + logMap);
            }
            StatisticsReporter.getInstance().getTeemoProxy().reportEvent("camera_sdk_device_info_by_camera", logMap);
            // Records the reported camera id in the store after a successful report.
            StatisticsStoreUtil.addCollectedCameraId(cameraInfoMap.get("camera_id"));
        } else {
            if (Logger.isEnabled()) {
                Logger.log("MTCameraStatisticsManager", "[DeviceInfoCollect]cameraInfo or deviceInfo size 0,cameraInfo:" + cameraInfoMap.size() + ",deviceInfo:" + deviceInfoMap.size());
            }
        }
        cameraInfoCollector.clear();
    }

    @Override
    public void onCameraOpenFailed(String cameraID) {
        // A failed open leaves no camera, so processTexture skips frames and switch events get a
        // null facing.
        cameraInfo = null;
    }

    @Override
    @AnyThread
    public void setCameraId(String cameraID) {
        // Callable from any thread: off the handler thread the write is posted, so frames
        // processed before it runs still carry the old id.
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                cameraId = cameraID;
            }
        });
    }

    @Override
    public void beforeTakePicture(@NonNull MTCamera mtCamera) {

    }

    @Override
    public void onJpegPictureTaken(@NonNull MTCamera mtCamera, PictureInfo pictureInfo) {

    }

    @Override
    public void onJpegPictureTaken(byte[] jpegData, int cameraWidth, int cameraHeight) {
        //ignore.
    }

    @Override
    public void onShutter(@NonNull MTCamera mtCamera) {
        //ignore.
    }

    @Override
    public void afterTakePicture(@NonNull MTCamera mtCamera) {
        //ignore.
    }

    @Override
    public void onCameraOpenSuccess(MTCamera mtCamera, CameraInfo cameraInfo) {
        // Tells the global open-camera statistics which camera API opened, when it is the
        // EventStatisticsOpenCamera type.
        IEventStatisticsOpenCamera statisticsOpenCamera = EventsStatisticsManager.getInstance().getOpenCameraStatistics();
        if (mtCamera != null && statisticsOpenCamera instanceof EventStatisticsOpenCamera) {
            ((EventStatisticsOpenCamera) statisticsOpenCamera).setCamera2(mtCamera.isCamera2());
        }
        // Facing code: 1 for BACK_FACING, 0 for FRONT_FACING, and -1 for any other facing or when
        // camera or info is null.
        int statisticCameraId = -1;
        if (mtCamera != null && cameraInfo != null) {
            // cameraInfo is stored only when both camera and info are non-null; processTexture and
            // onPrepareSwitchCamera depend on it.
            this.cameraInfo = cameraInfo;
            if ("BACK_FACING".equals(cameraInfo.getFacing())) {
                statisticCameraId = 1;
            } else {
                if ("FRONT_FACING".equals(cameraInfo.getFacing())) {
                    statisticCameraId = 0;
                }
            }
            cameraInfoCollector.initCameraInfo(statisticCameraId, cameraInfo, mtCamera.getCameraParameters());
            ApmEventReporter.getInstance().getCaptureStatistics().setCaptureStrategy(MTCameraSimpleStrategyAdapter.getInstance().getCaptureStrategy());
            ApmEventReporter.getInstance().getCaptureStatistics().setCameraFacing(statisticCameraId);
            ApmEventReporter.getInstance().getTakePictureStatistics().setCameraFacing(statisticCameraId);
            ApmEventReporter.getInstance().getCaptureStatistics().setHardwareLevel(cameraInfo.getHardwareLevel());
            // Camera2 capabilities are collected only when the camera runs Camera2 and the info is
            // a CameraInfoImpl2; otherwise the collector and capture statistics are marked as
            // non-Camera2.
            if(mtCamera.isCamera2() && cameraInfo instanceof CameraInfoImpl2) {
                CameraInfoImpl2 cameraInfoImpl2 = (CameraInfoImpl2) cameraInfo;
                ApmEventReporter.getInstance().getCaptureStatistics().setCamera2Type(1);
                cameraInfoCollector.setUseCamera2(true);
                cameraInfoCollector.putCameraCapabilities(
                        cameraInfoImpl2.getSupportedHardwareLevel(),
                        cameraInfoImpl2.getAvailableCapabilities(),
                        cameraInfoImpl2.getAfModes(),
                        cameraInfoImpl2.getAeModes(),
                        cameraInfoImpl2.getAwbModes(),
                        cameraInfoImpl2.getSceneModes(),
                        cameraInfoImpl2.getVideoStabilizationModes(),
                        cameraInfoImpl2.getOpticalStabilizationModes(),
                        cameraInfoImpl2.getNoiseReductionModes()
                );
            } else {
                cameraInfoCollector.setUseCamera2(false);
                ApmEventReporter.getInstance().getCaptureStatistics().setCamera2Type(0);
            }
        }
        // The label and API number (2 or 1) use useCamera2 from afterCameraBuild, not
        // mtCamera.isCamera2() at this point.
        final String cameraEngine = useCamera2 ? "Camera2" : "Camera1";
        stateReporter.reportOpenSuccess(cameraEngine, getStatisticsId(), statisticCameraId);
        EventsStatisticsManager.getInstance().getCameraApiStatistics().setCameraApi(useCamera2?2:1);
    }

    @Override
    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    @Override
    public void setCaptureMode(@NonNull String captureMode) {
        this.captureMode = captureMode;
    }

    /** The recorder's mode ("default", "livePhoto") is the capture mode the frames are told under. */
    @Override
    public void onRecordModeChanged(String recordMode) {
        setCaptureMode(recordMode);
    }

    @Override
    @RenderThread
    public Object processTexture(RenderFrameData input) {
        // A local copy is read once, so a cameraInfo cleared by onCameraClosed during this frame
        // cannot change the check below.
        final CameraInfo camera = cameraInfo;
        if (input == null || input.fbo == null || camera == null) {
            return null;
        }
        // Reported for the first usable frame after each preview start.
        if (!frameReported) {
            frameReported = true;
            stateReporter.reportFirstFrame(camera, input, getStatisticsId());
        }

        // Capture frames only feed their FBO size to capture statistics and are left out of frame
        // and FPS info.
        if (input.isCapture) {
            apmReporter.getCaptureStatistics().onCaptureFrame(input.fbo.getWidth(), input.fbo.getHeight());
            return null;
        }
        // Mode priority is livePhoto, then record, then preview. For example, mode "livePhoto"
        // while recording gives "livePhoto", and "default" while recording gives "record".
        String captureMode = "preview";
        if ("livePhoto".equals(this.captureMode)) {
            captureMode = "livePhoto";
        } else {
            if (recording) {
                captureMode = "record";
            }
        }
        stateReporter.updateFrameInfo(captureMode, pictureId, input.cameraInfo.aspectRatio, input.cameraInfo.pictureSize, input.cameraInfo.previewSize, input.cameraInfo.videoSize, input.cameraInfo.facing, input.fbo.getWidth(), input.fbo.getHeight(), getStatisticsId(), cameraId);
        // A missing preview size is sent as width 0 and height 0.
        fpsLogger.updateFrameInfo(
                captureMode,
                input.cameraInfo.aspectRatio, input.cameraInfo.previewSize == null ? 0 : input.cameraInfo.previewSize.width,
                input.cameraInfo.previewSize == null ? 0 : input.cameraInfo.previewSize.height, input.cameraInfo.facing,
                input.fbo.getWidth(), input.fbo.getHeight(),
                cameraId, previewId);
        // Always returns null; the texture is only observed.
        return null;
    }

    @Override
    public String getProviderKey() {
        // Fixed key identifying this manager as a texture provider.
        return "Statistics_Process_Texture";
    }

    public void setSampleRate(int sampleRate) {
        statistics.setSampleRate(sampleRate);
    }

    @Override
    public boolean isFpsStatisticsEnabled() {
        return fpsEnabled;
    }

    @Override
    public void setIgnoreOpenErrors(boolean ignore) {
        ignoreOpenErrors = ignore;
    }

    @Override
    public void beforeCameraRelease() {
        // Starts the quit-camera event at the release step, under the current statistics id.
        apmReporter.getQuitCameraStatistics().beginEvent("before_camera_release", 1, getStatisticsId());
    }

    /**
     * Public report methods that the camera callbacks here do not call; they forward to both
     * reporters.
     */
    public void reportCameraStop() {
        stateReporter.reportStop();
        fpsLogger.onCameraStop();
    }

    public void reportCameraRelease() {
        stateReporter.reportRelease();
        fpsLogger.onCameraRelease();
    }

    @Override
    public void afterNodesInit(long initTime) {
        // Scans every observer; if several are ProcessPipeline instances, the last one is kept.
        if (nodesServer != null) {
            for (int i = 0, count = nodesServer.getNodesObservers().size(); i < count; i++) {
                if (nodesServer.getNodesObservers().get(i) instanceof ProcessPipeline) {
                    processPipeline = (ProcessPipeline) nodesServer.getNodesObservers().get(i);
                }
            }
        }
        if (processPipeline != null) {
            // FPS listeners are installed only when FPS statistics are enabled, but the EGL
            // listener is always added.
            if (fpsEnabled) {
                processPipeline.setFpsListener(new MTRenderFpsManager.OnFpsUpdateListener() {
                    @Override
                    public void onFpsUpdate(long frame, @Nullable Map<String, FpsSampler.AnalysisEntity> map) {
                        fpsLogger.onFpsUpdate(frame, map);
                    }

                    @Override
                    public void onFpsResults(@Nullable Map<String, Long> results) {
                        // Final FPS results go to the state reporter first, then the logger is
                        // told that results arrived.
                        stateReporter.updateFpsResults(results);
                        fpsLogger.onFpsResult();
                    }
                });

                processPipeline.setRenderFpsListener(new MTRenderFpsManager.OnFpsUpdateListener() {
                    @Override
                    public void onFpsUpdate(long frame, @Nullable Map<String, FpsSampler.AnalysisEntity> map) {
                        // Render FPS updates pass only the frame value; the sample map is ignored.
                        fpsLogger.onRenderFpsUpdate(frame);
                    }
                });
            }

            processPipeline.getEngineProxy().getEngine().addEngineListener(eglListener);
        }
    }

    public void setPreviewId(final String previewId) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                MTCameraStatisticsManager.this.previewId = previewId;
                // hubContext must have been set through the builder, or this runnable fails when
                // it runs.
                hubContext.getStatisticsInfo().setPreviewId(previewId);
            }
        });
    }

    private String generateUuid() {
        // Removes whitespace and '*' characters from the UUID text; a standard UUID string keeps
        // its hyphens and 36 characters.
        return UUID.randomUUID().toString().replaceAll("[\\s*\t\n\r]", "");
    }

    private void notifyReporterTag(String reporterTag) {
        // Reports the tag to each observer that handles statistics ids.
        ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0, listSize = observers.size(); i < listSize; i++) {
            if (observers.get(i) instanceof NodesStatisticsIdObserver) {
                ((NodesStatisticsIdObserver) observers.get(i)).onReporterTagUpdated(reporterTag);
            }
        }
    }

    private void notifyStatisticsId(String statisticsId) {
        // Reports the id to each observer that handles statistics ids, in list order.
        ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0, listSize = observers.size(); i < listSize; i++) {
            if (observers.get(i) instanceof NodesStatisticsIdObserver) {
                ((NodesStatisticsIdObserver) observers.get(i)).onStatisticsIdUpdated(statisticsId);
            }
        }
    }

    /**
     * Runs inline when already on the handler's thread, so main-thread callers see the write at
     * once; other threads post it.
     */
    protected void runOnHandler(Runnable runnable) {
        if (mainHandler != null) {
            if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }
    }

    /**
     * Options for one manager: FPS statistics default to enabled. build() hands the builder to the
     * constructor, which reads its fields once.
     */
    public static class Builder {
        boolean fpsEnabled = true;
        FpsStatisticsData fpsData;

        String customId;

        MTCameraHubContext hubContext;

        public MTCameraStatisticsManager build() {
            return new MTCameraStatisticsManager(this);
        }

        public Builder setHubContext(MTCameraHubContext hubContext){
            this.hubContext = hubContext;
            return this;
        }

        public Builder setFpsEnabled(boolean fpsEnabled) {
            this.fpsEnabled = fpsEnabled;
            return this;
        }
    }
}
