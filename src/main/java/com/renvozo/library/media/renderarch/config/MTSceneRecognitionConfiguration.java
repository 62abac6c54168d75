/*
 * Holds whether scene recognition runs and the interval in milliseconds between runs; each setter
 * returns the object so calls can be chained.
 */
package com.renvozo.library.media.renderarch.config;

/**
 * Whether and how often the camera recognizes the scene.
 */
public class MTSceneRecognitionConfiguration {
    private boolean enabled;
    /**
     * Defaults to 1000 ms, so one recognition a second when nothing is set.
     */
    private long intervalMs = 1000;

    public boolean isEnabled() {
        return enabled;
    }

    public MTSceneRecognitionConfiguration setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public MTSceneRecognitionConfiguration setIntervalMs(long intervalMs) {
        this.intervalMs = intervalMs;
        return this;
    }
}
