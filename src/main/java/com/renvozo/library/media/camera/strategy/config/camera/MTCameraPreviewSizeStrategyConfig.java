/*
 * Holds four per-device tables for choosing a preview size: sizes to force, largest sizes to use,
 * camera size limits, and a fallback default. The first three are keyed by device plus ratio; the
 * default is keyed by device alone because it does not depend on a ratio. Each getter passes the
 * manufacturer and model to the matching DeviceConfigMap and returns the map it gives back.
 */
package com.renvozo.library.media.camera.strategy.config.camera;

import com.renvozo.library.media.camera.strategy.config.DeviceConfigMap;
import com.renvozo.library.media.camera.strategy.config.MTRatioConfigKey;
import com.renvozo.library.media.camera.strategy.config.MTSimplePropertyConfig;
import com.renvozo.library.media.camera.strategy.config.MTSizeConfigValue;

import java.util.Map;

/**
 * Preview sizes by device and ratio: sizes to force, the largest to use, the camera's limit, and
 * the default when nothing fits.
 */
public class MTCameraPreviewSizeStrategyConfig {
    /**
     * The field is final but public, so the reference is fixed while its entries are filled
     * through the field itself; the class has no methods that add entries.
     */
    public final DeviceConfigMap<MTRatioConfigKey, MTSizeConfigValue> forceSizes = new DeviceConfigMap<>();
    public final DeviceConfigMap<MTRatioConfigKey, MTSizeConfigValue> maxSizes = new DeviceConfigMap<>();
    public final DeviceConfigMap<MTRatioConfigKey, MTSizeConfigValue> cameraSizeLimits = new DeviceConfigMap<>();
    public final DeviceConfigMap<MTSimplePropertyConfig, MTSizeConfigValue> defaultSizes = new DeviceConfigMap<>();

    /**
     * The returned map keeps its MTRatioConfigKey keys, so a caller can still choose among the
     * entries by getRatio for the aspect ratio it wants.
     */
    public Map<MTRatioConfigKey, MTSizeConfigValue> getForceSizeMap(String manufactory, String model) {
        return forceSizes.getFor(manufactory, model);
    }

    public Map<MTRatioConfigKey, MTSizeConfigValue> getMaxSizeMap(String manufactory, String model) {
        return maxSizes.getFor(manufactory, model);
    }

    public Map<MTRatioConfigKey, MTSizeConfigValue> getCameraSizeLimitMap(String manufactory, String model) {
        return cameraSizeLimits.getFor(manufactory, model);
    }

    public Map<MTSimplePropertyConfig, MTSizeConfigValue> getDefaultSizeMap(String manufactory, String model) {
        return defaultSizes.getFor(manufactory, model);
    }
}
