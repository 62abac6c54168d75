/*
 * Answers MTCameraParams by reading each value from the CameraInfo of the camera last given to
 * setCamera, at the moment of each call, so the values follow whichever camera is current. With no
 * camera or no info, every getter falls back to null for strings, false for flags and 1 for the
 * scale. The process pipeline is only stored here for others to fetch.
 */
package com.renvozo.library.media.camera.hub.camera.params;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;

/**
 * The camera params read from the hub's camera once it is ready.
 */
public class MTCameraParamsImpl implements MTCameraParams {

    @Nullable
    private MTCamera camera;
    @Nullable
    private ProcessPipeline processPipeline;

    public void setCamera(@Nullable MTCamera camera) {
        this.camera = camera;
    }

    @Nullable
    public MTCamera getCamera() {
        return camera;
    }

    public void setProcessPipeline(@Nullable ProcessPipeline pipeline) {
        processPipeline = pipeline;
    }

    @Nullable
    public ProcessPipeline getProcessPipeline() {
        return processPipeline;
    }

    @Nullable
    private CameraInfo info() {
        // Copying the field into a local makes the null check and the getCameraInfo call act on
        // the same camera, even if setCamera replaces it between them.
        MTCamera current = camera;
        return current == null ? null : current.getCameraInfo();
    }

    @Override
    public boolean hasOpenAtLastOnce() {
        // A camera whose CameraInfo is still null counts as not opened.
        return info() != null;
    }

    @Override
    public String getCameraId() {
        CameraInfo info = info();
        return info == null ? null : info.getCameraId();
    }

    @Override
    public String getFacing() {
        CameraInfo info = info();
        return info == null ? null : info.getFacing();
    }

    @Override
    public String getFlashMode() {
        CameraInfo info = info();
        return info == null ? null : info.getFlashMode();
    }

    @Override
    public boolean isFlashEnabled() {
        CameraInfo info = info();
        // False both with no info and when the camera reports no flash support.
        return info != null && info.isFlashSupported();
    }

    @Override
    public float getDefaultScale() {
        CameraInfo info = info();
        // With no info the neutral factor 1 is returned; otherwise the camera's zoom, e.g. 2.0
        // when the info reports zoom 2.
        return info == null ? 1f : info.getZoom();
    }
}
