/*
 * Supplies the camera preview SurfaceView and relays its surface lifecycle to the opened MTCamera.
 * The view is built in onCreate and attached full-size to the camera layout in
 * onCameraLayoutCreated. Its holder callbacks forward to the camera once onCameraOpenSuccess has
 * stored it. onCreate must therefore run before the layout is created, or a null view is added.
 * Most lifecycle and camera-status callbacks are empty.
 */
package com.renvozo.library.media.camera.component;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;

public class MTSurfaceViewAgent implements NodesUiStatusObserver, NodesCameraStatusObserver, SurfaceHolder.Callback, NodesCameraLayoutObserver {
    private NodesServer nodesServer;
    private SurfaceView surfaceView;
    /**
     * Set when the camera opens, and read by the three SurfaceHolder callbacks.
     */
    private MTCamera camera;

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    @Override
    public void onCreate(MTCameraContainer container, Bundle savedInstanceState) {
        // The view uses the container's context. Registering this agent on the holder is what
        // drives the surface methods at the bottom.
        surfaceView = new SurfaceView(container.getContext());
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onViewCreated(MTCameraContainer container, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(MTCameraContainer container, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(MTCameraContainer container) {

    }

    @Override
    public void onResume(MTCameraContainer container) {

    }

    @Override
    public void onPause(MTCameraContainer container) {

    }

    @Override
    public void onStop(MTCameraContainer container) {

    }

    @Override
    public void onDestroy(MTCameraContainer container) {

    }

    @Override
    public void beforeCameraStartPreview() {

    }

    @Override
    public void afterCameraStartPreview() {

    }

    @Override
    public void beforeCameraStopPreview() {

    }

    @Override
    public void onCameraOpenSuccess(MTCamera mtCamera, CameraInfo cameraInfo) {
        // Kept for the surface callbacks. They skip the camera until it is set, so a surface that
        // already exists is handed over here.
        this.camera = mtCamera;
        // isValid tells whether the surface already exists. If it does not, surfaceCreated
        // delivers it once it appears.
        if (surfaceView != null && surfaceView.getHolder().getSurface().isValid()) {
            mtCamera.onSurfaceChanged(surfaceView.getHolder());
        }
    }

    @Override
    public void afterCameraStopPreview() {

    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onFirstFrameAvailable() {

    }

    @Override
    public void onCameraOpenFailed() {

    }

    @Override
    public void beforeAspectRatioChanged(@NonNull AspectRatio ratio) {

    }

    @Override
    public void onAspectRatioChanged(@NonNull AspectRatio currentRatio, @NonNull AspectRatio oldRatio) {

    }

    @Override
    public void onCameraRelease() {

    }

    @Override
    public void onCameraError(String oldSupportedPreviewFpsRange) {

    }

    @Override
    public void onFlashModeApplied(String mode) {

    }

    @Override
    public void afterSwitchCamera() {

    }

    @Override
    public void onCameraLayoutRectsChanged(MTCameraLayout layout, Rect previewRect, Rect pictureRect) {

    }

    @Override
    public void onCameraLayoutCreated(MTCameraLayout cameraLayout) {
        // MATCH_PARENT in both directions makes the surface fill whatever area the layout gives
        // its preview view.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cameraLayout.addPreviewView(surfaceView, params);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        // Both creation and change map to onSurfaceChanged. Android follows surfaceCreated with at
        // least one surfaceChanged, so the camera usually hears about a new surface twice.
        camera.onSurfaceChanged(holder);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        camera.onSurfaceChanged(holder);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // A surface destroyed before the camera opens needs no handling, since the camera was
        // never given it.
        if (camera == null) {
            return;
        }
        camera.onSurfaceDestroyed(holder);
    }
}
