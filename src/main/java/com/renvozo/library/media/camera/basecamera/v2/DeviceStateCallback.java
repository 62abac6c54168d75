/*
 * Receives CameraDevice lifecycle events for one OpenCameraTask and writes the outcome into that
 * task's BaseCameraImpl2. On open it always builds a new cameraExecutor and StillCaptureController
 * first. It then either closes the device again, if the camera was stopped meanwhile, or stores
 * the device and its info, reports the open and calls tryStartPreview. Every path opens the shared
 * ready condition except a successful open, so a waiting timed open can go on.
 */
package com.renvozo.library.media.camera.basecamera.v2;

import android.hardware.camera2.CameraDevice;
import android.os.Build;

import androidx.annotation.NonNull;

import com.renvozo.library.media.StillCaptureController;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class DeviceStateCallback extends CameraDevice.StateCallback {

    final OpenCameraTask task;

    DeviceStateCallback(OpenCameraTask task) {
        this.task = task;
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice cameraDevice) {
        if (Logger.isEnabled()) {
            Logger.debug(task.camera.logTag, "onDisconnected : " + cameraDevice.getId());
        }
        // On one device model, identified by Build.MODEL, the device is neither closed nor cleared
        // here. On all others, the stored device is closed in preference to the argument, and the
        // field is nulled.
        if (!"v2219a".equals(Build.MODEL)) {
            if (task.camera.cameraDevice != null) {
                cameraDevice = task.camera.cameraDevice;
            }
            cameraDevice.close();
            task.camera.cameraDevice = null;
        }
        BaseCameraImpl2.getCameraReadyCondition().open();
        task.camera.notifyOpenInterError("INTERNAL_CAMERA_DISCONNECTED_ERROR");
    }

    @Override
    public void onError(@NonNull CameraDevice cameraDevice, int error) {
        if (Logger.isOnlineLogEnabled()) {
            Logger.onlineLog(task.camera.logTag, "open cam error=" + error);
        }
        // Closes the device only if the camera never stored one; a stored device is left for
        // closeCamera. Listeners get no error from this path.
        if (task.camera.cameraDevice == null) {
            cameraDevice.close();
        }
        BaseCameraImpl2.getCameraReadyCondition().open();
    }

    @Override
    public void onOpened(@NonNull CameraDevice cameraDevice) {
        BaseCameraImpl2 camera = task.camera;
        if (Logger.isEnabled()) {
            Logger.debug(camera.logTag, "onOpened : " + cameraDevice.getId());
        }
        // Executor and controller are replaced before the stopped check, so the stopped path
        // creates them too.
        camera.cameraExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new CommandThreadFactory(this));
        camera.captureController = new StillCaptureController(camera.cameraExecutor, camera.flashModeParam, camera.aeLockParam);
        if (camera.stopped) {
            if (cameraDevice != null) {
                cameraDevice.close();
            }
            BaseCameraImpl2.getCameraReadyCondition().open();
            if (Logger.isEnabled()) {
                Logger.debug(camera.logTag, "open camera success on stop : " + camera);
            }
        } else {
            camera.cameraDevice = cameraDevice;
            camera.currentCameraInfo = camera.getCameraInfo(task.cameraId);
            // The previous info is told that the camera switched only when a different info object
            // opens.
            if (camera.lastCameraInfo != null && camera.currentCameraInfo != camera.lastCameraInfo) {
                ((CameraInfoImpl2) camera.lastCameraInfo).onCameraSwitched();
            }
            camera.lastCameraInfo = camera.currentCameraInfo;
            EventsStatisticsManager.getInstance().getOpenCameraStatistics().end("open_camera_device");
            EventsStatisticsManager.getInstance().getOpenCameraStatistics().begin("wait_start_preview");
            camera.notifyCameraOpened(camera.currentCameraInfo);
            camera.tryStartPreview();
        }
    }
}
