package com.renvozo.library.media.renderarch.arch.output;

import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.gles.EglCore;

/**
 * Where the render thread's finished frames go (the screen, a recorder, an external surface, a
 * cache): made ready with the render context, handed each frame's texture, released with the context.
 */
public abstract class AbsTextureOutputReceiver {
    private volatile boolean initialized;

    public abstract String getName();

    protected abstract void onPrepareGLContext(EglCore eglCore);

    /** Draws the frame's texture; true when it was output. */
    protected abstract boolean onOutputTexture(RenderTexturePrograms programs, RenderFrameData frameData, int textureId);

    protected abstract void onReleaseGLContext();

    /** Makes the receiver's own surface current (false when it has none). */
    public boolean makeCurrent() {
        return false;
    }

    /** Whether the receiver draws to a surface of its own that must be made current first. */
    public boolean needMakeCurrent() {
        return isScreenOutput();
    }

    public boolean isScreenOutput() {
        return false;
    }

    public boolean isSurfaceOutput() {
        return isScreenOutput();
    }

    /** Whether frames may be handed to it now. */
    public boolean isAvailable() {
        return true;
    }

    /** Whether the calling thread is the one the receiver records on (a recorder's own thread). */
    public boolean isOnRecordThread() {
        return false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public final void initialize(EglCore eglCore) {
        onPrepareGLContext(eglCore);
        initialized = true;
    }

    public final boolean outputTexture(RenderTexturePrograms programs, RenderFrameData frameData, int textureId) {
        if (!initialized || !isAvailable()) {
            return false;
        }
        return onOutputTexture(programs, frameData, textureId);
    }

    public final void release() {
        if (initialized) {
            initialized = false;
            onReleaseGLContext();
        }
    }
}
