package com.renvozo.library.media.renderarch.arch.eglengine;

import java.util.ArrayList;
import java.util.List;

/**
 * The GL threads of a pipeline: the primary thread (input and producer) and the render thread
 * (consumers and outputs, sharing the primary context). One thread serves both when single-threaded.
 */
public class MTEngine {
    protected final EglEngine primaryEngine;
    protected final EglEngine renderEngine;
    private final boolean singleThread;
    private final List<EglEngineListener> eglCoreListeners = new ArrayList<>();
    private final List<EglEngineListener> engineListeners = new ArrayList<>();
    private final List<EglEngineListener> customLifecycleListeners = new ArrayList<>();
    private final List<PrepareListener> prepareListeners = new ArrayList<>();
    private boolean prepared;

    protected MTEngine(Builder builder) {
        this.singleThread = builder.singleThread;
        this.primaryEngine = new EglEngine(builder.name + "-primary");
        this.renderEngine = singleThread ? primaryEngine : new EglEngine(builder.name + "-render");
    }

    public EglEngine getPrimaryEngine() {
        return primaryEngine;
    }

    public EglEngine getRenderEngine() {
        return renderEngine;
    }

    public boolean isSingleThread() {
        return singleThread;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public List<EglEngineListener> getEglCoreListeners() {
        return eglCoreListeners;
    }

    public List<EglEngineListener> getEngineListeners() {
        return engineListeners;
    }

    public List<EglEngineListener> getCustomLifecycleListeners() {
        return customLifecycleListeners;
    }

    public void addPrepareListener(PrepareListener listener) {
        prepareListeners.add(listener);
    }

    public void removePrepareListener(PrepareListener listener) {
        prepareListeners.remove(listener);
    }

    /**
     * Starts both threads (the render context sharing the primary one). Returns true when the engine
     * was prepared already.
     */
    public synchronized boolean prepare() {
        if (prepared) {
            return true;
        }
        for (EglEngineListener l : eglCoreListeners) {
            primaryEngine.addListener(l);
        }
        for (EglEngineListener l : engineListeners) {
            renderEngine.addListener(l);
        }
        primaryEngine.prepare(null);
        if (renderEngine != primaryEngine) {
            renderEngine.prepare(primaryEngine.getEglCore());
        }
        prepared = true;
        for (PrepareListener l : new ArrayList<>(prepareListeners)) {
            l.onPrepareFinish();
        }
        return false;
    }

    /**
     * Stops both threads. Returns true when the engine's life is the user's (a custom-lifecycle engine
     * keeps its threads).
     */
    public synchronized boolean release() {
        if (renderEngine != primaryEngine) {
            renderEngine.release();
        }
        primaryEngine.release();
        prepared = false;
        return false;
    }

    public interface PrepareListener {
        void onPrepareFinish();
    }

    public static class Builder {
        protected String name = "MTEngine";
        protected boolean singleThread;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSingleThread(boolean singleThread) {
            this.singleThread = singleThread;
            return this;
        }

        public MTEngine build() {
            return new MTEngine(this);
        }
    }
}
