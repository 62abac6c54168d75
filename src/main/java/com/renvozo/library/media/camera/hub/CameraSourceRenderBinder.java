/*
 * Keeps the CameraEnvironmentProvider's facing, camera orientation, exif orientation and display
 * rect current from camera events, and creates the CameraInputEngine for the pipeline.
 * onCameraOpenSuccess stores the camera info that beforeCameraStartPreview reads later, so an open
 * must come before each preview start. CameraPreviewBinder overrides the two non-final callbacks
 * and calls super first.
 */
package com.renvozo.library.media.camera.hub;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesLifecycleObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.RenderDataExifUtil;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraEnvironmentProvider;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSourceRenderBinder;

/**
 * Binds the camera to the render pipeline: keeps the camera environment data up to date and hands the
 * preview surface texture to the camera on its own thread.
 */
public abstract class CameraSourceRenderBinder
        extends AbsBaseSourceRenderBinder<CameraInputEngine>
        implements NodesCameraStatusObserver,
        NodesDisplayRectObserver,
        NodesLifecycleObserver {

    /**
     * Holds facing, orientation, exif and display data; the subclass passes its stream id to the
     * pipeline.
     */
    public final CameraEnvironmentProvider environmentProvider = new CameraEnvironmentProvider();
    /**
     * Set and cleared by the subclass's surface callback; a non-null value means a texture is
     * waiting to be handed to the camera.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * Assigned from outside this class, for example by CameraInputSource during setup, and read by
     * the surface runnables when they run.
     */
    public MTCamera camera;

    /**
     * Null until the first onCameraOpenSuccess.
     */
    public CameraInfo cameraInfo;

    @Override
    public final void onCreateEngine() {
        // The engine context's provider must be an EglEngineProviderInternal, or the cast throws ClassCastException.
        CameraInputEngine inputEngine = new CameraInputEngine((EglEngineProviderInternal) getEngineContext().getEglEngineProvider(), 2);
        setEngine(inputEngine);
    }

    @Override
    public final void onValidRectChange(RectF rectF,
                         boolean newDisplayRectRatioChanged,
                         Rect previewCropRectInPreviewSize,
                         boolean newCropRectChanged,
                         Rect maskRect) {
        // Only the display rect is kept; the crop, mask and change flags are ignored.
        environmentProvider.setDisplayRect(rectF);
    }

    @Override
    public void beforeCameraStartPreview() {
        pipeline.updateProcessOrientation();
        // Requires onCameraOpenSuccess to have run first, because cameraInfo stays null until then.
        environmentProvider.setCameraOrientation(cameraInfo.getOrientation());
        // Exif orientation depends on whether facing equals BACK_FACING and on the camera
        // orientation just set; update then publishes the new values.
        int exifOrientation = RenderDataExifUtil.getExifOrientation("BACK_FACING".equals(environmentProvider.getFacing()), environmentProvider.getCameraOrientation());
        environmentProvider.setExifData(exifOrientation);
        environmentProvider.update();
    }

    @Override
    public void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        // Every facing update is followed by an exif recompute; beforeCameraStartPreview does the same.
        environmentProvider.setFacing(cameraInfo.getFacing());
        // The camera orientation used here is whatever beforeCameraStartPreview last stored, not a
        // value taken from this open.
        int exifOrientation = RenderDataExifUtil.getExifOrientation("BACK_FACING".equals(environmentProvider.getFacing()), environmentProvider.getCameraOrientation());
        environmentProvider.setExifData(exifOrientation);
        // Covers a texture created before the camera opened: it is handed over now, inline when
        // already on the camera thread, otherwise posted to the camera handler.
        if (surfaceTexture != null) {
            // Hand the surface texture to the camera on the camera thread
            SurfaceCreatedRunnable runnable = new SurfaceCreatedRunnable(this);
            MTCamera currentCamera = this.camera;
            String message;
            if (currentCamera == null) {
                if (!Logger.isEnabled()) {
                    return;
                }
                message = "runOnCameraThread camera is null!!";
            } else {
                Handler handler = currentCamera.getCameraHandler();
                if (handler != null) {
                    if (Looper.myLooper() == handler.getLooper()) {
                        runnable.run();
                        return;
                    }
                    handler.post(runnable);
                    return;
                }
                if (!Logger.isEnabled()) {
                    return;
                }
                message = "runOnCameraThread cameraHandler is null!!";
            }
            Logger.debug("CameraSourceRenderBinder", message);
        }
    }

    @Override
    public final void onCameraStatusChanged() {

    }

    @Override
    public final void onCameraClosed() {

    }

    @Override
    public final void beforeCameraStopPreview() {

    }

    @Override
    public final void afterCameraStopPreview() {

    }

    @Override
    public final void onCameraError(String errorCode) {

    }

    @Override
    public final void onAspectRatioSwitchFinish(@NonNull AspectRatio aspectRatio) {

    }

    @Override
    public final void onFlashModeApplied(String errorCode) {

    }

    @Override
    public final void onFirstFrameAvailable() {

    }

    @Override
    public final void onPrepareSwitchCamera() {

    }
}
