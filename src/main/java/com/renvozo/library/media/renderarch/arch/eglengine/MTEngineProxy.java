package com.renvozo.library.media.renderarch.arch.eglengine;

/**
 * The threads of an engine that a stage outside the pipeline (a recorder, a capture) may work on.
 */
public class MTEngineProxy {
    private final MTEngine engine;

    public MTEngineProxy(MTEngine engine) {
        this.engine = engine;
    }

    public EglEngine getRenderEngine() {
        return engine.getRenderEngine();
    }

    public EglEngine getPrimaryEngine() {
        return engine.getPrimaryEngine();
    }

    /** The thread captures are drawn on: the primary one, so the preview keeps its pace. */
    public EglEngine getCaptureEngine() {
        return engine.getPrimaryEngine();
    }
}
