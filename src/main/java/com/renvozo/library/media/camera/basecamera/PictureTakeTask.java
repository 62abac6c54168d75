package com.renvozo.library.media.camera.basecamera;

import android.hardware.Camera;

import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;

/**
 * Run on the camera thread to take one picture through the android.hardware.Camera held by
 * v2Camera. The fields must be set before the task is posted.
 */
class PictureTakeTask implements Runnable {
    BaseCameraImpl v2Camera;
    int rotation;
    boolean rotateBeforeCapture;

    @Override
    public void run() {
        try {
            v2Camera.pictureInProgress = true;
            EventsStatisticsManager.getInstance().getStatistics().recordEvent("camera_thread_take_picture", 2);
            v2Camera.onBeforeTakePicture();
            Camera.Parameters parameters;
            // The parameters are read, rotated and applied under parametersLock, so no other
            // parameter edit can land between the read and the apply. The rotation is still
            // recorded on the camera info even if the apply fails.
            synchronized (v2Camera.parametersLock) {
                parameters = v2Camera.readParameters();
                if (parameters != null) {
                    parameters.setRotation(rotation);
                    v2Camera.getCameraInfo().setRotation(rotation);
                    if (v2Camera.applyParameters(parameters)) {
                        if (Logger.isEnabled()) {
                            Logger.debug(v2Camera.tag, "Set picture rotation: " + rotation);
                        }
                    } else if (Logger.isEnabled()) {
                        Logger.warn(v2Camera.tag, "Failed to set picture rotation before take picture.");
                    }
                } else if (Logger.isEnabled()) {
                    Logger.warn(v2Camera.tag, "Failed to set picture rotation for camera parameters is null.");
                }
            }
            v2Camera.takePictureStartTime = System.currentTimeMillis();
            v2Camera.camera.takePicture(
                    rotateBeforeCapture
                            ? v2Camera.new ShutterCallbackImpl() : null,
                    null, v2Camera.new PictureCallbackImpl());
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.error(v2Camera.tag, "Failed to take picture: " + e.getMessage(), e);
            }
            // On any failure, listeners are told the capture failed and the after-take hook still
            // runs.
            v2Camera.onTakePictureFailed();
            v2Camera.onAfterTakePicture();
        }
    }
}
