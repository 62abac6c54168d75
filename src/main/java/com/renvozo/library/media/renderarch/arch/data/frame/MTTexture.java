/*
 * Owns one GL 2D texture id with a fixed size. create allocates an empty RGBA texture on the
 * calling thread's current context, and release deletes it once. The nested FenceHolder carries a
 * GL sync handle from the thread that writes the texture to the one that uses it next.
 */
package com.renvozo.library.media.renderarch.arch.data.frame;

import android.opengl.GLES20;

/**
 * A GL 2D texture with its size.
 */
public class MTTexture {
    private int textureId;
    private final int width;
    private final int height;
    private final FenceHolder fenceHolder = new FenceHolder();

    /** The GL fence that the last writer of the texture left, for the next user to wait on. */
    public static class FenceHolder {
        /**
         * Volatile because the fence is set on one thread and read on another without locking.
         */
        private volatile long fence;

        public void setFence(long fence) {
            this.fence = fence;
        }

        public long getFence() {
            return fence;
        }
    }

    public MTTexture(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    /** Makes an RGBA texture of the given size on the current GL context. */
    public static MTTexture create(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data reserves width x height x 4 bytes without filling them; for example, 1280x720
        // reserves 3,686,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        // Unbinding keeps later GL calls on this context from changing the new texture by
        // accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new MTTexture(ids[0], width, height);
    }

    public FenceHolder getFenceHolder() {
        return fenceHolder;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
