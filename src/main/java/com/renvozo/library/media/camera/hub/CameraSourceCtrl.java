package com.renvozo.library.media.camera.hub;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.component.MTCameraZoomer;
import com.renvozo.library.media.camera.hub.camera.params.MTCameraParamsImpl;
import com.renvozo.library.media.renderarch.arch.source.camera.AbsBaseCameraSourceCtrl;

/**
 * Every query and command is forwarded to the camera. The zoom and focus holders are the same
 * instances the input source registered.
 */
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

    @Override
    public final Object b() {
        MTCameraParamsImpl params = new MTCameraParamsImpl();
        params.i(camera);
        return params;
    }

    @Override
    public final boolean d(int faceCameraId) {
        return camera.g5(faceCameraId);
    }

    @Override
    public final boolean c() {
        return camera.j5();
    }

    @Override
    public final boolean e(float focusDegree) {
        return camera.i5(focusDegree);
    }

    @Override
    public final boolean h() {
        return camera.O2();
    }

    @Override
    public final void g(boolean enable) {
        MTCameraZoomer zoomer = zoomHolder.zoomer;
        if (zoomer != null) {
            zoomer.h(enable);
        }
    }
}
