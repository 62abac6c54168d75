/*
 * Groups the per-device switch that says whether the strategy applies with the preview-size and
 * picture-size configurations. isEnabled asks the enabled map for the device's first answer. Both
 * size configurations start as new instances and can be replaced through their setters.
 */
package com.renvozo.library.media.camera.strategy.config.camera;

import com.renvozo.library.media.camera.strategy.config.DeviceConfigMap;
import com.renvozo.library.media.camera.strategy.config.MTSimplePropertyConfig;

/**
 * Whether the strategy applies on a device, and its size configurations.
 */
public class MTCameraCoreCommonConfig {
    public final DeviceConfigMap<MTSimplePropertyConfig, Boolean> enabled = new DeviceConfigMap<>();
    private MTCameraPreviewSizeStrategyConfig previewSizeConfig = new MTCameraPreviewSizeStrategyConfig();
    private MTPictureSizeStrategyConfig pictureSizeConfig = new MTPictureSizeStrategyConfig();

    /**
     * The boxed Boolean lets a caller tell a missing answer (null) apart from an explicit false.
     */
    public Boolean isEnabled(String manufactory, String model) {
        return enabled.firstFor(manufactory, model);
    }

    public MTCameraPreviewSizeStrategyConfig getPreviewSizeConfig() {
        return previewSizeConfig;
    }

    /**
     * The value is stored unchecked, so a null set here is what getPreviewSizeConfig hands back.
     */
    public void setPreviewSizeConfig(MTCameraPreviewSizeStrategyConfig config) {
        previewSizeConfig = config;
    }

    public MTPictureSizeStrategyConfig getPictureSizeConfig() {
        return pictureSizeConfig;
    }

    public void setPictureSizeConfig(MTPictureSizeStrategyConfig config) {
        pictureSizeConfig = config;
    }
}
