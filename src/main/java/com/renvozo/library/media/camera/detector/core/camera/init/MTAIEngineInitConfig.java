/*
 * Holds one app-wide switch, multiThread, which is false until set. The setter returns this, so
 * calls can be chained.
 */
package com.renvozo.library.media.camera.detector.core.camera.init;

/**
 * App-wide settings of the AI engine managers.
 */
public class MTAIEngineInitConfig {
    private boolean multiThread;

    public boolean isMultiThread() {
        return multiThread;
    }

    public MTAIEngineInitConfig setMultiThread(boolean multiThread) {
        this.multiThread = multiThread;
        return this;
    }
}
