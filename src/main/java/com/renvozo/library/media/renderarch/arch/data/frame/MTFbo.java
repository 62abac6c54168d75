/*
 * Pairs a GL framebuffer id with the MTTexture it holds. Size queries read through to the texture,
 * and release deletes the framebuffer and then the texture on the current GL context.
 */
package com.renvozo.library.media.renderarch.arch.data.frame;

import android.opengl.GLES20;

/**
 * A GL framebuffer with its colour texture attached.
 */
public class MTFbo {
    private int fboId;
    private final MTTexture texture;

    public MTFbo(int fboId, MTTexture texture) {
        this.fboId = fboId;
        this.texture = texture;
    }

    public int getFboId() {
        return fboId;
    }

    public int getFramebufferId() {
        return fboId;
    }

    public MTTexture getTexture() {
        return texture;
    }

    public int getTextureId() {
        return texture.getTextureId();
    }

    public int getWidth() {
        return texture.getWidth();
    }

    public int getHeight() {
        return texture.getHeight();
    }

    public boolean isSize(int width, int height) {
        return getWidth() == width && getHeight() == height;
    }

    public boolean isSizeMatch(int width, int height) {
        return isSize(width, height);
    }

    public void release() {
        // Id 0 marks a framebuffer that is already released, so a second release skips the GL
        // delete; the texture's own release has the same guard.
        if (fboId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{fboId}, 0);
            fboId = 0;
        }
        texture.release();
    }

    @Override
    public String toString() {
        return "MTFbo{" + fboId + "," + getWidth() + "x" + getHeight() + "}";
    }
}
