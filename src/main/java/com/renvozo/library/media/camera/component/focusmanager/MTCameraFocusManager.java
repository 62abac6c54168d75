package com.renvozo.library.media.camera.component.focusmanager;

import android.graphics.Rect;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;

/**
 * Focus and exposure requests of the strategies (faces) for the open camera, as a hub node: a
 * focus/metering run at a point of the camera layout's picture rect, and the auto-exposure lock.
 * While turned off (a capture or recording owns the preview) no run is started.
 */
public class MTCameraFocusManager implements NodesCameraStatusObserver, NodesCameraLayoutObserver {

    private volatile MTCamera camera;
    private volatile CameraInfo cameraInfo;
    private final Rect displayRect = new Rect();
    private volatile boolean focusEnabled = true;

    @Override
    public void bindServer(NodesServer nodesServer) {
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
    }

    @Override
    public void onCameraLayoutRectsChanged(MTCameraLayout layout, Rect previewRect, Rect pictureRect) {
        synchronized (displayRect) {
            if (pictureRect != null) {
                displayRect.set(pictureRect);
            }
        }
    }

    /** The rect (of the camera layout) that focus points are given in. */
    public void setDisplayRect(Rect rect) {
        synchronized (displayRect) {
            displayRect.set(rect);
        }
    }

    public void setFocusEnabled(boolean enabled) {
        focusEnabled = enabled;
    }

    public boolean isFocusEnabled() {
        return focusEnabled;
    }

    /**
     * Starts a focus and/or metering run at (x, y) of the display rect over width x height.
     * Returns false when it can't start: turned off, not enabled by the caller, or no camera.
     */
    public boolean triggerFocusExposure(@MTCamera.FocusOptType int focusOptType, int x, int y, int width, int height,
                                        boolean focus, boolean metering, boolean enabled) {
        MTCamera camera = this.camera;
        if (!focusEnabled || !enabled || camera == null || (!focus && !metering)) {
            return false;
        }
        Rect rect;
        synchronized (displayRect) {
            rect = new Rect(displayRect);
        }
        camera.triggerTouchFocus(x, y, rect, width, height, focus, metering, focusOptType);
        return true;
    }

    /** Locks or unlocks the open camera's auto exposure. */
    public void lockAutoExposure(boolean lock) {
        MTCamera camera = this.camera;
        if (camera != null) {
            camera.setAutoExposureLock(lock);
        }
    }
}
