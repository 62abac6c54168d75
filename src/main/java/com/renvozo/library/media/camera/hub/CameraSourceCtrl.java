/*
 * Exposes the source's camera through the render architecture's camera control interface. Each
 * method forwards to a single camera or zoomer call and returns its result unchanged. It holds the
 * same camera, zoomer holder and nullable focus holder that CameraInputSource built.
 */
package com.renvozo.library.media.camera.hub;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.component.MTCameraZoomer;
import com.renvozo.library.media.camera.hub.camera.params.MTCameraParamsImpl;
import com.renvozo.library.media.renderarch.arch.source.camera.AbsBaseCameraSourceCtrl;

public final class CameraSourceCtrl implements AbsBaseCameraSourceCtrl {

    public final MTCamera camera;
    public final ZoomerHolder zoomHolder;
    @Nullable
    public final FocusComponentHolder focusHolder;

    public CameraSourceCtrl(MTCamera camera,
                            ZoomerHolder zoomerHolder,
                            FocusComponentHolder focusHolder) {
        this.camera = camera;
        this.zoomHolder = zoomerHolder;
        this.focusHolder = focusHolder;
    }

    /**
     * Each call builds a new params object that holds the camera.
     */
    @Override
    public final Object getExtra() {
        MTCameraParamsImpl params = new MTCameraParamsImpl();
        params.setCamera(camera);
        return params;
    }

    /**
     * The value is handed to camera.setExposure, and that call's result is returned.
     */
    @Override
    public final boolean isSupported(int faceCameraId) {
        return camera.setExposure(faceCameraId);
    }

    @Override
    public final boolean isActive() {
        return camera.isCameraOpened();
    }

    @Override
    public final boolean isRatioValid(float focusDegree) {
        // The value is handed to camera.setZoom, and that call's result is returned.
        return camera.setZoom(focusDegree);
    }

    @Override
    public final boolean isReady() {
        return camera.isPreviewing();
    }

    /**
     * Toggles pinch zoom on the zoomer when one exists; without a zoomer the call does nothing.
     */
    @Override
    public final void setEnableFlashlight(boolean enable) {
        MTCameraZoomer zoomer = zoomHolder.zoomer;
        if (zoomer != null) {
            zoomer.setPinchEnabled(enable);
        }
    }
}
