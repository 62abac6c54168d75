package com.renvozo.library.media.camera.strategy.config.camera;

/**
 * Camera1 switches of the strategy; none are read yet.
 */
public class MTCamera1StrategyConfig {
}
