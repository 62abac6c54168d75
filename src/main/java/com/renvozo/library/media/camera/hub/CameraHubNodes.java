/*
 * Connects a camera to the hub's node graph and chooses its sizes. The constructor builds one
 * MTCameraParamsImpl and shares it between two parts. ConfigStrategy answers the camera's
 * configuration queries: camera id, facing, flash, zoom, picture size and preview size.
 * CameraStatusObserver fills the params once the camera opens, then relays open and
 * picture-capture events to the hub's observers. Sizes are chosen in order: a project
 * SizeOverride, then a project SizeStrategy, then the camera's own search tuned by
 * Camera2Settings, and the preview scale reaches the caller through PreviewScaleCallback via
 * PreviewSizeStrategy.
 */
package com.renvozo.library.media.camera.hub;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.adapter.PreviewSizeAdapter;
import com.renvozo.library.media.camera.basecamera.BaseCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import com.renvozo.library.media.camera.common.CameraConfig;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.MTCameraExtensionDevice;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewParams;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.hub.camera.nodes.HubNodesCameraStatusObserver;
import com.renvozo.library.media.camera.hub.camera.params.MTCameraParamsImpl;
import com.renvozo.library.media.camera.hub.util.DefaultCameraSizeUtil;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.HubNodesJpegPictureObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesJpegPictureObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.LabDeviceLevelUtil;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.MTCameraUtils;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;
import com.renvozo.library.media.renderarch.config.CommonConfiguration;
import com.renvozo.library.media.renderarch.config.MTCameraConfiguration;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;
import com.renvozo.library.media.renderarch.util.MTCameraOrientationUtil;
import com.renvozo.library.media.renderarch.util.MTDebugUtil;
import com.renvozo.library.media.utils.DeviceInfoSizeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Joins a nodes group by adding only its status observer as a node; the strategy and settings are
 * exposed as fields instead.
 */
public final class CameraHubNodes extends BaseNodesObject implements NodesGroupObserver {

    /**
     * Also serves as the strategy's size host, so its mode, size mode, maximum preview sizes and
     * scale calculation steer both size searches.
     */
    public final Camera2Settings settings;
    public final ConfigStrategy strategy;
    public final CameraStatusObserver observer;

    public CameraHubNodes(
            @NonNull MTCameraHubContext hubContext,
            @NonNull CameraSourceHelper nodesHub,
            @NonNull MTMediaConfiguration configuration,
            @NonNull PreviewScaleCallback scaleTarget
    ) {
        // One params instance is shared. The observer fills it with the open camera and pipeline,
        // and the strategy asks it whether the camera has opened before, so it can reuse the last
        // id, facing, flash and zoom.
        MTCameraParamsImpl params = new MTCameraParamsImpl();
        settings = new Camera2Settings();
        strategy = new ConfigStrategy(params, configuration, scaleTarget, settings, hubContext);
        observer = new CameraStatusObserver(params, nodesHub);
        // Without a camera configuration the settings keep their defaults, previewLevel stays 0
        // and size adaptation stays on.
        if (configuration.getCameraConfiguration() != null) {
            settings.setCamera2Config(configuration.getCameraConfiguration().getCamera2Config());
            strategy.setPreviewLevel(configuration.getCameraConfiguration().getPreviewLevel());
            strategy.setSizeAdaptEnabled(configuration.getCameraConfiguration().isSizeAdaptEnabled());
        }
    }

    @Override
    public void addNodes(@NonNull List<Nodes> nodesList) {
        // Only the observer joins the list, so it alone receives camera and picture callbacks from
        // the nodes server.
        nodesList.add(observer);
    }

    /**
     * Holds the open camera from a successful open until an error, close or release. Events are
     * fanned out by type to the server's observers, and the flash fields carry a torch across a
     * preview restart.
     */
    public static final class CameraStatusObserver implements
            NodesCameraStatusObserver, NodesJpegPictureObserver {
        public final MTCameraParamsImpl params;
        public final CameraSourceHelper nodesHub;
        /**
         * Read only in onCameraOpenSuccess, so it must be set before the camera opens to reach
         * params; a null value is passed on as is.
         */
        public ProcessPipeline pipeline;
        public MTCamera camera;

        /**
         * Set once a flash mode has been applied; cleared when preview stops.
         */
        public boolean flashPending;
        /**
         * Flash mode captured when preview last started, used to restore a torch on the next
         * start.
         */
        public String flashMode;

        public CameraStatusObserver(MTCameraParamsImpl params, CameraSourceHelper nodesHub) {
            this.params = params;
            this.nodesHub = nodesHub;
        }

        @Override
        public void afterCameraStartPreview() {
            // Records the mode before a torch is switched off, so beforeCameraStartPreview can
            // turn it back on later.
            flashMode = params.getFlashMode();
            if ("torch".equals(params.getFlashMode())) {
                // Relies on onCameraOpenSuccess having set camera.
                BaseCamera.ParametersEditor editor = camera.getParametersEditor();
                // A null editor leaves the flash unchanged.
                if (editor != null) {
                    editor.setFlashMode("off").apply();
                }
            }
        }

        @Override
        public void onCameraOpenSuccess(MTCamera camera, CameraInfo info) {
            this.camera = camera;
            params.setCamera(camera);
            // pipeline is copied into params only at this point, so a later change to the field
            // does not reach params.
            params.setProcessPipeline(pipeline);
            if (nodesHub != null) {
                // Observers are checked in list order, and only HubNodesCameraStatusObserver
                // instances get the params, after camera and pipeline are already set in them.
                List<NodesObserver> list = nodesHub.nodesServer.getNodesObservers();
                int size = list.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        NodesObserver nodesObserver = list.get(i);
                        if (nodesObserver instanceof HubNodesCameraStatusObserver) {
                            //noinspection unchecked
                            ((HubNodesCameraStatusObserver) nodesObserver).onCameraParamsReady(params);
                        }
                    }
                }
            }
        }

        @Override
        public void beforeCameraStopPreview() {

        }

        @Override
        public void afterSwitchCamera() {
        }

        @Override
        public void onAspectRatioSwitchFinish(@NonNull AspectRatio ratio) {
        }

        @Override
        public void beforeAspectRatioChanged(
                @NonNull AspectRatio previous, @NonNull AspectRatio current) {
        }

        @Override
        public void onCameraError(String msg) {
            // The reference stays null until the next successful open sets it again.
            camera = null;
        }

        @Override
        public void onCameraClosed() {
            camera = null;
        }

        @Override
        public void onCameraRelease() {
            camera = null;
        }

        @Override
        public void onCameraDestroyed() {
        }

        @Override
        public void beforeCameraStartPreview() {
            // Restores only when a mode was captured at an earlier preview start and no flash mode
            // has been applied since the last stop. For example: torch is recorded, preview stops
            // (flashPending false), and the next start turns the torch back on.
            if (flashMode != null && !flashPending) {
                if ("torch".equals(flashMode)) {
                    BaseCamera.ParametersEditor editor = camera.getParametersEditor();
                    if (editor != null) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("CameraStatusManager", "before camera start preview, auto setFlashMode:" + flashMode);
                        }
                        // The recorded mode can only be torch here.
                        editor.setFlashMode(flashMode).apply();
                    }
                }
            }
        }

        @Override
        public void afterCameraStopPreview() {
            // Clearing here lets the next beforeCameraStartPreview restore the recorded torch.
            flashPending = false;
        }

        @Override
        public void onFlashModeApplied(String appliedFlashMode) {
            // Blocks the torch restore until afterCameraStopPreview clears the flag.
            flashPending = true;
        }

        @Override
        public void beforeTakePicture(@NonNull MTCamera camera) {
            // First capture step: tells each HubNodesJpegPictureObserver, in list order, that a
            // capture begins; other observer types are skipped.
            if (nodesHub != null) {
                List<NodesObserver> list = nodesHub.nodesServer.getNodesObservers();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        NodesObserver nodesObserver = list.get(i);
                        if (nodesObserver instanceof HubNodesJpegPictureObserver) {
                            //noinspection unchecked
                            ((HubNodesJpegPictureObserver) nodesObserver).onTakePictureStart();
                        }
                    }
                }
            }
        }

        @Override
        public void afterTakePicture(@NonNull MTCamera camera) {
            // Second capture step: tells the same observers that the picture is being encoded.
            if (nodesHub != null) {
                List<NodesObserver> list = nodesHub.nodesServer.getNodesObservers();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        NodesObserver nodesObserver = list.get(i);
                        if (nodesObserver instanceof HubNodesJpegPictureObserver) {
                            //noinspection unchecked
                            ((HubNodesJpegPictureObserver) nodesObserver).onTakePictureEncoding();
                        }
                    }
                }
            }
        }

        @Override
        public void onPictureStart() {

        }

        @Override
        public void onJpegPictureTaken(@NonNull MTCamera camera, PictureInfo info) {
            if (nodesHub != null) {
                if (info != null) {
                    // The facing flag and normalized orientation decide textureOrientation, which
                    // is stored on info before any observer sees it.
                    int textureOrientation = MTCameraOrientationUtil.computeOrientation("FRONT_FACING".equals(info.facing), MTCameraOrientationUtil.normalizeOrientation(info.orientation), false);
                    info.textureOrientation = textureOrientation;
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("CameraStatusManager", "onJpegPictureTaken texture orientation:" + info.textureOrientation);
                    }
                }

                // When the debug config asks for it, the decoded picture is saved under a name
                // holding a month-day-hour-minute-second stamp.
                if (GlobalResource.Companion.getInstance().getDebugConfig().isSavePictureEnabled()) {
                    MTDebugUtil.saveDebugImage(MTCameraUtils.decodePicture(info), "MTCameraSDK" + new SimpleDateFormat("MMddHHmmss").format(new Date()) + "picResult");
                }
                // Java assert statements are checked only when assertions are enabled for the
                // runtime.
                assert info.data != null : "Jpeg picture data must not be null on jpeg picture taken.";
                assert info.aspectRatio != null : "Jpeg picture ratio must not be null on jpeg picture taken.";
                assert info.cropRect != null : "Jpeg picture crop rect must not be null on jpeg picture taken.";
                // Every HubNodesJpegPictureObserver receives the same info instance, with
                // textureOrientation already set.
                List<NodesObserver> list = nodesHub.nodesServer.getNodesObservers();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        NodesObserver nodesObserver = list.get(i);
                        if (nodesObserver instanceof HubNodesJpegPictureObserver) {
                            //noinspection unchecked
                            ((HubNodesJpegPictureObserver) nodesObserver).onJpegPictureReceived(info);
                        }
                    }
                }
            }
        }

        @Override
        public void onJpegPictureFinished(@NonNull MTCamera camera) {
            // Last capture step: tells the picture observers that the picture is saved.
            if (nodesHub != null) {
                List<NodesObserver> list = nodesHub.nodesServer.getNodesObservers();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        NodesObserver nodesObserver = list.get(i);
                        if (nodesObserver instanceof HubNodesJpegPictureObserver) {
                            //noinspection unchecked
                            ((HubNodesJpegPictureObserver) nodesObserver).onTakePictureSaved();
                        }
                    }
                }
            }
        }

        @Override
        public void bindServer(NodesServer server) {

        }

    }

    /**
     * Remembers one scaled preview size so that later previews in a multi-video recording can be
     * scaled to match its width.
     */
    public static final class PreviewSizeStrategy {

        /**
         * Written only by the non-blur path of applyPreviewScale, so it holds the last size scaled
         * there.
         */
        public PreviewSize previewSize;

        public static void applyPreviewScale(
                PreviewSizeStrategy scaleStrategy, PreviewScaleCallback callback, PreviewSize size, float scale, boolean enableScaleBlur) {
            if (enableScaleBlur) {
                if (size != null && scaleStrategy.previewSize != null) {
                    // Scale that maps the new preview onto the remembered width, ignoring the
                    // passed scale. A remembered width of 1080 and a new width of 1440 give 1080 /
                    // 1440 = 0.75.
                    float newScale = scaleStrategy.previewSize.width * 1.0f / size.width;
                    callback.setDefaultPreviewSizeScaleValue(newScale);
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("CameraStatusManager", "[PreviewSizeStrategy]In a multi-video recording,set scale to " + newScale + ",mFirstLongVideoScaledPreviewSize:" + scaleStrategy.previewSize + ",previewSize:" + size + ",scale:" + scale);
                    }
                } else {
                    // Without a remembered size or a new size, the passed scale is used and
                    // nothing is remembered.
                    callback.setDefaultPreviewSizeScaleValue(scale);
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("CameraStatusManager", "[PreviewSizeStrategy]In a multi-video recording,some params error,mFirstLongVideoScaledPreviewSize:" + scaleStrategy.previewSize + ",previewSize:" + size + ",scale:" + scale);
                    }
                }
            } else {
                callback.setDefaultPreviewSizeScaleValue(scale);
                // Stores the scaled size, truncated to int: 1920x1080 at 0.5 becomes 960x540. size
                // must be non-null on this path.
                scaleStrategy.previewSize = new PreviewSize((int) (size.width * scale), (int) (size.height * scale));
            }
        }
    }

    /**
     * Once params reports an earlier open, id, facing, flash and zoom come from params. Sizes are
     * tried in order: override, project strategy, then the camera's own search.
     */
    public static final class ConfigStrategy extends CameraConfig {
        public final MTCameraParamsImpl params;
        public final MTMediaConfiguration mediaConfig;
        public final CommonConfiguration projectConfig;
        public final MTCameraConfiguration cameraConfig;
        /**
         * Lives as long as this strategy, so its remembered size carries across getPreviewSize
         * calls.
         */
        public final PreviewSizeStrategy scaleStrategy = new PreviewSizeStrategy();
        public final PreviewScaleCallback scaleCallback;

        /**
         * This constructor only accepts a Camera2Settings, which the casts in the size methods
         * rely on.
         */
        public final SizeStrategyHost sizeHost;
        public final MTCameraHubContext hubContext;
        /**
         * Second picture size, found with the non-high-resolution cap; getPreviewSize uses its
         * ratio to look for a preview that fits it too.
         */
        public PictureSize secondaryPictureSize;
        /**
         * Preview size from the latest getPreviewSize call, written in that method's finally
         * block.
         */
        public PreviewSize lastPreviewSize;
        /**
         * Passed to findBetterPreviewSize; setPreviewLevel forces it to 0 while PreviewSizeAdapter
         * is disabled.
         */
        public int previewLevel;
        /**
         * When false, getPreviewSize keeps its first candidate instead of searching for a better
         * one.
         */
        public boolean sizeAdaptEnabled = true;

        public ConfigStrategy(
                MTCameraParamsImpl params,
                MTMediaConfiguration configuration,
                PreviewScaleCallback scaleCallback,
                Camera2Settings sizeHost,
                MTCameraHubContext hubContext) {
            this.params = params;
            this.mediaConfig = configuration;
            // Both sub-configurations are read once here and kept as references.
            this.cameraConfig = mediaConfig.getCameraConfiguration();
            this.projectConfig = mediaConfig.getCommonConfiguration();
            this.sizeHost = sizeHost;
            this.scaleCallback = scaleCallback;
            this.hubContext = hubContext;
        }

        @Override
        public String resolveCameraId(@NonNull MTCameraExtensionDevice extensionDevice, boolean switchCamera) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("CameraStatusManager", "configDefaultCamera isSwitchCamera:" + switchCamera);
            }
            String cameraId;
            // A reopen without a switch reuses the last camera id. A switch always goes on to the
            // project strategy or the base class.
            if (!switchCamera && params.hasOpenAtLastOnce()) {
                cameraId = params.getCameraId();
                if (Logger.isDebugEnabled()) {
                    Logger.debug("CameraStatusManager", "configDefaultCamera for extensionType hasOpenAtLastOnce:" + cameraId);
                }
                return cameraId;
            }
            if (projectConfig != null && projectConfig.getSizeStrategy() != null) {
                // The project strategy's id is returned as is.
                cameraId = sizeStrategy().getDefaultCameraId(extensionDevice);
                if (Logger.isDebugEnabled()) {
                    Logger.debug("CameraStatusManager", "configDefaultCamera for extensionType:" + cameraId);
                }
                return cameraId;
            } else {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("CameraStatusManager", "configDefaultCamera for extensionType super:null");
                }
                cameraId = super.resolveCameraId(extensionDevice, switchCamera);
                return cameraId;
            }
        }

        @NonNull
        @Override
        public String getCameraFacing(boolean firstTime, boolean switchCamera) {
            String facing;
            // After an earlier open, the stored facing wins even when switchCamera is true;
            // firstTime does not affect the result.
            if (params.hasOpenAtLastOnce()) {
                facing = params.getFacing();
                if (Logger.isDebugEnabled()) {
                    Logger.debug("CameraStatusManager", "configDefaultCamera hasOpenAtLastOnce facing:" + facing);
                }
                return facing;
            }
            facing = cameraConfig.isFrontFacing() ? "FRONT_FACING" : "BACK_FACING";
            if (Logger.isDebugEnabled()) {
                Logger.debug("CameraStatusManager", "configDefaultCamera  facing:" + facing);
            }
            return facing;
        }

        @Override
        public boolean resolveFlashEnabled(String flashMode, boolean flashEnabled) {
            // After an earlier open, the stored flag wins over both arguments.
            if (params.hasOpenAtLastOnce()) {
                return params.isFlashEnabled();
            }
            return super.resolveFlashEnabled(flashMode, flashEnabled);
        }

        @Nullable
        @Override
        public String resolveFacingKey(@NonNull CameraInfo info) {
            return cameraConfig.getFacingKey();
        }

        @NonNull
        @Override
        public String resolveOrientationKey(@NonNull CameraInfo info) {
            return cameraConfig.getOrientationKey();
        }

        @Override
        public PictureSize getPictureSize(@NonNull CameraInfo info) {
            // A project override picture size is returned at once, skipping the statistics below.
            PictureSize size = projectConfig != null && sizeOverride() != null ? sizeOverride().getPictureSize() : null;
            if (size != null) {
                return size;
            }

            // Statistics tag, comma separated: the debug statistics tag, the force flag, the
            // config tag, whether the project strategy was asked (inapp or notin), and whether it
            // gave a size. For example: T,false,C,inapp,notnull.
            StringBuilder sb = new StringBuilder();
            GlobalResource.Companion companion = GlobalResource.Companion;
            sb.append(companion.getInstance().getDebugConfig().getStatisticsTag());
            sb.append(",");
            sb.append(hubContext.isForceCameraSdkSize());
            sb.append(",");
            sb.append(mediaConfig.getConfigTag());
            sb.append(",");

            // The project strategy is not asked when the hub forces SDK sizes.
            if (projectConfig != null && projectConfig.getSizeStrategy() != null && !hubContext.isForceCameraSdkSize()) {
                size = sizeStrategy().getPictureSize(info);
                sb.append("inapp");
                if (Logger.isInfoEnabled()) {
                    Logger.info("CameraStatusManager", "[PreviewSizeStrategy]get picture size use project strategy,picture:" + size);
                }
            } else {
                sb.append("notin");
            }

            sb.append(",");
            // A project size is used as is, and both statistics objects mark it as not from the
            // SDK.
            if (size != null) {
                sb.append("notnull");
                EventsStatisticsManager.getInstance().getCameraStatistics().setUseSdkPictureSize(false);
                EventsStatisticsManager.getInstance().getRenderStatistics().setUseSdkPictureSize(false);
                EventsStatisticsManager.getInstance().getCameraStatistics().setPictureSizeInfo(sb.toString());
                EventsStatisticsManager.getInstance().getRenderStatistics().setPictureSizeInfo(sb.toString());
                return size;
            }
            sb.append("null");
            sb.append(",");
            sb.append("finalCamera");

            // Prefers the preview aspect ratio. Only 16:9 and full screen target 16/9; every other
            // ratio targets 4/3.
            final AspectRatio ratio = info.getPreviewAspectRatio() != null ? info.getPreviewAspectRatio() : info.getAspectRatio();
            boolean is16And9 = ratio == AspectRatioGroup.RATIO_16_9 || ratio == AspectRatioGroup.FULL_SCREEN;
            float deviceRatio = is16And9 ? 16.0f / 9.0f : 4.0f / 3.0f;

            // A 16:9 picture is kept only if the camera has a matching preview: the best preview
            // under the fallback cap is checked, and a ratio off by more than 0.05 drops back to
            // 4/3. For example, 1440x1080 is 1.333, which is 0.444 off, so 4/3 is used. 1920x1080
            // keeps 16/9, and so does finding no preview.
            if (is16And9) {
                List<PreviewSize> pictureSizes = info.getSupportedPreviewSizes();
                int maxSize = ((Camera2Settings) sizeHost).getMaxPreviewSize(true);
                if (Logger.isDebugEnabled()) {
                    Logger.debug("CameraStatusManager", "[PreviewSizeStrategy]getPreviewSize camera2MaxSize:" + maxSize);
                }
                Size previewSize = DefaultCameraSizeUtil.findPreviewSize(pictureSizes, deviceRatio, maxSize, true, true);
                if (previewSize != null && Math.abs(deviceRatio - previewSize.width * 1.0f / previewSize.height) > 0.05f) {
                    deviceRatio = 4.0f / 3.0f;
                }
            }

            // The picture cap depends on the high-resolution device setting.
            int maxDeviceSize = DeviceInfoSizeUtil.getMaxPictureSize(companion.getInstance().getDeviceConfig().isHighResolutionEnabled());
            size = DefaultCameraSizeUtil.findPictureSize(info.getSupportedPictureSizes(), deviceRatio, maxDeviceSize);
            // Reset on each pass through the camera search, so a secondary size from an earlier
            // call does not linger.
            secondaryPictureSize = null;
            if (companion.getInstance().getDeviceConfig().isHighResolutionEnabled()) {
                int deviceLevel = LabDeviceLevelUtil.getDeviceLevel();
                // Only device levels 2, 3 and 4 look for a secondary size, found with the normal
                // cap and kept only when it differs from the main size.
                if (deviceLevel == 2 || deviceLevel == 3 || deviceLevel == 4) {
                    int secondaryMaxSize = DeviceInfoSizeUtil.getMaxPictureSize(false);
                    // This local shadows the field, which is written explicitly below.
                    PictureSize secondaryPictureSize = DefaultCameraSizeUtil.findPictureSize(info.getSupportedPictureSizes(), deviceRatio, secondaryMaxSize);
                    if (secondaryPictureSize != null && !secondaryPictureSize.equals(size)) {
                        this.secondaryPictureSize = secondaryPictureSize;
                    }
                }
            }
            if (Logger.isInfoEnabled()) {
                Logger.info("CameraStatusManager", "[PreviewSizeStrategy]get picture size use camera sdk strategy,ratio:" + ratio.toString() + ",picture:" + size + ",maxSize:" + maxDeviceSize);
            }
            // When no supported size matches, 640x480 is used, although the log above still shows
            // null.
            if (size == null) {
                size = new PictureSize(640, 480);
            }
            // Camera-search results are marked as SDK sizes in both statistics objects.
            EventsStatisticsManager.getInstance().getCameraStatistics().setUseSdkPictureSize(true);
            EventsStatisticsManager.getInstance().getRenderStatistics().setUseSdkPictureSize(true);
            EventsStatisticsManager.getInstance().getCameraStatistics().setPictureSizeInfo(sb.toString());
            EventsStatisticsManager.getInstance().getRenderStatistics().setPictureSizeInfo(sb.toString());

            return size;
        }

        @Override
        public PreviewParams configPreviewParams(@NonNull PreviewParams previewParams, boolean check4_3) {
            // On a reopen, a call with check4_3 keeps the given params unchanged.
            if (params.hasOpenAtLastOnce() && check4_3) {
                return previewParams;
            }

            // This local shadows the params field; from here on it holds the project strategy's
            // answer.
            PreviewParams params = null;
            if (projectConfig != null && projectConfig.getSizeStrategy() != null) {
                // The request's ratio is preferred, else the configured one.
                AspectRatio aspectRatio = previewParams.aspectRatio;
                if (aspectRatio == null) {
                    aspectRatio = cameraConfig.getAspectRatio();
                }
                PreviewParams strategyParams = sizeStrategy().getPreviewParams(aspectRatio);
                if (strategyParams != null) {
                    params = strategyParams;
                }
            }

            if (params != null) {
                return params;
            }
            // Falls back to the default aspect ratio whenever the project strategy is absent or
            // returns null.
            return new PreviewParams(AspectRatioGroup.DEFAULT);
        }

        @Override
        public PreviewSize getPreviewSize(@NonNull CameraInfo info, @Nullable PictureSize pictureSize) {
            // An override preview size is returned without adapting or statistics, but it is still
            // recorded in lastPreviewSize.
            PreviewSize projectPreviewSize = projectConfig != null && sizeOverride() != null ? sizeOverride().getPreviewSize() : null;
            if (projectPreviewSize != null) {
                lastPreviewSize = projectPreviewSize;
                return projectPreviewSize;
            }
            PreviewSize previewSize = null;
            PreviewSize returnPreviewSize = null;
            try {
                StringBuilder sb = new StringBuilder();
                GlobalResource.Companion companion = GlobalResource.Companion;
                sb.append(companion.getInstance().getDebugConfig().getStatisticsTag());
                sb.append(",");
                sb.append(hubContext.isForceCameraSdkSize());
                sb.append(",");
                sb.append(mediaConfig.getConfigTag());
                sb.append(",");

                // The project strategy is asked even when SDK sizes are forced, but in that case
                // its answer is dropped below.
                if (projectConfig != null && projectConfig.getSizeStrategy() != null) {
                    sb.append("inapp");
                    previewSize = sizeStrategy().getPreviewSize(info, pictureSize);
                } else {
                    sb.append("notin");
                }
                sb.append(",");
                if (previewSize != null && !hubContext.isForceCameraSdkSize()) {
                    sb.append("notnull");
                    EventsStatisticsManager.getInstance().getCameraStatistics().setPreviewSizeInfo(sb.toString());
                    EventsStatisticsManager.getInstance().getRenderStatistics().setPreviewSizeInfo(sb.toString());

                    // Only an accepted project size goes through PreviewSizeAdapter, and the
                    // adapted size is what gets returned and recorded.
                    previewSize = PreviewSizeAdapter.adaptPreviewSize(previewSize);

                    if (Logger.isInfoEnabled()) {
                        Logger.info("CameraStatusManager", "[PreviewSizeStrategy]get preview size use project strategy,preview:" + previewSize + ",picture:" + pictureSize);
                    }
                    return previewSize;
                }
                sb.append("null");
                sb.append(",");
                sb.append("finalCamera");

                // Without a picture size to match, 640x480 is returned and no preview statistics
                // are written.
                if (pictureSize == null) {
                    return new PreviewSize(640, 480);
                }

                float pictureFloatRatio = pictureSize.width * 1.0f / pictureSize.height;
                // A picture ratio within 0.1 of 16/9 snaps to exactly 16/9. For example, 4080x2400
                // is 1.7, which is 0.078 off, so the target becomes 1.778 and differs from the
                // picture ratio. 4000x3000 stays 1.333.
                final float deviceFloatRatio = Math.abs(pictureFloatRatio - 16f / 9f) <= 0.1 ? 16f / 9f : pictureFloatRatio;

                float secondFloatRatio = 0;
                // Zero means there is no secondary ratio to fit.
                if (companion.getInstance().getDeviceConfig().isHighResolutionEnabled() && secondaryPictureSize != null) {
                    secondFloatRatio = secondaryPictureSize.width * 1.0f / secondaryPictureSize.height;
                }

                if (Logger.isDebugEnabled()) {
                    Logger.debug("CameraStatusManager", "[PreviewSizeStrategy]getCamera2MaxPreviewSize start");
                }

                // The adapted list feeds both the first search and findBetterPreviewSize; the
                // special search below uses the unadapted list.
                List<PreviewSize> previewSizes = PreviewSizeAdapter.adaptPreviewSizes(info.getSupportedPreviewSizes());
                int maxSize = ((Camera2Settings) sizeHost).getMaxPreviewSize(false);
                if (Logger.isDebugEnabled()) {
                    Logger.debug("CameraStatusManager", "[PreviewSizeStrategy]getPreviewSize camera2MaxSize:" + maxSize);
                }
                previewSize = DefaultCameraSizeUtil.findPreviewSize(previewSizes, deviceFloatRatio, maxSize, false, false);

                // A second search runs only when the target ratio differs from the picture's own
                // ratio or from the secondary ratio, and only in Camera2Settings mode 2.
                if (pictureFloatRatio != deviceFloatRatio || (secondFloatRatio != 0 && secondFloatRatio != deviceFloatRatio)) {
                    int allowRatioDiff = 0;
                    if (sizeHost instanceof Camera2Settings) {
                        Camera2Settings camera2Settings = (Camera2Settings) sizeHost;
                        if (camera2Settings.mode == 2) {
                            final float diffRatio;
                            boolean isFallBack;
                            // With a differing secondary ratio, the search targets that ratio
                            // under the fallback cap, and any larger area wins because
                            // allowRatioDiff stays 0.
                            if (secondFloatRatio != 0 && secondFloatRatio != deviceFloatRatio) {
                                diffRatio = secondFloatRatio;
                                isFallBack = true;
                            } else {
                                // without a secondary picture size the larger size must win by a clear area margin
                                allowRatioDiff = 2000000;
                                diffRatio = pictureFloatRatio;
                                isFallBack = false;
                            }
                            List<PreviewSize> fitPreviewSizes = info.getSupportedPreviewSizes();
                            int previewMaxSize = ((Camera2Settings) sizeHost).getMaxPreviewSize(isFallBack);
                            if (Logger.isDebugEnabled()) {
                                Logger.debug("CameraStatusManager", "[PreviewSizeStrategy]getPreviewSize camera2MaxSize:" + previewMaxSize);
                            }
                            PreviewSize adaptPreviewSize = DefaultCameraSizeUtil.findPreviewSize(fitPreviewSizes, diffRatio, previewMaxSize, isFallBack, isFallBack);
                            // Replacement needs more than allowRatioDiff extra pixels. For
                            // example, 1920x1080 (2,073,600) against 2560x1440 (3,686,400) gains
                            // 1,612,800, which is below 2,000,000, so without a secondary ratio
                            // the first size stays. A null first size is always replaced.
                            if (adaptPreviewSize != null && (previewSize == null || adaptPreviewSize.width * adaptPreviewSize.height - previewSize.width * previewSize.height > allowRatioDiff)) {
                                previewSize = adaptPreviewSize;
                                if (Logger.isDebugEnabled()) {
                                    Logger.debug("CameraStatusManager", "[PreviewSizeStrategy]special adapt size:" + previewSize);
                                }
                            }
                        }
                    }
                }

                PreviewSize newPreviewSize = null;
                String sizeMode = "normal";
                // Always true for a strategy built by this constructor, so the better-size search
                // and scale use the settings' size mode.
                if (sizeHost instanceof Camera2Settings) {
                    Camera2Settings camera2Settings = (Camera2Settings) sizeHost;
                    sizeMode = camera2Settings.sizeMode;
                    int previewMaxSize = camera2Settings.getMaxPreviewSize(true);
                    // With adaptation off, or on one device model excluded by Build.MODEL, the
                    // candidate is kept as it is.
                    if (sizeAdaptEnabled && !"PFJM10".equals(Build.MODEL)) {
                        newPreviewSize = DefaultCameraSizeUtil.findBetterPreviewSize(previewSizes, previewSize, deviceFloatRatio, previewMaxSize, previewLevel);
                    } else {
                        newPreviewSize = previewSize;
                    }
                    // Better means strictly wider or taller than the candidate; both sizes must be
                    // non-null here.
                    boolean better = newPreviewSize.width > previewSize.width || newPreviewSize.height > previewSize.height;
                    ((Camera2Settings) sizeHost).sizeListener.setPreviewSizeBetter(better);
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("CameraStatusManager", "[PreviewSizeStrategy]isPreviewSizeBetterThanOlder:" + better + ",oldPreviewSize:" + previewSize + ",newPreviewSize:" + newPreviewSize);
                    }
                }

                if (newPreviewSize == null) {
                    newPreviewSize = previewSize;
                }
                // Marks that a final choice exists, so the finally block records it rather than
                // the earlier candidate.
                returnPreviewSize = newPreviewSize;

                // The scale depends on the picture size, the chosen preview and the settings' size
                // mode.
                float scale = ((Camera2Settings) sizeHost).calculateScale(pictureSize, newPreviewSize, sizeMode);
                if (Logger.isInfoEnabled()) {
                    Logger.info("CameraStatusManager", "[PreviewSizeStrategy]get preview size use camera sdk strategy,preview:" + newPreviewSize + ",scale:" + scale + ",picture:" + pictureSize);
                }
                // Only a project strategy can turn on the multi-video path that rescales to the
                // remembered width.
                if (projectConfig != null && projectConfig.getSizeStrategy() != null) {
                    PreviewSizeStrategy.applyPreviewScale(scaleStrategy, scaleCallback, newPreviewSize, scale, sizeStrategy().isMultiVideoScaleEnabled());
                } else {
                    PreviewSizeStrategy.applyPreviewScale(scaleStrategy, scaleCallback, newPreviewSize, scale, false);
                }
                // The statistics tag here ends in null,finalCamera, marking the camera's own
                // search.
                EventsStatisticsManager.getInstance().getCameraStatistics().setPreviewSizeInfo(sb.toString());
                EventsStatisticsManager.getInstance().getRenderStatistics().setPreviewSizeInfo(sb.toString());

                return newPreviewSize;
            } finally {
                // keep the final choice if one was made, else the size reached so far
                lastPreviewSize = returnPreviewSize != null ? returnPreviewSize : previewSize;
            }
        }

        @Override
        public float getZoom() {
            // After an earlier open, the zoom comes from params, else from the config's default
            // scale.
            if (params.hasOpenAtLastOnce()) {
                return params.getDefaultScale();
            }
            return cameraConfig.getDefaultScale();
        }

        @Override
        public Boolean resolveZoomSupport() {
            return cameraConfig.isZoomSupported();
        }

        /**
         * Every shown call checks projectConfig for null before calling this.
         */
        private SizeStrategy sizeStrategy() {
            return projectConfig.getSizeStrategy();
        }

        private SizeOverride sizeOverride() {
            return projectConfig.getSizeOverride();
        }

        public void setPreviewLevel(int previewLevel) {
            // While PreviewSizeAdapter is disabled, the level is stored as 0 whatever is passed.
            this.previewLevel = !PreviewSizeAdapter.isEnabled() ? 0 : previewLevel;
        }

        public void setSizeAdaptEnabled(boolean sizeAdaptEnabled) {
            this.sizeAdaptEnabled = sizeAdaptEnabled;
        }

    }

    /**
     * Receives the preview scale chosen by each camera-search pass of getPreviewSize.
     */
    public interface PreviewScaleCallback {
        void setDefaultPreviewSizeScaleValue(float scale);
    }

    /**
     * The project's own size choices (CommonConfiguration.setSizeStrategy): a null answer leaves
     * the choice to the camera's strategy.
     */
    public interface SizeStrategy {
        /**
         * Asked only when the camera has not opened before or is switching.
         */
        String getDefaultCameraId(@Nullable MTCameraExtensionDevice extensionDevice);

        /**
         * Not asked when the hub forces SDK sizes.
         */
        PictureSize getPictureSize(@NonNull CameraInfo info);

        /**
         * Receives the request's ratio, or the configured one when the request has none.
         */
        PreviewParams getPreviewParams(AspectRatio aspectRatio);

        /**
         * Asked even when SDK sizes are forced, though its answer is then discarded; an accepted
         * size still passes through PreviewSizeAdapter.
         */
        PreviewSize getPreviewSize(@NonNull CameraInfo info, @Nullable PictureSize pictureSize);

        /**
         * True selects the path of applyPreviewScale that rescales to the remembered width.
         */
        boolean isMultiVideoScaleEnabled();
    }

    /**
     * Sizes the project fixes (CommonConfiguration.setSizeOverride): a set size is used as it is.
     */
    public static class SizeOverride {
        /**
         * A non-null value makes getPictureSize return at once.
         */
        private final PictureSize pictureSize;
        /**
         * A non-null value makes getPreviewSize return at once and become lastPreviewSize.
         */
        private final PreviewSize previewSize;

        public SizeOverride(@Nullable PictureSize pictureSize, @Nullable PreviewSize previewSize) {
            this.pictureSize = pictureSize;
            this.previewSize = previewSize;
        }

        public PictureSize getPictureSize() {
            return pictureSize;
        }

        public PreviewSize getPreviewSize() {
            return previewSize;
        }
    }

}
