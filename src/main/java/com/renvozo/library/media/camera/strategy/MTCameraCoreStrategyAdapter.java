package com.renvozo.library.media.camera.strategy;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.strategy.config.MTStrategyConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera core's online strategy: per-device answers that override the local configuration.
 * This base has no strategy data: every answer is "none" and the local configuration applies.
 */
public class MTCameraCoreStrategyAdapter {

    /**
     * What a strategy is made from: whether it is active and the configuration it starts with.
     */
    public static class Builder {
        private boolean active = true;
        private MTStrategyConfig strategyConfig;

        public Builder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public Builder setStrategyConfig(MTStrategyConfig strategyConfig) {
            this.strategyConfig = strategyConfig;
            return this;
        }
    }

    private final boolean active;
    private final List<BaseStrategy> strategies = new ArrayList<>();
    private boolean initialized;

    public MTCameraCoreStrategyAdapter() {
        this(new Builder());
    }

    public MTCameraCoreStrategyAdapter(Builder builder) {
        this.active = builder.active;
        if (builder.strategyConfig != null) {
            initialized = init(builder.strategyConfig);
        }
    }

    /**
     * Takes a configuration; false when it cannot be used.
     */
    protected boolean init(MTStrategyConfig strategyConfig) {
        return false;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected void addStrategy(BaseStrategy strategy) {
        strategies.add(strategy);
    }

    /**
     * Whether the strategy's answers are used at all.
     */
    public boolean isCommonConfigEnabled() {
        return false;
    }

    /**
     * Whether sizes are taken from the strategy (when it is enabled).
     */
    public boolean isSizeStrategyEnabled() {
        return true;
    }

    /**
     * The back camera's minimal zoom for this device, or null for no data.
     */
    @Nullable
    public Double getBackFacingMinZoomValue() {
        return null;
    }

    @Nullable
    public Boolean isForceOpenCamera2() {
        return null;
    }

    @Nullable
    public Boolean isOpenCamera2() {
        return null;
    }

    /**
     * Whether the wide camera may be used on this device, or null for no data.
     */
    @Nullable
    public Boolean isSupportWideFovByUsingCameraId() {
        return null;
    }

    @Nullable
    public PictureSize pickPictureSize(@NonNull CameraInfo cameraInfo) {
        return null;
    }

    @Nullable
    public PreviewSize pickPreviewSize(@NonNull CameraInfo cameraInfo, @Nullable PictureSize pictureSize) {
        return null;
    }

    protected String getManufactory() {
        return Build.MANUFACTURER;
    }

    protected String getModel() {
        return Build.MODEL;
    }
}
