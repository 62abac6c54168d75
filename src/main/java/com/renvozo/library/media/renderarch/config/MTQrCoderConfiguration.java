/*
 * Holds a single switch for whether QR code scanning is on, with a setter that returns the object
 * for chaining.
 */
package com.renvozo.library.media.renderarch.config;

/**
 * Whether the camera scans QR codes.
 */
public class MTQrCoderConfiguration {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public MTQrCoderConfiguration setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
