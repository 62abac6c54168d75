package com.renvozo.library.media.renderarch.arch.source;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngineProxy;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProvider;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;

/**
 * Binds a source to the pipeline that renders it: once the pipeline is known, the binder makes the
 * source's input engine on the pipeline's primary thread (onCreateEngine) and keeps it. It is a node
 * of the hub and hears when the preview shows its first frame.
 */
public abstract class AbsBaseSourceRenderBinder<T extends AbsInput> implements Nodes,
        AbsRenderManager.FirstFrameRenderCallback {
    private T engine;
    private NodesServer nodesServer;
    private EngineContext engineContext;
    protected ProcessPipeline pipeline;
    private volatile boolean firstFrameRendered;

    /** Makes the input engine (setEngine) on the engine context's threads. */
    protected abstract void onCreateEngine();

    /** The source is rendered by pipeline: the input engine is made for it. */
    public void bindPipeline(ProcessPipeline pipeline) {
        this.pipeline = pipeline;
        this.engineContext = new EngineContext(pipeline.getEngineProxy());
        onCreateEngine();
    }

    public ProcessPipeline getPipeline() {
        return pipeline;
    }

    public EngineContext getEngineContext() {
        return engineContext;
    }

    protected void setEngine(T engine) {
        this.engine = engine;
    }

    public T getEngine() {
        return engine;
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        attachNodesServer(nodesServer);
    }

    public void attachNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    @Override
    public void onFirstFrameRendered() {
        firstFrameRendered = true;
    }

    public boolean isFirstFrameRendered() {
        return firstFrameRendered;
    }

    /** The source lets go of its device: the binder lets go of what it handed the device. */
    public void release() {
    }

    /** The threads of the pipeline an input engine works on. */
    public static class EngineContext {
        private final MTEngineProxy engineProxy;

        public EngineContext(MTEngineProxy engineProxy) {
            this.engineProxy = engineProxy;
        }

        /** The primary thread, where inputs package their frames. */
        public EglEngineProvider getEglEngineProvider() {
            return engineProxy.getPrimaryEngine();
        }

        public MTEngineProxy getEngineProxy() {
            return engineProxy;
        }
    }
}
