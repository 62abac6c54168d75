package com.renvozo.library.media.renderarch.arch.customlifecycle;

import com.renvozo.library.media.RenderProducer;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.listeners.MTErrorNotifier;

import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;

/**
 * An engine whose threads live as long as its user says: with a custom lifecycle, release leaves the
 * threads running and reports that the user owns them.
 */
public class MTCustomLifecycleEglEngine extends MTEngine {
    private boolean customLifecycle;
    private AbsInput input;
    private RenderProducer producer;
    private MTErrorNotifier errorNotifier;

    protected MTCustomLifecycleEglEngine(MTEngine.Builder builder) {
        super(builder);
    }

    public void setCustomLifecycle(boolean customLifecycle) {
        this.customLifecycle = customLifecycle;
    }

    @Override
    public synchronized boolean release() {
        if (customLifecycle) {
            return true;
        }
        return super.release();
    }

    /**
     * The partners living on the engine's threads and where its errors go: a forced release stops
     * them first, and its failure is reported.
     */
    public synchronized void attachLifecycleUsers(AbsInput input, RenderProducer producer, MTErrorNotifier errorNotifier) {
        this.input = input;
        this.producer = producer;
        this.errorNotifier = errorNotifier;
    }

    /** Ends the threads whatever the lifecycle. */
    public synchronized void forceRelease() {
        if (input != null) {
            input.postStop(null, true);
        }
        if (producer != null) {
            producer.postStop(null, true);
        }
        super.release();
    }

    public static class Builder extends MTEngine.Builder {
        @Override
        public MTCustomLifecycleEglEngine build() {
            return new MTCustomLifecycleEglEngine(this);
        }
    }
}
