package com.renvozo.library.media.renderarch.arch.eglengine;

import com.renvozo.library.media.renderarch.gles.EglCore;

/**
 * Told of the life of an engine thread's EGL context. Every step has an empty default, so a listener
 * overrides the ones it needs.
 */
public interface EglEngineListener {
    /** The context was made on the engine thread. */
    default void onEglContextCreated(EglCore eglCore) {
    }

    default void onEglCorePrepared(EglCore eglCore) {
    }

    default void onEglCoreInit(EglCore eglCore) {
    }

    default void onPrepareFinish() {
    }

    /** The context is about to be released (still current). */
    default void beforeEglContextRelease() {
    }

    default void onEglCoreReleasing() {
    }

    default void onEglCoreReleased() {
    }

    default void onEngineStopped() {
    }
}
