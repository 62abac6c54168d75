package com.renvozo.library.media.renderarch.arch.eglengine.provider;

import android.opengl.EGLContext;
import android.os.Handler;

import com.renvozo.library.media.renderarch.arch.eglengine.EglEngineListener;
import com.renvozo.library.media.renderarch.gles.EglCore;

/**
 * A GL thread with its EGL context, as render stages see it.
 */
public interface EglEngineProvider {
    String STATE_IDLE = "STATE_IDLE";
    String STATE_PREPARED = "STATE_PREPARED";
    String STATE_RELEASED = "STATE_RELEASED";

    String getTag();

    String getState();

    EglCore getEglCore();

    EGLContext getEglContext();

    Handler getHandler();

    boolean isEngineReady();

    boolean isPrepared();

    boolean isReady();

    boolean isCurrentThread();

    boolean isInRenderThread();

    /** Runs the runnable on the engine thread (false when the thread is not there). */
    boolean post(Runnable runnable);

    /** Runs the runnable on the engine thread only while the context is ready. */
    boolean tryPost(Runnable runnable);

    void addListener(EglEngineListener listener);

    void removeListener(EglEngineListener listener);

    /** Drops the current window surface, keeping the context on its offscreen surface. */
    void releaseSurface();
}
