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

    public final CameraEnvironmentProvider environmentProvider = new CameraEnvironmentProvider();
    public SurfaceTexture surfaceTexture;
    public MTCamera camera;

    public CameraInfo cameraInfo;

    @Override
    public final void X() {
        // h().o() must yield an EglEngineProviderInternal, or the cast throws ClassCastException.
        CameraInputEngine inputEngine = new CameraInputEngine((EglEngineProviderInternal) h().o(), 2);
        r0(inputEngine);
    }

    @Override
    public final void q3(RectF rectF,
                         boolean newDisplayRectRatioChanged,
                         Rect previewCropRectInPreviewSize,
                         boolean newCropRectChanged,
                         Rect maskRect) {
        environmentProvider.h(rectF);
    }

    @Override
    public void t() {
        e.F5();
        // Requires w2 to have run first, because cameraInfo stays null until then.
        environmentProvider.f(cameraInfo.a());
        // The exif value is recomputed after the provider update above so that both stay in step.
        int synData = RenderDataExifUtil.a("BACK_FACING".equals(environmentProvider.c()), environmentProvider.d());
        environmentProvider.e(synData);
        environmentProvider.a();
    }

    @Override
    public void w2(MTCamera camera, CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        // Every facing update is followed by an exif recompute; t does the same.
        environmentProvider.g(cameraInfo.e());
        int data = RenderDataExifUtil.a("BACK_FACING".equals(environmentProvider.c()), environmentProvider.d());
        environmentProvider.e(data);
        // If the texture arrived before the camera opened, it is handed over now. Otherwise the
        // surface callback hands it over when it arrives.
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
                Handler handler = currentCamera.l2();
                if (handler != null) {
                    // Runs inline when already on the camera looper, otherwise posts. With no
                    // camera or no handler, nothing is handed over and only a log is written.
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
    public final void K1() {

    }

    @Override
    public final void o() {

    }

    @Override
    public final void q() {

    }

    @Override
    public final void y1() {

    }

    @Override
    public final void p1(String errorCode) {

    }

    @Override
    public final void e2(@NonNull AspectRatio aspectRatio) {

    }

    @Override
    public final void M(String errorCode) {

    }

    @Override
    public final void G() {

    }

    @Override
    public final void F() {

    }
}
