package com.renvozo.library.media.camera.hub;

import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;

/**
 * The size settings of the camera source: with the Camera2 configuration (mode 2) a preview of the
 * picture's own ratio is also tried, and larger previews are allowed. The render scale keeps the
 * preview as it is in the "normal" size mode.
 */
public final class Camera2Settings implements SizeStrategyHost {
    public int mode;
    public String sizeMode = "normal";
    public final SizeListener sizeListener = new SizeListener();

    public void setCamera2Config(boolean camera2Config) {
        mode = camera2Config ? 2 : 0;
    }

    @Override
    public int getMaxPreviewSize(boolean fallBack) {
        return fallBack && mode == 2 ? 2560 : 1920;
    }

    /**
     * The scale the preview is rendered at: 1 in the "normal" mode; in the "picture" mode the
     * preview is scaled down to at most the picture's width.
     */
    public float calculateScale(PictureSize pictureSize, PreviewSize previewSize, String sizeMode) {
        if (!"picture".equals(sizeMode) || pictureSize == null || previewSize == null || previewSize.width <= 0) {
            return 1f;
        }
        return Math.min(1f, pictureSize.width * 1f / previewSize.width);
    }

    /** Whether the last chosen preview is larger than the first one found. */
    public static final class SizeListener {
        private volatile boolean previewSizeBetter;

        public void setPreviewSizeBetter(boolean better) {
            previewSizeBetter = better;
        }

        public boolean isPreviewSizeBetter() {
            return previewSizeBetter;
        }
    }
}
