/*
 * Immutable settings of the upload SDK, made only through Builder. Each setter returns the builder
 * so calls chain, and build copies every field into a new config. If nothing is set, APM is on,
 * the connect timeout is 10000 ms, the read/write timeout is 30000 ms, and the test environment
 * and disabled parallel mode are both off.
 */
package com.renvozo.puff;

import android.app.Application;

/**
 * Settings of the upload SDK.
 */
public class PuffConfig {
    public final Application application;
    public final boolean testEnvironment;
    public final boolean apmEnabled;
    public final long connectTimeoutMillis;
    public final long readWriteTimeoutMillis;
    /**
     * This is private, unlike the other fields, and is read through isDisableParallelMode.
     */
    private final boolean disableParallelMode;

    private PuffConfig(Builder b) {
        application = b.application;
        testEnvironment = b.testEnvironment;
        apmEnabled = b.apmEnabled;
        connectTimeoutMillis = b.connectTimeoutMillis;
        readWriteTimeoutMillis = b.readWriteTimeoutMillis;
        disableParallelMode = b.disableParallelMode;
    }

    public boolean isDisableParallelMode() {
        return disableParallelMode;
    }

    public static class Builder {
        private final Application application;
        private boolean testEnvironment;
        private boolean apmEnabled = true;
        private long connectTimeoutMillis = 10000L;
        private long readWriteTimeoutMillis = 30000L;
        private boolean disableParallelMode;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setTestEnvironment(boolean test) {
            testEnvironment = test;
            return this;
        }

        public Builder setApmEnabled(boolean enabled) {
            apmEnabled = enabled;
            return this;
        }

        /**
         * Both timeouts are in milliseconds and are set together. They are stored as given, with
         * no range check.
         */
        public Builder setTimeouts(long connectMillis, long readWriteMillis) {
            connectTimeoutMillis = connectMillis;
            readWriteTimeoutMillis = readWriteMillis;
            return this;
        }

        public Builder setDisableParallelMode(boolean disable) {
            disableParallelMode = disable;
            return this;
        }

        /**
         * Each build makes a new config, so changing the builder later leaves earlier configs as
         * they were.
         */
        public PuffConfig build() {
            return new PuffConfig(this);
        }
    }
}
