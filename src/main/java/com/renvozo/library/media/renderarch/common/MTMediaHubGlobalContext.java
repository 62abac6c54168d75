/*
 * Process-wide holder of one media configuration, reached through an eagerly created singleton;
 * setConfig replaces the held object wholesale.
 */
package com.renvozo.library.media.renderarch.common;

import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;

/**
 * The configuration all media hubs start from.
 */
public final class MTMediaHubGlobalContext {
    private static final MTMediaHubGlobalContext INSTANCE = new MTMediaHubGlobalContext();
    /**
     * Starts as a default configuration, so getConfig returns an object until setConfig is given
     * null.
     */
    private MTMediaConfiguration config = new MTMediaConfiguration();

    public static MTMediaHubGlobalContext getInstance() {
        return INSTANCE;
    }

    public MTMediaConfiguration getConfig() {
        return config;
    }

    public void setConfig(MTMediaConfiguration config) {
        this.config = config;
    }
}
