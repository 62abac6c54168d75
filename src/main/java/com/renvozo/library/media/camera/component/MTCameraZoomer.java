package com.renvozo.library.media.camera.component;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiGestureObserver;
import com.renvozo.library.media.camera.util.Logger;

/**
 * Pinch to zoom, as a hub node: each step of a pinch on the preview scales the camera's zoom by the
 * step's factor, kept within the camera's zoom range, and sets it on the camera; the listener is
 * told the zoom as it changes.
 */
public class MTCameraZoomer implements NodesUiGestureObserver, NodesCameraStatusObserver {

    private static final String TAG = "MTCameraZoomer";

    /**
     * Told of a pinch zoom: its start and end, and each zoom it sets, as its place in the camera's
     * zoom range (0 = no zoom, 1 = the most).
     */
    public interface OnPinchZoomListener {
        default void onPinchZoomBegin() {
        }

        void onZoomScaleChanged(float zoomScale);

        default void onPinchZoomEnd() {
        }
    }

    @Nullable
    private final OnPinchZoomListener listener;
    private volatile MTCamera camera;
    private volatile CameraInfo cameraInfo;
    private volatile boolean zoomEnabled;
    private volatile boolean pinchEnabled = true;
    private boolean pinching;
    private float zoom = 1f;

    public MTCameraZoomer(@Nullable OnPinchZoomListener listener, boolean zoomEnabled) {
        this.listener = listener;
        this.zoomEnabled = zoomEnabled;
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
    }

    /** Whether pinching zooms at all. */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    /** Turned off while something else (a capture or recording) owns the preview's gestures. */
    public void setPinchEnabled(boolean enabled) {
        pinchEnabled = enabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled && pinchEnabled;
    }

    @Override
    public void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
        this.camera = camera;
        this.cameraInfo = cameraInfo;
    }

    @Override
    public void onCameraClosed() {
        camera = null;
        cameraInfo = null;
        pinching = false;
    }

    @Override
    public boolean onPinchStarted() {
        MTCamera camera = this.camera;
        CameraInfo info = cameraInfo;
        if (!isZoomEnabled() || camera == null || info == null || !info.isZoomSupported()) {
            return false;
        }
        pinching = true;
        zoom = Math.max(info.getZoom(), info.getMinZoom());
        if (listener != null) {
            listener.onPinchZoomBegin();
        }
        return true;
    }

    @Override
    public void onPinchScale(float scale) {
        MTCamera camera = this.camera;
        CameraInfo info = cameraInfo;
        if (!pinching || !isZoomEnabled() || camera == null || info == null) {
            return;
        }
        float zoom = Math.max(info.getMinZoom(), Math.min(info.getMaxZoom(), this.zoom * scale));
        if (camera.setZoom(zoom)) {
            this.zoom = zoom;
            float range = info.getMaxZoom() - info.getMinZoom();
            if (listener != null) {
                listener.onZoomScaleChanged(range > 0 ? (zoom - info.getMinZoom()) / range : 0f);
            }
        } else if (Logger.isEnabled()) {
            Logger.debug(TAG, "the camera refused zoom " + zoom);
        }
    }

    @Override
    public void onPinchFinished() {
        if (!pinching) {
            return;
        }
        pinching = false;
        if (listener != null) {
            listener.onPinchZoomEnd();
        }
    }
}
