package com.renvozo.library.media.renderarch.gles;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.Buffer;

/**
 * Small GL helpers.
 */
public final class GlUtil {
    private GlUtil() {
    }

    public static boolean hasGlContext() {
        android.opengl.EGLContext context = EGL14.eglGetCurrentContext();
        return context != null && !context.equals(EGL14.EGL_NO_CONTEXT);
    }

    public static boolean isValidTexture(int textureId) {
        return textureId > 0 && GLES20.glIsTexture(textureId);
    }

    /** The GLES major version of the current context (2 where it can't be read). */
    public static int getGlVersion() {
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        if (version != null && version.startsWith("OpenGL ES 3")) {
            return 3;
        }
        return 2;
    }

    /** Uploads RGBA pixels of the given size into a 2D texture. */
    public static void uploadBufferToTexture(int textureId, Buffer pixels, int width, int height) {
        uploadBufferToTexture(textureId, pixels, width, height, GLES20.GL_RGBA);
    }

    /** The same in another byte format (GL_LUMINANCE: one byte a texel, rows packed). */
    public static void uploadBufferToTexture(int textureId, Buffer pixels, int width, int height, int format) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    static long createFenceSync() {
        if (getGlVersion() < 3) {
            GLES20.glFlush();
            return 0;
        }
        return GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
    }
}
