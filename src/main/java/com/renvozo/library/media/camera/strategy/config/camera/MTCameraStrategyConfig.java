/*
 * Bundles the Camera1, Camera2 and common camera configurations in one holder whose references are
 * fixed at construction; each getter returns exactly what the constructor received.
 */
package com.renvozo.library.media.camera.strategy.config.camera;

/**
 * The camera part of the strategy: Camera1, Camera2 and common configurations.
 */
public class MTCameraStrategyConfig {
    private final MTCamera1StrategyConfig camera1Config;
    private final MTCamera2StrategyConfig camera2Config;
    private final MTCameraCoreCommonConfig commonConfig;

    /**
     * None of the three arguments is checked, so any of them may be null and callers of the
     * getters have to allow for that.
     */
    public MTCameraStrategyConfig(MTCamera1StrategyConfig camera1Config, MTCamera2StrategyConfig camera2Config,
                                  MTCameraCoreCommonConfig commonConfig) {
        this.camera1Config = camera1Config;
        this.camera2Config = camera2Config;
        this.commonConfig = commonConfig;
    }

    public MTCamera1StrategyConfig getCamera1Config() {
        return camera1Config;
    }

    public MTCamera2StrategyConfig getCamera2Config() {
        return camera2Config;
    }

    public MTCameraCoreCommonConfig getCommonConfig() {
        return commonConfig;
    }
}
