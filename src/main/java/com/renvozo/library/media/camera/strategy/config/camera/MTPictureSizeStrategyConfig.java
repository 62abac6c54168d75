package com.renvozo.library.media.camera.strategy.config.camera;

import com.renvozo.library.media.camera.strategy.config.DeviceConfigMap;
import com.renvozo.library.media.camera.strategy.config.MTPictureRatioConfigValue;
import com.renvozo.library.media.camera.strategy.config.MTRatioConfigKey;
import com.renvozo.library.media.camera.strategy.config.MTSizeConfigValue;

import java.util.Map;

/**
 * Picture sizes by device: the picture ratio to take for a chosen aspect ratio (keyed by its
 * height-over-width value), and the largest picture per ratio.
 */
public class MTPictureSizeStrategyConfig {
    public final DeviceConfigMap<MTRatioConfigKey, MTPictureRatioConfigValue> pictureRatios = new DeviceConfigMap<>();
    public final DeviceConfigMap<MTRatioConfigKey, MTSizeConfigValue> maxSizes = new DeviceConfigMap<>();

    public Map<MTRatioConfigKey, MTPictureRatioConfigValue> getPictureRatioMap(String manufactory, String model) {
        return pictureRatios.getFor(manufactory, model);
    }

    public Map<MTRatioConfigKey, MTSizeConfigValue> getMaxSizeMap(String manufactory, String model) {
        return maxSizes.getFor(manufactory, model);
    }
}
