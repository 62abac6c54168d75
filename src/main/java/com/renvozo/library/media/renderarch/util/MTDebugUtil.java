/*
 * Turns raw RGBA bytes or a GL texture into a bitmap and writes it as a PNG under MTCameraDebug on
 * external storage. saveTexture reads the texture back through a temporary framebuffer, packs the
 * bytes with createBitmap and hands the bitmap to saveBitmap, which returns null instead of
 * throwing when anything fails.
 */
package com.renvozo.library.media.renderarch.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Environment;

import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Debug pictures: bitmaps from RGBA buffers and textures, saved as PNG in MTCameraDebug on the
 * external storage.
 */
public final class MTDebugUtil {
    private MTDebugUtil() {
    }

    /** A bitmap of width x height RGBA pixels laid out stride bytes a row. */
    public static Bitmap createBitmap(ByteBuffer rgba, int stride, int width, int height) {
        if (rgba == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Reading through a duplicate with absolute gets leaves the caller's buffer position and
        // limit as they were.
        ByteBuffer src = rgba.duplicate();
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // stride may exceed width * 4 when rows are padded; only the first width pixels of
                // each row are read.
                int p = y * stride + x * 4;
                int r = src.get(p) & 0xff, g = src.get(p + 1) & 0xff, b = src.get(p + 2) & 0xff, a = src.get(p + 3) & 0xff;
                // Repacks into the ARGB int that setPixels takes: bytes r=0x10, g=0x20, b=0x30,
                // a=0xff give 0xff102030.
                row[x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        return bitmap;
    }

    public static File saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "MTCameraDebug");
        // A null bitmap, or a folder that neither exists nor can be made, gives null.
        if (bitmap == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static File saveDebugImage(Bitmap bitmap, String name) {
        return saveBitmap(bitmap, name);
    }

    /** Reads texture (width x height) on the current GL context and saves it. */
    public static File saveTexture(int texture, int width, int height, String name) {
        // Needs a current GL context; the texture becomes the temporary framebuffer's colour
        // attachment so glReadPixels reads it, and the default framebuffer is bound again before
        // release.
        com.renvozo.library.media.renderarch.arch.data.frame.MTFbo fbo = MTFboFactory.create(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.getFboId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        fbo.release();
        return saveBitmap(createBitmap(pixels, width * 4, width, height), name);
    }

    /** Saves what fbo holds as an image named name. */
    public static File dumpFbo(com.renvozo.library.media.renderarch.arch.data.frame.MTFbo fbo, String name) {
        return saveTexture(fbo.getTextureId(), fbo.getWidth(), fbo.getHeight(), name);
    }
}
