package com.renvozo.library.media.camera.hub.camera.params;

/**
 * What the hub tells of its camera as last opened: the settings a reopen keeps.
 */
public interface MTCameraParams {

    /** Whether the camera has been opened at least once, so the values below are the last camera's. */
    boolean hasOpenAtLastOnce();

    String getCameraId();

    String getFacing();

    String getFlashMode();

    boolean isFlashEnabled();

    float getDefaultScale();
}
