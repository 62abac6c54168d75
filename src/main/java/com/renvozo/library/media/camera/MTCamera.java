package com.renvozo.library.media.camera;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;

import com.renvozo.library.media.camera.basecamera.BaseCamera;
import com.renvozo.library.media.camera.basecamera.BaseCameraImpl;
import com.renvozo.library.media.camera.basecamera.StateCamera;
import com.renvozo.library.media.camera.basecamera.v2.BaseCameraImpl2;
import com.renvozo.library.media.camera.common.CameraConfig;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.strategy.MTCameraCoreStrategyAdapter;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesStatisticsNodes;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

/**
 * The camera as the hub and the app see it: lifecycle, open state, preview and the parameters
 * editor of the device under it.
 */
public abstract class MTCamera {

    /**
     * Who asked for a focus run: a touch, the face tracker, or the camera itself.
     */
    @IntDef({FocusOptType.TOUCH, FocusOptType.FACE, FocusOptType.AUTO, FocusOptType.SHAKEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FocusOptType {
        int TOUCH = 1;
        int SHAKEN = 2;
        int AUTO = 3;
        int FACE = 4;
    }

    /**
     * The aspect ratios a full-screen preview may be matched against, in order of preference.
     */
    public static final AspectRatio[] ASPECT_RATIOS = {
            AspectRatioGroup.RATIO_16_9, AspectRatioGroup.RATIO_4_3, AspectRatioGroup.RATIO_1_1
    };

    private static final List<String> FOCUS_MODES = Arrays.asList("auto", "continuous-picture",
            "continuous-video", "edof", "fixed", "infinity", "macro", "off");
    private static final List<String> FLASH_MODES = Arrays.asList("off", "auto", "on", "red-eye", "torch");

    /**
     * The library's name of a platform focus mode, or null for a mode it does not use.
     */
    @Nullable
    public static String toFocusMode(String mode) {
        return FOCUS_MODES.contains(mode) ? mode : null;
    }

    /**
     * The library's name of a platform flash mode, or null for a mode it does not use.
     */
    @Nullable
    public static String toFlashMode(String mode) {
        return FLASH_MODES.contains(mode) ? mode : null;
    }

    public abstract boolean isCamera2();

    public abstract boolean isCameraOpened();

    /** Whether the camera hands out a sync object with each frame that a recorder may wait on. */
    public boolean isFrameSyncSupported() {
        return false;
    }

    public abstract boolean isFrontCameraOpened();

    public abstract boolean isPreviewing();

    public abstract boolean isCameraProcessing();

    @Nullable
    public abstract CameraInfo getCameraInfo();

    public abstract BaseCamera.ParametersEditor getParametersEditor();

    public abstract Camera.Parameters getCameraParameters();

    public abstract Handler getCameraHandler();

    public abstract void runOnCameraThread(Runnable task);

    // Lifecycle of the container the camera lives in.
    public abstract void onCreate(@Nullable Bundle savedInstanceState);

    public abstract void onViewCreated(View view, @Nullable Bundle bundle);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onSaveInstanceState(@NonNull Bundle outState);

    public abstract void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    // Preview and device control.
    public abstract void restartPreview();

    public abstract void reopenCamera();

    public abstract void prepareOpenCamera();

    public abstract void forceStartPreview();

    public abstract void forceStopPreview();

    public abstract boolean switchCamera();

    public abstract boolean setExposure(int exposure);

    public abstract boolean setFocusMode(String focusMode);

    public abstract boolean setZoom(float zoom);

    public abstract void setFocusArea(int x, int y, Rect displayRect, int areaWidth, int areaHeight, boolean onlyZoom);

    public abstract void triggerTouchFocus(int displayPointX, int displayPointY, Rect displayBounds, int previewWidth,
                                           int previewHeight, boolean isMirror, boolean swapXY, @FocusOptType int focusOptType);

    public abstract void setMeteringEnabled(boolean enable);

    /**
     * Meters (and focuses) on a face at (x, y) of the display rect over width x height, or on the
     * whole frame when fullFrame.
     */
    public abstract void focusOnFace(int x, int y, Rect displayRect, int width, int height, boolean fullFrame);

    /**
     * Locks or unlocks the device's auto exposure; the nodes hear the new state.
     */
    public abstract void setAutoExposureLock(boolean lock);

    public abstract void setFocusEnabled(boolean enable);

    public abstract void onFocusOptTypeChanged(@FocusOptType int focusOptType);

    public abstract void onAutoFocusFinished(boolean success);

    public abstract void setSurfaceRedraw(boolean isSurfaceRedraw);

    public abstract void openPreviewFrameCallback();

    public abstract void closePreviewFrameCallback();

    public abstract void dispatchFirstFrameCallback();

    public abstract void refreshPreviewLayout(boolean forceUpdate);

    public abstract void onSensorValueChanged(int sensorValue);

    // Surfaces and layout.
    public abstract void onSurfaceChanged(SurfaceTexture surface);

    public abstract void onSurfaceChanged(SurfaceHolder surface);

    public abstract void onSurfaceDestroyed(SurfaceTexture surface);

    public abstract void onSurfaceDestroyed(SurfaceHolder surface);

    public abstract void setCameraLayout(MTCameraLayout cameraLayout);

    public abstract void onCameraLayoutChanged(MTCameraLayout cameraLayout, Rect rect, Rect containerRect);

    public abstract void onViewAreaChanged(RectF previewRect, boolean previewMirror, Rect correctViewRect,
                                           boolean isSurfaceRedraw, Rect oriRatioPreviewRect);

    public abstract void onPreviewRectChanged(RectF rect, Rect roundingTo, AspectRatio ratio);

    public abstract void afterCameraStartPreview(BaseCamera camera);

    /** Drops the preview-frame callback once it is no longer needed (the render path shows the frames). */
    public abstract void disableOnPreviewFrameIfPossible();

    /** Whether the camera's own first preview frame raises the first-frame event. */
    public abstract void setFirstFrameEventEnabled(boolean enabled);

    /** Whether the render pipeline can center-fit the preview (the hub's camera binder tells it). */
    public abstract void setSupportCenterFit(boolean supportCenterFit);

    public abstract void releaseCamera();

    /**
     * What a camera is made from: its container, the hub's node server and its settings.
     */
    public static class Builder {
        public MTCameraContainer container;
        public NodesServer nodesServer;
        public CameraConfig cameraConfig;
        public MTCameraCoreStrategyAdapter strategyAdapter;
        @XmlRes
        public int securityProgramsResId;
        public boolean highlightScreen;
        public boolean autoStartOpen = true;
        public boolean flipEnabled;
        public boolean zoomEnabled = true;
        public boolean cameraV2;
        public StateCamera stateCamera;

        public Builder(Object container) {
            this.container = container instanceof MTCameraContainer ? (MTCameraContainer) container
                    : new MTCameraContainer(container);
        }

        public Builder setNodesServer(NodesServer nodesServer) {
            this.nodesServer = nodesServer;
            return this;
        }

        public Builder setCameraConfig(CameraConfig cameraConfig) {
            this.cameraConfig = cameraConfig;
            return this;
        }

        public Builder setStrategyAdapter(MTCameraCoreStrategyAdapter strategyAdapter) {
            this.strategyAdapter = strategyAdapter;
            return this;
        }

        public Builder setSecurityProgramsResId(@XmlRes int resId) {
            this.securityProgramsResId = resId;
            return this;
        }

        public Builder setHighlightScreen(boolean highlightScreen) {
            this.highlightScreen = highlightScreen;
            return this;
        }

        public Builder setAutoStartOpen(boolean autoStartOpen) {
            this.autoStartOpen = autoStartOpen;
            return this;
        }

        public Builder setFlipEnabled(boolean flipEnabled) {
            this.flipEnabled = flipEnabled;
            return this;
        }

        public Builder setZoomEnabled(boolean zoomEnabled) {
            this.zoomEnabled = zoomEnabled;
            return this;
        }

        public Builder setCameraV2(boolean cameraV2) {
            this.cameraV2 = cameraV2;
            return this;
        }

        /**
         * The camera that dispatches its events to the hub's nodes: over the Camera2 core when asked
         * for and the device has Camera2, else over Camera1.
         */
        public MTCamera build() {
            long buildTime = SystemClock.elapsedRealtime();
            if (cameraConfig == null) {
                cameraConfig = new CameraConfig();
            }
            if (strategyAdapter == null) {
                strategyAdapter = new MTCameraCoreStrategyAdapter();
            }
            if (nodesServer == null) {
                nodesServer = new NodesServer.Builder().build(0, "@MTCamera");
            }
            if (stateCamera == null) {
                BaseCamera baseCamera;
                if (cameraV2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && container.getContext() != null) {
                    baseCamera = new BaseCameraImpl2(String.valueOf(nodesServer.getInstanceId()), container.getContext());
                } else {
                    baseCamera = new BaseCameraImpl(String.valueOf(nodesServer.getInstanceId()), container.getContext());
                }
                stateCamera = new StateCamera(baseCamera);
            }
            MTCamera camera = new NodesDispatchCamera(stateCamera, this);
            for (NodesObserver observer : nodesServer.getNodesObservers()) {
                if (observer instanceof InternalNodesStatisticsNodes) {
                    ((InternalNodesStatisticsNodes) observer).afterCameraBuild(camera, buildTime);
                }
            }
            return camera;
        }
    }
}
