/*
 * Makes GL textures for the render chain on the context current to the calling thread, and leaves
 * the touched texture target unbound (0) when done.
 */
package com.renvozo.library.media.renderarch.util;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * GL helpers of the render architecture.
 */
public final class GLUtils {
    private GLUtils() {
    }

    /** Fills ids with new external (OES) textures, linear filtered and clamped. */
    public static void createOesTextures(int[] ids) {
        // Writes ids.length new names into the caller's array in place, so the array itself
        // carries the results; an empty array makes no textures.
        GLES20.glGenTextures(ids.length, ids, 0);
        for (int id : ids) {
            // External textures only allow clamp-to-edge wrapping, which is what the two wrap
            // parameters set.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /** Uploads bitmap into the 2D texture id (a new one when id is 0), linear filtered and clamped; returns the id. */
    public static int loadBitmapTexture(int id, Bitmap bitmap) {
        // GL never hands out zero as a texture name, so zero asks for a new texture; a nonzero id
        // is bound again and its image replaced.
        if (id == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            id = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Fully qualified because this class shadows the platform GLUtils; uploads level 0 with no
        // border, in the bitmap's own format.
        android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return id;
    }
}
