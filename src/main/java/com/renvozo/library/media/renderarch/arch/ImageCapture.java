package com.renvozo.library.media.renderarch.arch;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.renvozo.library.media.camera.common.MTCaptureResultByteBufferImage;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws a captured frame (a framebuffer's texture) cropped, mirrored and turned, into a new
 * framebuffer, onto the current surface, or into RGBA pixels read back from the GPU.
 */
public class ImageCapture {
    private final TextureProgram program;

    public ImageCapture(TextureProgram program) {
        this.program = program;
    }

    /** size scaled by fraction (a crop's share of the frame), at least one pixel. */
    public static int scaledSize(float fraction, int size) {
        return Math.max(1, Math.round(fraction * size));
    }

    /**
     * Texture coordinates of the crop rect (normalised), mirrored horizontally if asked and turned
     * by rotation degrees, for a triangle strip (bottom-left, bottom-right, top-left, top-right).
     */
    static float[] textureCoords(RectF crop, boolean mirror, int rotation) {
        float l = crop.left;
        float r = crop.right;
        if (mirror) {
            float t = l;
            l = r;
            r = t;
        }
        float b = crop.top;
        float t = crop.bottom;
        float[] corners = {l, b, r, b, l, t, r, t};
        int turns = (((rotation % 360) + 360) % 360) / 90;
        for (int i = 0; i < turns; i++) {
            // One quarter turn: the strip's corners take the places of their neighbours.
            corners = new float[]{corners[4], corners[5], corners[0], corners[1], corners[6], corners[7], corners[2], corners[3]};
        }
        return corners;
    }

    private static int[] outputSize(MTFbo fbo, RectF crop, int rotation) {
        int w = scaledSize(crop.width(), fbo.getWidth());
        int h = scaledSize(crop.height(), fbo.getHeight());
        if (rotation == 90 || rotation == 270) {
            return new int[]{h, w};
        }
        return new int[]{w, h};
    }

    /** The options' framebuffer drawn into a new framebuffer that the caller owns. */
    public MTFbo drawToFbo(CaptureOptions options) {
        RectF crop = options.cropRect != null ? options.cropRect : new RectF(0f, 0f, 1f, 1f);
        int[] size = outputSize(options.fbo, crop, options.rotation);
        MTFbo result = MTFboFactory.createFbo(size[0], size[1]);
        GLES20.glViewport(0, 0, size[0], size[1]);
        program.draw(ConstantValues.DEFAULT_VERTEX_BUFFER,
                ConstantValues.toBuffer(textureCoords(crop, options.mirror, options.rotation)),
                new int[]{options.fbo.getTexture().getTextureId()}, GLES20.GL_TEXTURE_2D, result.getFboId(),
                ConstantValues.IDENTITY_MATRIX, ConstantValues.IDENTITY_TEXTURE_MATRIX);
        return result;
    }

    /** The options' framebuffer drawn as asked and read back as RGBA pixels. */
    public MTCaptureResultByteBufferImage readImage(CaptureOptions options) {
        MTFbo fbo = drawToFbo(options);
        int width = fbo.getWidth();
        int height = fbo.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.getFboId());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        fbo.release();
        buffer.rewind();
        return new MTCaptureResultByteBufferImage(buffer, width, height);
    }

    /** The texture drawn onto the current surface (framebuffer 0) of width x height. */
    public void drawToCurrent(int textureId, int width, int height, RectF cropRect, boolean mirror, int rotation) {
        GLES20.glViewport(0, 0, width, height);
        program.draw(ConstantValues.DEFAULT_VERTEX_BUFFER,
                ConstantValues.toBuffer(textureCoords(cropRect, mirror, rotation)),
                new int[]{textureId}, GLES20.GL_TEXTURE_2D, 0,
                ConstantValues.IDENTITY_MATRIX, ConstantValues.IDENTITY_TEXTURE_MATRIX);
    }

    /** The whole framebuffer of source as a bitmap (as stored: rows bottom-up). */
    public Bitmap capture(Source source) {
        CaptureOptions options = new CaptureOptions();
        options.fbo = source.fbo;
        MTCaptureResultByteBufferImage image = readImage(options);
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(image.getBuffer());
        return bitmap;
    }

    /** What a capture reads: a framebuffer. */
    public static class Source {
        public final MTFbo fbo;

        public Source(MTFbo fbo) {
            this.fbo = fbo;
        }
    }

    /** How a capture is drawn: from which framebuffer, the crop (normalised), mirror and rotation. */
    public static class CaptureOptions {
        public MTFbo fbo;
        public RectF cropRect;
        public boolean mirror;
        public int rotation;
    }
}
