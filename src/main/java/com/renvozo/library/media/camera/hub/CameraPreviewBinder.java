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

    public final Object lock = new Object();
    public final SurfaceTextureCallback surfaceTextureCallback = new SurfaceTextureCallback();
    public final MTCameraRenderStrategyAdapter strategyAdapter;

    /**
     * Set when release is requested before any camera is known. w2 acts on it; only M0 clears it.
     */
    public volatile boolean mPendingRelease;

    public CameraPreviewBinder(MTCameraRenderStrategyAdapter param) {
        this.strategyAdapter = param;
    }

    @Override
    public final void A() {
        j().y0();
    }

    public final void pauseCameraInput() {
        j().A0();
    }

    @Override
    public final void C2(MTCamera camera, long lastPreviewFrameCount) {
        // A null argument never clears the field; it keeps the previous camera and skips the rest.
        if (camera != null) {
            this.camera = camera;
        }
        if (camera == null) {
            return;
        }
        if (f()) {
            camera.d5();
        }
        // Center-fit support is pushed here and again on open success.
        boolean supportCenterFit = e.f5().a();

        camera.f5(supportCenterFit);
    }

    @Override
    public final void E2(MTCameraContainer cameraContainer) {
        // do nothing
    }

    @Override
    public final void M0(MTCameraContainer cameraContainer) {
        mPendingRelease = false;
    }

    @Override
    public final void N3(MTCameraContainer cameraContainer) {
        j().z0(surfaceTextureCallback);
    }

    @Override
    public final void P(@NonNull AspectRatio previewRatio, @NonNull AspectRatio pictureSize) {
        e.x5();
    }

    @Override
    public final void Z0(MTCameraContainer cameraContainer, Bundle outState) {
        // do nothing
    }

    @Override
    public final void a4(MTCameraContainer cameraContainer) {
        // do nothing
    }

    @Override
    public final void b2(@NonNull Size size) {
        // do nothing
    }

    @Override
    public final void d() {
        super.d();
        if (Logger.isEnabled()) {
            Logger.debug("CameraSourceRenderBinder", "FirstFrameRenderCallback onFirstFrameRendered ");
        }
        MTCamera camera = this.camera;
        if (camera != null) {
            camera.h();
        } else {
            if (Logger.isEnabled()) {
                Logger.debug("CameraSourceRenderBinder", "dispatchFirstFrameCallback failed, mCamera is null");
            }
        }
    }

    @Override
    public final void l3(MTCameraContainer cameraContainer, Bundle savedInstanceState) {
        //  do nothing
    }

    @Override
    public final void m3(MTCameraContainer cameraContainer, Bundle savedState) {
        j().v0(surfaceTextureCallback);
    }

    @Override
    public final void o0() {
        super.o0();
        synchronized (lock) {
            if (camera != null) {
                // Runs on the UI thread and re-reads the field there, so a camera that became null
                // by then is skipped.
                UIThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MTCamera currentCamera = camera;
                        if (currentCamera != null) {
                            currentCamera.c5();
                        }
                    }
                });
            } else {
                //可能相机打开失败，记录当前待销毁状态，调整在收到打开成功后执行销毁操作
                mPendingRelease = true;
            }
        }
    }

    @Override
    public final void r1() {
        environmentProvider.a();
        e.f5().h(environmentProvider.b());
        e.x5();
    }

    @Override
    public final void t() {
        super.t();
        // super.t() refreshes the provider first, so this call uses the latest facing and exif
        // data.
        e.f5().j(environmentProvider.b());
        if (Logger.isEnabled()) {
            Logger.debug("CameraSourceRenderBinder", "beforeCameraStartPreview");
        }

        CameraInfo cameraInfo = this.cameraInfo;
        // Without camera info or a preview size, setup stops here and the final k() call is
        // skipped.
        if (cameraInfo == null) {
            return;
        }
        PreviewSize ps = cameraInfo.i();
        if (ps == null) {
            if (Logger.isEnabled()) {
                Logger.debug("CameraSourceRenderBinder", "Failed to setup preview size.");
            }
            return;
        }
        e.f5().l();
        PictureSize pictureSize = cameraInfo.m();
        float renderScale = e.c5();
        e.f5().i(ps, pictureSize, renderScale);
        e.f5().d();
        // Texture scaling applies only when both adapter flags are set.
        if (strategyAdapter.e() && strategyAdapter.f()) {
            // Reads fresh info from the camera rather than the cached cameraInfo.
            CameraInfo info = camera == null ? null : camera.K2();
            if (info == null) {
                if (Logger.isEnabled()) {
                    Logger.debug("CameraSourceRenderBinder", "afterCameraStartPreview camera info is null");
                }
            } else {
                PictureSize size = info.m();
                PreviewSize previewSize = info.i();
                Size dualCameraPreviewTextureSize = strategyAdapter.g(size, previewSize);
                // Scale is the suggested texture width over the preview width, capped at 1
                float dx = dualCameraPreviewTextureSize.b * 1.0f / previewSize.b * 1.0f;
                float ratio = dx > 1 ? 1 : dx;
                if (MTStrategyLogger.g()) {
                    MTStrategyLogger.a("CameraSourceRenderBinder", " pickPreviewRenderTextureSize:" + dualCameraPreviewTextureSize + " scale:" + ratio);
                }
                e.D5(ratio);
            }

        }
        e.f5().k();
    }

    @Override
    public final void t2(MTCameraContainer cameraContainer) {
        // do nothing
    }

    @Override
    public final void v(@NonNull PreviewSize previewSize) {
        e.f5().g(previewSize);
    }

    @Override
    public final void w2(MTCamera camera, CameraInfo cameraInfo) {
        if (Logger.isEnabled()) {
            Logger.debug("CameraSourceRenderBinder", "onCameraOpenSuccess:" + this);
        }
        super.w2(camera, cameraInfo);
        // A release requested before the open completed is carried out now, on the UI thread. The
        // flag is not cleared here.
        synchronized (lock) {
            if (mPendingRelease) {
                UIThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraPreviewBinder.this.camera.c5();
                    }
                });
            }
        }
        boolean supportCenterFit = e.f5().a();
        // Uses the field set by C2, not the camera argument, so C2 must have delivered a camera
        // before open success.
        this.camera.f5(supportCenterFit);
        // This line uses the camera argument, not the field.
        j().s0(camera.b3());
    }

    @Override
    public final void x(@NonNull PictureSize pictureSize) {
        //do nothing，
    }

    /**
     * e may still be null; the scale is then dropped.
     */
    public final void setRenderScale(float scale) {
        // 用于临时调整相机 renderScale
        if (e != null) {
            e.D5(scale);
        }
    }

    private final class SurfaceTextureCallback implements CameraInputEngine.SurfaceTextureListener {

        @PrimaryThread
        @Override
        public final void b(SurfaceTexture surfaceTexture) {
            // The texture is stored even without a camera, so open success in the base class can
            // hand it over later.
            CameraPreviewBinder.this.surfaceTexture = surfaceTexture;
            if (surfaceTexture != null) {
                // Hand the surface texture to the camera on the camera thread
                SurfaceCreatedRunnable runnable = new SurfaceCreatedRunnable(CameraPreviewBinder.this);
                MTCamera currentCamera = CameraPreviewBinder.this.camera;
                String message;
                if (currentCamera == null) {
                    if (!Logger.isEnabled()) {
                        return;
                    }
                    message = "runOnCameraThread camera is null!!";
                } else {
                    Handler handler = currentCamera.l2();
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
        public final void a() {
            SurfaceDestroyedRunnable runnable = new SurfaceDestroyedRunnable(CameraPreviewBinder.this);
            MTCamera currentCamera = CameraPreviewBinder.this.camera;
            String message;
            if (currentCamera == null) {
                if (Logger.isEnabled()) {
                    message = "runOnCameraThread camera is null!!";
                    Logger.debug("CameraSourceRenderBinder", message);
                }
            } else {
                Handler handler = currentCamera.l2();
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
            // Cleared after the destroy has run or been posted, so a later open success hands no
            // texture over.
            CameraPreviewBinder.this.surfaceTexture = null;
        }
    }
}
