package com.renvozo.library.media.renderarch.arch.eglengine.provider;

import com.renvozo.library.media.renderarch.gles.EglCore;

/**
 * The engine calls that only the pipeline makes: start, stop and the cores to share.
 */
public interface EglEngineProviderInternal extends EglEngineProvider {
    /** Starts the thread and makes the context (sharing sharedCore when given). */
    void prepare(EglCore sharedCore);

    void release();

    EglCore getDefaultEglCore();

    EglCore getSharedEglCore();

    boolean isRenderThreadCreated();

    void onOutputReceiversEmpty();

    /** Whether the engine's context is ready for work. */
    default boolean isEngineStarted() {
        return isEngineReady();
    }

    default String getEngineState() {
        return getState();
    }

    /** Runs the runnable on the engine's thread (false when the thread is not there). */
    default boolean postToRenderThread(Runnable runnable) {
        return post(runnable);
    }

    /** Makes the engine's own context current again (on its offscreen surface). */
    default void makeCurrent() {
        releaseSurface();
    }
}
