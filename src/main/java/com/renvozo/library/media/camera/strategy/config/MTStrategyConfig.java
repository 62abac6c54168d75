/*
 * Wraps the delivered strategy's camera configuration, the one value given at construction and
 * returned as is by getCameraConfig.
 */
package com.renvozo.library.media.camera.strategy.config;

import com.renvozo.library.media.camera.strategy.config.camera.MTCameraStrategyConfig;

/**
 * The online strategy as delivered: its camera part.
 */
public class MTStrategyConfig {
    private final MTCameraStrategyConfig cameraConfig;

    public MTStrategyConfig(MTCameraStrategyConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    public MTCameraStrategyConfig getCameraConfig() {
        return cameraConfig;
    }
}
