/*
 * A per-frame description of an input texture: its ids, target, size and viewport, the matrices
 * and coordinates used to sample it, a normalised crop, and orientation and flip flags.
 */
package com.renvozo.library.media.renderarch.arch.data.frame.innerstream;

import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.util.MTSize;

import java.nio.FloatBuffer;

/**
 * The input texture of a frame and how to sample it.
 */
public class TextureInputData {
    public int[] textureIds;
    public int textureTarget;
    public final MTSize textureSize = new MTSize();
    public final Viewport viewport = new Viewport();
    /**
     * The defaults are shared constant arrays, so they must be replaced rather than written into,
     * or every instance would see the change.
     */
    public float[] textureMatrix = ConstantValues.IDENTITY_TEXTURE_MATRIX;
    public float[] vertexMatrix = ConstantValues.DEFAULT_VERTEX_MATRIX;
    public float[] textureCoords = ConstantValues.DEFAULT_TEXTURE_COORDS;
    public float[] vertexCoords = ConstantValues.DEFAULT_VERTEX_COORDS;
    public float[] cameraTextureCoords;
    public float[] displayTextureCoords;
    public FloatBuffer textureBuffer;
    /**
     * The crop is normalised, so 0 to 1 on both axes covers the whole texture.
     */
    public final RectF cropRect = new RectF(0f, 0f, 1f, 1f);
    public int cameraOrientation;
    public int rotation;
    public boolean mirror;
    public boolean needsFlip;
    public long previewTime;
    public long sensorTime;
}
