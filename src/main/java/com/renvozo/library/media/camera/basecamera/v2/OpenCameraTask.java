/*
 * Opens one camera id through CameraManager on the camera thread. It first cancels any pending
 * retry, then refuses if a device is already open, the id is empty, or the CAMERA permission is
 * missing; only the permission case notifies listeners. The open result arrives in a
 * DeviceStateCallback on the camera handler. A CameraAccessException is retried through
 * RetryOpenTask. Any other exception, or a retry limit reached, goes to onOpenFailed with an error
 * code, unless the camera was stopped.
 */
package com.renvozo.library.media.camera.basecamera.v2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

class OpenCameraTask implements Runnable {

    final BaseCameraImpl2 camera;
    final String cameraId;

    OpenCameraTask(BaseCameraImpl2 camera, String cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        try {
            EventsStatisticsManager.getInstance().getOpenCameraStatistics().end("build_to_open");
            EventsStatisticsManager.getInstance().getOpenCameraStatistics().begin("open_camera_device");
            if (camera.retryOpenTask != null) {
                camera.removeCameraTask(camera.retryOpenTask);
                camera.retryOpenTask = null;
            }
            // These early returns leave the ready condition as it is. A timed open that closed it
            // is unblocked only later by closeCamera or onStop.
            if (camera.cameraDevice != null) {
                if (Logger.isEnabled()) {
                    Logger.error(camera.logTag, "You must close current camera before open a new camera.");
                }
                return;
            }

            if (TextUtils.isEmpty(cameraId)) {
                if (Logger.isEnabled()) {
                    Logger.error(camera.logTag, "Camera id must not be null or empty on open camera.");
                }
                return;
            }

            if (ContextCompat.checkSelfPermission(camera.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                camera.notifyOpenError("CAMERA_PERMISSION_DENIED");
                if (Logger.isOnlineLogEnabled()) {
                    Logger.onlineLog(camera.logTag, "open cam not permission");
                }
                return;
            }
            // Cleared so that the coming onOpened or surface set can fire notifyCameraPrepared for
            // this device.
            camera.cameraPrepared = false;
            if (Logger.isEnabled()) {
                Logger.error(camera.logTag, "call openCamera");
            }
            camera.cameraManager.openCamera(cameraId, new DeviceStateCallback(this), camera.getCameraHandler());
        } catch (CameraAccessException e) {
            if (Logger.isEnabled()) {
                Logger.printThrowable(camera.logTag, e);
            }
            if (camera.stopped) {
                return;
            }
            // Counts 0, 1 and 2 allow three retries, 500 ms apart, and a fourth failure in a row
            // reports the mapped error. The condition opens before each retry so a timed open is
            // not left blocked.
            if (camera.openRetryCount < 3) {
                Logger.error(camera.logTag, "CameraAccessException Retry " + camera.openRetryCount);
                camera.openRetryCount++;
                BaseCameraImpl2.getCameraReadyCondition().open();
                camera.retryOpenTask = camera.new RetryOpenTask(cameraId);
                camera.postCameraTaskDelayed(camera.retryOpenTask, 500L);
                return;
            }
            if (Logger.isOnlineLogEnabled()) {
                Logger.onlineLog(camera.logTag, "open cam CameraAccessException = " + e.getMessage());
            }
            OnlineLogHelper.reportException(e);
            camera.onOpenFailed(camera.getOpenErrorCode(e.getReason()));
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.printThrowable(camera.logTag, e);
            }
            // A stopped camera fails quietly, with no report and no retry.
            if (camera.stopped) {
                return;
            }
            if (Logger.isOnlineLogEnabled()) {
                Logger.onlineLog(camera.logTag, "open cam Exception = " + e.getMessage());
            }
            OnlineLogHelper.reportException(e);
            camera.onOpenFailed("OPEN_CAMERA_EXCEPTION");
        }
    }
}
