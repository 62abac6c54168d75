package com.renvozo.library.media.renderarch.arch.strategy;

import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;

/**
 * What the camera strategy says about rendering the preview: whether its texture may be rendered
 * smaller than the preview, and the size it suggests (no larger than the picture, in the preview's
 * proportions).
 */
public class MTCameraRenderStrategyAdapter {
    private final boolean enabled;
    private final boolean textureSizeStrategyEnabled;

    protected MTCameraRenderStrategyAdapter(Builder builder) {
        this.enabled = builder.enabled;
        this.textureSizeStrategyEnabled = builder.textureSizeStrategyEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTextureSizeStrategyEnabled() {
        return textureSizeStrategyEnabled;
    }

    /**
     * The preview's render texture size: the preview size, brought down to the picture's width
     * when the picture is narrower, keeping the preview's proportions.
     */
    public Size pickPreviewRenderTextureSize(PictureSize pictureSize, PreviewSize previewSize) {
        if (pictureSize == null || previewSize.width <= 0 || pictureSize.width >= previewSize.width) {
            return new Size(previewSize.width, previewSize.height);
        }
        int width = pictureSize.width;
        int height = Math.round(previewSize.height * (width / (float) previewSize.width));
        return new Size(width, height);
    }

    public static class Builder {
        private boolean enabled;
        private boolean textureSizeStrategyEnabled;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setTextureSizeStrategyEnabled(boolean enabled) {
            this.textureSizeStrategyEnabled = enabled;
            return this;
        }

        public MTCameraRenderStrategyAdapter build() {
            return new MTCameraRenderStrategyAdapter(this);
        }
    }
}
