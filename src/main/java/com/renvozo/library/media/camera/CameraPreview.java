package com.renvozo.library.media.camera;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/**
 * A view the camera previews into; it tells its callback when its surface comes and goes.
 */
public interface CameraPreview {

    void setPreviewCallback(CameraPreviewCallback callback);

    interface CameraPreviewCallback {
        void onSurfaceChanged(SurfaceHolder surface);

        void onSurfaceChanged(SurfaceTexture surface);

        void onSurfaceDestroyed(SurfaceHolder surface);

        void onSurfaceDestroyed(SurfaceTexture surface);
    }
}
