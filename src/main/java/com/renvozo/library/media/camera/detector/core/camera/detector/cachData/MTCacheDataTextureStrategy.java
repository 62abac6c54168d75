package com.renvozo.library.media.camera.detector.core.camera.detector.cachData;

import android.opengl.GLES20;

import com.renvozo.library.media.renderarch.gles.GlUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads cached masks into GL textures (on the calling GL thread) and deletes them on release.
 */
public class MTCacheDataTextureStrategy {
    private final List<Integer> textures = new ArrayList<>();

    /** A texture of the pixels (width x height, in format) or 0 when none could be made. */
    public int loadTexture(ByteBuffer pixels, int width, int height, int format) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        if (ids[0] == 0) {
            return 0;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlUtil.uploadBufferToTexture(ids[0], pixels, width, height, format);
        textures.add(ids[0]);
        return ids[0];
    }

    public void release() {
        for (int id : textures) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
        }
        textures.clear();
    }
}
