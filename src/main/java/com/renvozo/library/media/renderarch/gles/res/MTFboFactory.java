/*
 * Creates a framebuffer, attaches a new RGBA texture of the given size as its colour attachment 0,
 * and returns both as an MTFbo. All calls go to the GL context current on the calling thread, so
 * one must be bound first.
 */
package com.renvozo.library.media.renderarch.gles.res;

import android.opengl.GLES20;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;

/**
 * Makes framebuffers with an RGBA texture attached, on the current GL context.
 */
public final class MTFboFactory {
    private MTFboFactory() {
    }

    public static MTFbo create(int width, int height) {
        MTTexture texture = MTTexture.create(width, height);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture.getTextureId(), 0);
        // Leaves framebuffer 0 bound afterwards, not whatever was bound before the call.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new MTFbo(ids[0], texture);
    }

    /**
     * Works the same as create.
     */
    public static MTFbo createFbo(int width, int height) {
        return create(width, height);
    }
}
