package com.renvozo.library.analytics.base.network;

/**
 * How the SDK's HTTP client is set up.
 */
public class NetworkConfig {
    public final boolean testEnvironment;

    public NetworkConfig(boolean testEnvironment) {
        this.testEnvironment = testEnvironment;
    }
}
