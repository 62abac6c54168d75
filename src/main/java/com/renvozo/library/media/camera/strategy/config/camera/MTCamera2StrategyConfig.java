package com.renvozo.library.media.camera.strategy.config.camera;

import com.renvozo.library.media.camera.strategy.config.DeviceConfigMap;
import com.renvozo.library.media.camera.strategy.config.MTSimplePropertyConfig;

/**
 * Camera2 answers by device: whether to open Camera2 (forced or preferred), the back camera's
 * minimal zoom, and whether the wide camera is opened by its id. Null means no data.
 */
public class MTCamera2StrategyConfig {
    public final DeviceConfigMap<MTSimplePropertyConfig, Boolean> forceOpenCamera2 = new DeviceConfigMap<>();
    public final DeviceConfigMap<MTSimplePropertyConfig, Boolean> openCamera2 = new DeviceConfigMap<>();
    public final DeviceConfigMap<MTSimplePropertyConfig, Double> backFacingMinZoom = new DeviceConfigMap<>();
    public final DeviceConfigMap<MTSimplePropertyConfig, Boolean> wideFovByCameraId = new DeviceConfigMap<>();

    public Boolean isForceOpenCamera2(String manufactory, String model) {
        return forceOpenCamera2.firstFor(manufactory, model);
    }

    public Boolean isOpenCamera2(String manufactory, String model) {
        return openCamera2.firstFor(manufactory, model);
    }

    public Double getBackFacingMinZoomValue(String manufactory, String model) {
        return backFacingMinZoom.firstFor(manufactory, model);
    }

    public Boolean isSupportWideFovByUsingCameraId(String manufactory, String model) {
        return wideFovByCameraId.firstFor(manufactory, model);
    }
}
