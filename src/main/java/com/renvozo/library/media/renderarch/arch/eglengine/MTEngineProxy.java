package com.renvozo.library.media.renderarch.arch.eglengine;

/**
 * The threads of an engine that a stage outside the pipeline (a recorder, a capture) may work on.
 */
public interface MTEngineProxy {
    EglEngine getRenderEngine();

    EglEngine getPrimaryEngine();

    MTEngine getEngine();

    /** The engine a stage outside the pipeline works on by default: the render one. */
    default EglEngine getEngineProvider() {
        return getRenderEngine();
    }

    /** Whether a recorder may encode on a thread of its own, sharing the render context. */
    default boolean isAsyncEngineSupported() {
        return false;
    }

    /** A new thread for a recorder, not yet prepared (null when not supported). */
    default EglEngine getAsyncEngine() {
        return null;
    }

    /** Whether captures have a thread of their own (the primary one, so the preview keeps its pace) apart from the render thread. */
    default boolean useCaptureEngineThread() {
        return getPrimaryEngine() != getRenderEngine();
    }
}
