/*
 * Carries one source frame's textures, geometry and orientation to the input texture processors as
 * public fields that the producer fills in place.
 */
package com.renvozo.library.media.renderarch.arch.producer.sourceprocessor;

import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.util.MTSize;

import java.nio.FloatBuffer;

/**
 * The source texture a producer hands to the input texture processors.
 */
public class InputTextureProcessSrcData {
    public int[] textureIds;
    public int textureCount = 1;
    public int textureTarget;
    public final Viewport viewport = new Viewport();
    public FloatBuffer textureBuffer;
    public FloatBuffer vertexBuffer = ConstantValues.DEFAULT_VERTEX_BUFFER;
    /**
     * The matrix, vertex buffer and coordinates start as references to the ConstantValues objects
     * themselves, so change them by assigning new ones rather than writing into them.
     */
    public float[] matrix = ConstantValues.IDENTITY_TEXTURE_MATRIX;
    public float[] textureCoords = ConstantValues.DEFAULT_TEXTURE_COORDS;
    public float[] displayTextureCoords;
    public float[] cameraTextureCoords;
    public int rotation;
    public boolean isImageReaderSource;
    public int sourceType;
    public final MTSize previewSize = new MTSize();
}
