/*
 * Thread factory for the cameraExecutor that DeviceStateCallback.onOpened creates; it names each
 * worker CameraCommandExecutor.
 */
package com.renvozo.library.media.camera.basecamera.v2;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

class CommandThreadFactory implements ThreadFactory {

    final DeviceStateCallback callback;

    CommandThreadFactory(DeviceStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        return new Thread(r, "CameraCommandExecutor");
    }
}
