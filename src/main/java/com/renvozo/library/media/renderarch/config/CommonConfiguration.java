package com.renvozo.library.media.renderarch.config;

import com.renvozo.library.media.camera.hub.CameraHubNodes;

/**
 * Settings shared by the hub's parts: the preview parameters and the size choices of the project.
 */
public class CommonConfiguration {
    private MTConfigPreviewParams previewParams;
    private Object sizeStrategy;
    /** The project's fixed sizes: none fixed until the project sets some. */
    private Object sizeOverride = new CameraHubNodes.SizeOverride(null, null);
    private Object previewOption;
    private boolean externalPreviewEnabled;

    public MTConfigPreviewParams getPreviewParams() {
        return previewParams;
    }

    public CommonConfiguration setPreviewParams(MTConfigPreviewParams previewParams) {
        this.previewParams = previewParams;
        return this;
    }

    /** The project's size strategy (camera side type), or null for the camera's own. */
    @SuppressWarnings("unchecked")
    public <T> T getSizeStrategy() {
        return (T) sizeStrategy;
    }

    public CommonConfiguration setSizeStrategy(Object sizeStrategy) {
        this.sizeStrategy = sizeStrategy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getSizeOverride() {
        return (T) sizeOverride;
    }

    public CommonConfiguration setSizeOverride(Object sizeOverride) {
        this.sizeOverride = sizeOverride;
        return this;
    }

    /** The shared preview option for the render preview (opaque to the configuration). */
    public Object getPreviewOption() {
        return previewOption;
    }

    public CommonConfiguration setPreviewOption(Object previewOption) {
        this.previewOption = previewOption;
        return this;
    }

    /** Whether the preview is also drawn to an external surface. */
    public boolean isExternalPreviewEnabled() {
        return externalPreviewEnabled;
    }

    public CommonConfiguration setExternalPreviewEnabled(boolean externalPreviewEnabled) {
        this.externalPreviewEnabled = externalPreviewEnabled;
        return this;
    }
}
