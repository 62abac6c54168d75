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
}
