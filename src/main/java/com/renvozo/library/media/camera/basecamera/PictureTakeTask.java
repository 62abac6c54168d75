/*
 * Runs one still capture on the legacy android.hardware.Camera held by cameraImpl. It marks a
 * capture as in progress, lets cameraImpl prepare, and writes the requested rotation into the
 * camera parameters. It then starts Camera.takePicture, whose results come back through
 * cameraImpl's inner callback classes. Any exception is logged and reported through cameraImpl's
 * failure and after-capture hooks.
 */
package com.renvozo.library.media.camera.basecamera;

import android.hardware.Camera;

import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;

/**
 * Run on the camera thread to take one picture through the android.hardware.Camera held by
 * cameraImpl. The fields must be set before the task is posted.
 */
class PictureTakeTask implements Runnable {
    BaseCameraImpl cameraImpl;
    int rotation;
    boolean rotateBeforeCapture;

    @Override
    public void run() {
        try {
            cameraImpl.pictureInProgress = true;
            EventsStatisticsManager.getInstance().getStatistics().recordEvent("camera_thread_take_picture", 2);
            cameraImpl.onBeforeTakePicture();
            Camera.Parameters parameters;
            // The read, the rotation edit and the apply all happen under parametersLock, so no
            // other holder of that lock can write parameters in between. If the parameters are
            // null, the rotation is skipped but the capture still goes ahead.
            synchronized (cameraImpl.parametersLock) {
                parameters = cameraImpl.readParameters();
                if (parameters != null) {
                    parameters.setRotation(rotation);
                    // cameraInfo keeps this rotation even when applyParameters returns false
                    // below.
                    cameraImpl.getCameraInfo().setRotation(rotation);
                    if (cameraImpl.applyParameters(parameters)) {
                        if (Logger.isEnabled()) {
                            Logger.debug(cameraImpl.tag, "Set picture rotation: " + rotation);
                        }
                    } else if (Logger.isEnabled()) {
                        Logger.warn(cameraImpl.tag, "Failed to set picture rotation before take picture.");
                    }
                } else if (Logger.isEnabled()) {
                    Logger.warn(cameraImpl.tag, "Failed to set picture rotation for camera parameters is null.");
                }
            }
            cameraImpl.takePictureStartTime = System.currentTimeMillis();
            // A shutter callback is passed only when rotateBeforeCapture is set. The raw callback
            // is always null, and the JPEG arrives through PictureCallbackImpl.
            cameraImpl.camera.takePicture(
                    rotateBeforeCapture
                            ? cameraImpl.new ShutterCallbackImpl() : null,
                    null, cameraImpl.new PictureCallbackImpl());
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.error(cameraImpl.tag, "Failed to take picture: " + e.getMessage(), e);
            }
            cameraImpl.onTakePictureFailed();
            cameraImpl.onAfterTakePicture();
        }
    }
}
