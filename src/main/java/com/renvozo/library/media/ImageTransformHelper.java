/*
 * Gives the render path fixed geometry for an image input: rotation 0, no mirror, full content and
 * crop rects, and matrices cloned from the constants. Only the display rect follows the output
 * size.
 */
package com.renvozo.library.media;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.ConstantValues;

/**
 * The geometry of an image input: an upright image drawn whole into an output of its own size
 * (no rotation, no mirror, no crop).
 */
public class ImageTransformHelper {
    private int previewTextureWidth;
    private int previewTextureHeight;
    private int outputWidth;
    private int outputHeight;
    private final RectF contentRect = new RectF(0f, 0f, 1f, 1f);
    /**
     * Stays at 0,0,0,0 until update runs after setOutputSize.
     */
    private final Rect displayRect = new Rect();
    private final RectF cropRect = new RectF(0f, 0f, 1f, 1f);
    /**
     * Cloned so callers that write into the returned arrays change only this helper's copy, not
     * the shared constants.
     */
    private final float[] textureMatrix = ConstantValues.IDENTITY_TEXTURE_MATRIX.clone();
    private final float[] vertexMatrix = ConstantValues.DEFAULT_VERTEX_MATRIX.clone();

    public void setPreviewTextureSize(int width, int height) {
        previewTextureWidth = width;
        previewTextureHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Brings the rects up to the sizes set. */
    public void update() {
        // For example, an output of 1080 by 1920 gives the display rect (0, 0, 1080, 1920); the
        // preview texture size plays no part.
        displayRect.set(0, 0, outputWidth, outputHeight);
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getTransformRotation() {
        return 0;
    }

    public int getTextureRotation() {
        return 0;
    }

    public boolean getTextureMirror() {
        return false;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public Rect getDisplayRect() {
        return displayRect;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    public float[] getVertexMatrix() {
        return vertexMatrix;
    }
}
