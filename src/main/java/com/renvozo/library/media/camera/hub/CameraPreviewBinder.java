/*
 * Concrete preview binder for the camera source. It tracks the camera it serves, and resumes and
 * pauses engine input around preview. Before each preview start and after a camera switch it
 * updates the pipeline's sizes, scale and stream id. Camera release is coordinated with camera
 * open through lock and mPendingRelease. A SurfaceTextureCallback, added to the engine when the
 * container view is created and removed on destroy, sends surface texture creation and destruction
 * to the camera's handler thread, running inline when already on that thread.
 */
package com.renvozo.library.media.camera.hub;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesSizeChangedObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesUiStatusObserver;
import com.renvozo.library.media.camera.strategy.util.MTStrategyLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.UIThreadUtil;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine;
import com.renvozo.library.media.renderarch.arch.strategy.MTCameraRenderStrategyAdapter;

public final class CameraPreviewBinder extends CameraSourceRenderBinder
        implements InternalNodesUiStatusObserver,
        InternalNodesSizeChangedObserver {

    /**
     * Held while release reads camera and while onCameraOpenSuccess reads mPendingRelease, so
     * those two checks do not interleave.
     */
    public final Object lock = new Object();
    /**
     * A single listener instance is kept so the same object can be added in onInternalViewCreated
     * and removed in onInternalDestroy.
     */
    public final SurfaceTextureCallback surfaceTextureCallback = new SurfaceTextureCallback();
    public final MTCameraRenderStrategyAdapter strategyAdapter;

    /**
     * Set when release is requested before any camera is known. onCameraOpenSuccess acts on it;
     * only onInternalResume clears it.
     */
    public volatile boolean mPendingRelease;

    public CameraPreviewBinder(MTCameraRenderStrategyAdapter strategyAdapter) {
        this.strategyAdapter = strategyAdapter;
    }

    /**
     * Resumes the engine input that pauseCameraInput stops.
     */
    @Override
    public final void afterCameraStartPreview() {
        getEngine().resumeInput();
    }

    public final void pauseCameraInput() {
        getEngine().pauseInput();
    }

    /**
     * A non-null reporting camera becomes the current camera. Once a first frame has rendered, the
     * preview-frame callback is dropped, and center-fit is refreshed from whether detection is
     * enabled. A null camera changes nothing. The pipeline must be bound by this point.
     */
    @Override
    public final void onPreviewCostReported(MTCamera camera, long previewCost) {
        if (camera != null) {
            this.camera = camera;
        }
        if (camera == null) {
            return;
        }
        if (isFirstFrameRendered()) {
            camera.disableOnPreviewFrameIfPossible();
        }
        boolean supportCenterFit = pipeline.getSuperClassManager().isDetectEnabled();

        camera.setSupportCenterFit(supportCenterFit);
    }

    @Override
    public final void onInternalStart(MTCameraContainer cameraContainer) {
        // do nothing
    }

    @Override
    public final void onInternalResume(MTCameraContainer cameraContainer) {
        mPendingRelease = false;
    }

    /**
     * Removes the same listener added on view creation, so no surface events reach this binder
     * after destroy.
     */
    @Override
    public final void onInternalDestroy(MTCameraContainer cameraContainer) {
        getEngine().removeSurfaceTextureListener(surfaceTextureCallback);
    }

    /**
     * Clears the pipeline's first-frame state ahead of the ratio change, as afterSwitchCamera does
     * after a switch.
     */
    @Override
    public final void beforeAspectRatioChanged(@NonNull AspectRatio previewRatio, @NonNull AspectRatio pictureSize) {
        pipeline.resetFirstFrameState();
    }

    @Override
    public final void onInternalSaveInstanceState(MTCameraContainer cameraContainer, Bundle outState) {
        // do nothing
    }

    @Override
    public final void onInternalPause(MTCameraContainer cameraContainer) {
        // do nothing
    }

    @Override
    public final void onSurfaceTextureSizeChanged(@NonNull Size size) {
        // do nothing
    }

    @Override
    public final void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        if (Logger.isEnabled()) {
            Logger.debug("CameraSourceRenderBinder", "FirstFrameRenderCallback onFirstFrameRendered ");
        }
        // The field is read once into a local so the null check and the dispatch use the same
        // reference.
        MTCamera camera = this.camera;
        if (camera != null) {
            camera.dispatchFirstFrameCallback();
        } else {
            if (Logger.isEnabled()) {
                Logger.debug("CameraSourceRenderBinder", "dispatchFirstFrameCallback failed, mCamera is null");
            }
        }
    }

    @Override
    public final void onInternalCreate(MTCameraContainer cameraContainer, Bundle savedInstanceState) {
        //  do nothing
    }

    @Override
    public final void onInternalViewCreated(MTCameraContainer cameraContainer, Bundle savedState) {
        getEngine().addSurfaceTextureListener(surfaceTextureCallback);
    }

    /**
     * The base release runs first. Under lock, a known camera is released on the UI thread. The
     * runnable reads the field again there, so it releases whichever camera is current when it
     * runs.
     */
    @Override
    public final void release() {
        super.release();
        synchronized (lock) {
            if (camera != null) {
                UIThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MTCamera currentCamera = camera;
                        if (currentCamera != null) {
                            currentCamera.releaseCamera();
                        }
                    }
                });
            } else {
                //可能相机打开失败，记录当前待销毁状态，调整在收到打开成功后执行销毁操作
                mPendingRelease = true;
            }
        }
    }

    /**
     * Refreshes the environment after a switch, publishes its stream id as the output stream id,
     * and then resets first-frame state; beforeCameraStartPreview sets the input-side stream id.
     */
    @Override
    public final void afterSwitchCamera() {
        environmentProvider.update();
        pipeline.getSuperClassManager().setOutputStreamDataId(environmentProvider.getStreamDataId());
        pipeline.resetFirstFrameState();
    }

    @Override
    public final void beforeCameraStartPreview() {
        super.beforeCameraStartPreview();
        // super.beforeCameraStartPreview() refreshes the provider first, so this call uses the latest facing and exif
        // data.
        pipeline.getSuperClassManager().setStreamDataId(environmentProvider.getStreamDataId());
        if (Logger.isEnabled()) {
            Logger.debug("CameraSourceRenderBinder", "beforeCameraStartPreview");
        }

        CameraInfo cameraInfo = this.cameraInfo;
        // Without camera info or a preview size, setup stops here and the final
        // refreshSurfaceTextureSize call is skipped.
        if (cameraInfo == null) {
            return;
        }
        PreviewSize ps = cameraInfo.getPreviewSize();
        if (ps == null) {
            if (Logger.isEnabled()) {
                Logger.debug("CameraSourceRenderBinder", "Failed to setup preview size.");
            }
            return;
        }
        // Detection is stopped before the new preview size, picture size and render scale are
        // passed on, and the stored preview size is cleared afterwards.
        pipeline.getSuperClassManager().stopCurrentDetect();
        PictureSize pictureSize = cameraInfo.getPictureSize();
        // This scale is read before the strategy block below may change it, so onCameraSizeChanged
        // receives the previous value.
        float renderScale = pipeline.getPreviewSizeScale();
        pipeline.getSuperClassManager().onCameraSizeChanged(ps, pictureSize, renderScale);
        pipeline.getSuperClassManager().clearPreviewSize();
        if (strategyAdapter.isEnabled() && strategyAdapter.isTextureSizeStrategyEnabled()) {
            // Sizes here come from the camera's own info, not from the cameraInfo field; when the
            // camera reports none, the pipeline scale is left unchanged.
            CameraInfo info = camera == null ? null : camera.getCameraInfo();
            if (info == null) {
                if (Logger.isEnabled()) {
                    Logger.debug("CameraSourceRenderBinder", "afterCameraStartPreview camera info is null");
                }
            } else {
                PictureSize size = info.getPictureSize();
                PreviewSize previewSize = info.getPreviewSize();
                Size dualCameraPreviewTextureSize = strategyAdapter.pickPreviewRenderTextureSize(size, previewSize);
                // Scale is the suggested texture width over the preview width, capped at 1
                float scale = dualCameraPreviewTextureSize.width * 1.0f / previewSize.width * 1.0f;
                // Example: a suggested width of 1280 over a preview width of 1920 gives about
                // 0.667, used as is; 2560 over 1920 gives about 1.33, capped to 1.
                float ratio = scale > 1 ? 1 : scale;
                if (MTStrategyLogger.isEnabled()) {
                    MTStrategyLogger.debug("CameraSourceRenderBinder", " pickPreviewRenderTextureSize:" + dualCameraPreviewTextureSize + " scale:" + ratio);
                }
                pipeline.setPreviewSizeScale(ratio);
            }

        }
        // Reached whether the strategy block ran or not, but skipped by the early returns above.
        pipeline.getSuperClassManager().refreshSurfaceTextureSize();
    }

    @Override
    public final void onInternalStop(MTCameraContainer cameraContainer) {
        // do nothing
    }

    /**
     * Each new preview size becomes the pipeline's source preview size.
     */
    @Override
    public final void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
        pipeline.getSuperClassManager().setSourcePreviewSize(previewSize);
    }

    /**
     * super stores the info, updates facing and exif, and may hand over a waiting surface texture.
     * If a release was requested earlier, the camera is released on the UI thread, and the rest of
     * this method still runs afterwards.
     */
    @Override
    public final void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
        if (Logger.isEnabled()) {
            Logger.debug("CameraSourceRenderBinder", "onCameraOpenSuccess:" + this);
        }
        super.onCameraOpenSuccess(camera, cameraInfo);
        synchronized (lock) {
            if (mPendingRelease) {
                UIThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraPreviewBinder.this.camera.releaseCamera();
                    }
                });
            }
        }
        boolean supportCenterFit = pipeline.getSuperClassManager().isDetectEnabled();
        // Uses the camera field, not the camera argument, so the field must already hold a camera
        // before open success.
        this.camera.setSupportCenterFit(supportCenterFit);
        // Mirroring follows whether the camera argument reports its front camera as opened.
        getEngine().onMirrorChanged(camera.isFrontCameraOpened());
    }

    @Override
    public final void onPictureSizeChanged(@NonNull PictureSize pictureSize) {
        //do nothing，
    }

    /**
     * pipeline may still be null; the scale is then dropped.
     */
    public final void setRenderScale(float scale) {
        // 用于临时调整相机 renderScale
        if (pipeline != null) {
            pipeline.setPreviewSizeScale(scale);
        }
    }

    /**
     * Both callbacks run on the engine's primary thread and send their work to the camera
     * handler's thread.
     */
    private final class SurfaceTextureCallback implements CameraInputEngine.SurfaceTextureListener {

        @PrimaryThread
        @Override
        public final void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            // Stored before the handoff because SurfaceCreatedRunnable reads the texture from the
            // binder when it runs, not when it is built.
            CameraPreviewBinder.this.surfaceTexture = surfaceTexture;
            if (surfaceTexture != null) {
                // Hand the surface texture to the camera on the camera thread
                SurfaceCreatedRunnable runnable = new SurfaceCreatedRunnable(CameraPreviewBinder.this);
                MTCamera currentCamera = CameraPreviewBinder.this.camera;
                String message;
                // With no camera or no handler the handoff is dropped here; the base
                // onCameraOpenSuccess repeats it later while surfaceTexture is still set.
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

        @PrimaryThread
        @Override
        public final void onSurfaceTextureDestroyed() {
            SurfaceDestroyedRunnable runnable = new SurfaceDestroyedRunnable(CameraPreviewBinder.this);
            MTCamera currentCamera = CameraPreviewBinder.this.camera;
            String message;
            if (currentCamera == null) {
                if (Logger.isEnabled()) {
                    message = "runOnCameraThread camera is null!!";
                    Logger.debug("CameraSourceRenderBinder", message);
                }
            } else {
                Handler handler = currentCamera.getCameraHandler();
                if (handler != null) {
                    if (Looper.myLooper() == handler.getLooper()) {
                        runnable.run();
                    } else {
                        handler.post(runnable);
                    }
                } else if (Logger.isEnabled()) {
                    message = "runOnCameraThread cameraHandler is null!!";
                    Logger.debug("CameraSourceRenderBinder", message);
                }
            }
            // Cleared after the destroy runnable has run or been posted, so a later
            // onCameraOpenSuccess finds no texture and skips the handoff.
            CameraPreviewBinder.this.surfaceTexture = null;
        }
    }
}
