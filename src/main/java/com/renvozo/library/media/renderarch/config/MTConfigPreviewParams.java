package com.renvozo.library.media.renderarch.config;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewParams;

/**
 * What the app decides about the preview: the picture size for a camera and the preview parameters
 * for an aspect ratio. Null leaves the choice to the camera's size strategy.
 */
public class MTConfigPreviewParams {
    public PictureSize getPictureSize(CameraInfo cameraInfo) {
        return null;
    }

    public PreviewParams getPreviewParams(AspectRatio ratio) {
        return null;
    }
}
