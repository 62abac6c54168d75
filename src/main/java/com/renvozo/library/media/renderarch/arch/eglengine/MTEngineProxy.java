package com.renvozo.library.media.renderarch.arch.eglengine;

/**
 * The threads of an engine that a stage outside the pipeline (a recorder, a capture) may work on.
 */
public interface MTEngineProxy {
    EglEngine getRenderEngine();

    EglEngine getPrimaryEngine();

    /** The thread captures are drawn on: the primary one, so the preview keeps its pace. */
    default EglEngine getCaptureEngine() {
        return getPrimaryEngine();
    }

    MTEngine getEngine();

    /** Whether captures have a thread of their own, apart from the render thread. */
    default boolean useCaptureEngineThread() {
        return getCaptureEngine() != getRenderEngine();
    }
}
