package com.renvozo.library.media.renderarch.arch.eglengine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.renvozo.library.media.camera.nodes.NodesServer;

/**
 * The GL threads of a pipeline: the primary thread (input and producer) and the render thread
 * (consumers and outputs, sharing the primary context). One thread serves both when single-threaded.
 */
public class MTEngine implements MTEngineProxy {
    protected final EglEngine primaryEngine;
    protected final EglEngine renderEngine;
    private final boolean singleThread;
    private final String name;
    private final List<EglEngineListener> eglCoreListeners;
    private final List<EglEngineListener> engineListeners;
    private final List<EglEngineListener> customLifecycleListeners;
    private final List<PrepareListener> prepareListeners = new ArrayList<>();
    private boolean prepared;
    private boolean useSharedContext = true;
    private NodesServer nodesServer;
    private final List<EglEngine.EGLErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final EglEngine.EGLErrorListener errorFanOut = new EglEngine.EGLErrorListener() {
        @Override
        public void onError(int code, String message) {
            for (EglEngine.EGLErrorListener listener : errorListeners) {
                listener.onError(code, message);
            }
        }
    };

    protected MTEngine(Builder builder) {
        this.singleThread = builder.singleThread;
        this.name = builder.name;
        this.primaryEngine = new EglEngine(builder.name + "-primary");
        this.renderEngine = singleThread ? primaryEngine : new EglEngine(builder.name + "-render");
        this.useSharedContext = builder.useSharedContext;
        this.eglCoreListeners = new ThreadListeners(primaryEngine);
        this.engineListeners = new ThreadListeners(renderEngine);
        // Listeners of an engine whose lifecycle its user drives hear the render thread too.
        this.customLifecycleListeners = new ThreadListeners(renderEngine);
        primaryEngine.setErrorListener(errorFanOut);
        renderEngine.setErrorListener(errorFanOut);
    }

    @Override
    public MTEngine getEngine() {
        return this;
    }

    @Override
    public boolean isAsyncEngineSupported() {
        return true;
    }

    /** A recorder's own thread; it is prepared sharing the render context and ends with the recording. */
    @Override
    public EglEngine getAsyncEngine() {
        return new EglEngine(name + "-record");
    }

    /** Whether the render thread's context shares the primary one (textures pass between them). */
    public boolean isUseSharedContext() {
        return useSharedContext;
    }

    public void setUseSharedContext(boolean useSharedContext) {
        this.useSharedContext = useSharedContext;
    }

    public void addEglErrorListener(EglEngine.EGLErrorListener listener) {
        if (listener != null && !errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    public void removeEglErrorListener(EglEngine.EGLErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addEngineListener(EglEngineListener listener) {
        if (listener != null && !engineListeners.contains(listener)) {
            engineListeners.add(listener);
        }
    }

    public void removeEngineListener(EglEngineListener listener) {
        engineListeners.remove(listener);
    }

    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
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
        primaryEngine.prepare(null);
        if (renderEngine != primaryEngine) {
            renderEngine.prepare(useSharedContext ? primaryEngine.getEglCore() : null);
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

    /**
     * A listener list whose members join (and leave) their thread at once: one added to a prepared
     * engine hears its core on the running thread.
     */
    private static final class ThreadListeners extends ArrayList<EglEngineListener> {
        private final EglEngine thread;

        ThreadListeners(EglEngine thread) {
            this.thread = thread;
        }

        @Override
        public boolean add(EglEngineListener listener) {
            thread.addListener(listener);
            return super.add(listener);
        }

        @Override
        public boolean remove(Object listener) {
            thread.removeListener((EglEngineListener) listener);
            return super.remove(listener);
        }
    }

    public interface PrepareListener {
        void onPrepareFinish();
    }

    public static class Builder {
        protected String name = "MTEngine";
        protected boolean singleThread;
        protected boolean useSharedContext = true;

        public Builder setUseSharedContext(boolean useSharedContext) {
            this.useSharedContext = useSharedContext;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /** Takes the settings of another engine builder (a hub's engine config); null keeps these. */
        public Builder setConfig(Builder config) {
            if (config != null) {
                name = config.name;
                singleThread = config.singleThread;
                useSharedContext = config.useSharedContext;
            }
            return this;
        }

        public MTEngine build() {
            return new MTEngine(this);
        }
    }
}
