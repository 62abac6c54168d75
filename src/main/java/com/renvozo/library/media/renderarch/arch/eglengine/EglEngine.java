package com.renvozo.library.media.renderarch.arch.eglengine;

import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineThreadProvider;

/**
 * One GL thread of an MTEngine (the primary/producer thread or the render/consumer thread).
 */
public class EglEngine extends EglEngineThreadProvider {
    private volatile EGLErrorListener errorListener;

    public EglEngine(String tag) {
        super(tag);
    }

    public void setErrorListener(EGLErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /** Hands an EGL failure of this thread to the error listener. */
    public void notifyError(int code, String message) {
        EGLErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    public interface EGLErrorListener {
        void onError(int code, String message);
    }
}
