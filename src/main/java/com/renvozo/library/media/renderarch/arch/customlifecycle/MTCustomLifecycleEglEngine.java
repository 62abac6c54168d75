package com.renvozo.library.media.renderarch.arch.customlifecycle;

import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;

/**
 * An engine whose threads live as long as its user says: with a custom lifecycle, release leaves the
 * threads running and reports that the user owns them.
 */
public class MTCustomLifecycleEglEngine extends MTEngine {
    private boolean customLifecycle;

    protected MTCustomLifecycleEglEngine(MTEngine.Builder builder) {
        super(builder);
    }

    public void setCustomLifecycle(boolean customLifecycle) {
        this.customLifecycle = customLifecycle;
    }

    public boolean isCustomLifecycle() {
        return customLifecycle;
    }

    @Override
    public synchronized boolean release() {
        if (customLifecycle) {
            return true;
        }
        return super.release();
    }

    /** Ends the threads whatever the lifecycle. */
    public synchronized void forceRelease() {
        super.release();
    }

    public static class Builder extends MTEngine.Builder {
        @Override
        public MTCustomLifecycleEglEngine build() {
            return new MTCustomLifecycleEglEngine(this);
        }
    }
}
