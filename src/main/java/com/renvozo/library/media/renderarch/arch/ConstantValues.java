/*
 * Holds the geometry and matrices that the texture programs share. The full-screen quad is drawn
 * as a four-vertex triangle strip whose texture coordinates follow the same vertex order. The
 * float arrays are wrapped in direct buffers when the class loads. All matrices are 4x4 and
 * column-major, and rotation builds the camera ones. Several names alias the same array or buffer
 * object, so writing through one name changes them all.
 */
package com.renvozo.library.media.renderarch.arch;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex/texture coordinates and matrices shared by the texture programs.
 */
public final class ConstantValues {
    /**
     * Four vertices in strip order make the two triangles of the quad.
     */
    public static final int DEFAULT_DRAW_MODE = GLES20.GL_TRIANGLE_STRIP;

    /** Full-screen quad as a triangle strip: (-1,-1) (1,-1) (-1,1) (1,1). */
    public static final float[] DEFAULT_VERTEX_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Pairs up with the vertices in order, so texture (0,0) maps to vertex (-1,-1) and (1,1) to
     * (1,1).
     */
    public static final float[] DEFAULT_TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    public static final float[] VERTEX_COORDINATES = DEFAULT_VERTEX_COORDS;
    public static final float[] TEXTURE_COORDINATES = DEFAULT_TEXTURE_COORDS;

    /** Texture coordinates of the quad for a source turned by 0/90/180/270 degrees. */
    public static final float[] TEXTURE_COORD_0 = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * Each turned table keeps the vertex order and shifts the corner that each vertex samples; for
     * 90 degrees vertex (-1,-1) samples texture (1,0).
     */
    public static final float[] TEXTURE_COORD_90 = {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f};
    public static final float[] TEXTURE_COORD_180 = {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f};
    public static final float[] TEXTURE_COORD_270 = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};
    public static final float[] TEXTURE_COORD_DEFAULT = TEXTURE_COORD_0;

    /**
     * The buffers are built once, and each alias below is the same object, so a position moved by
     * one user is seen by every other.
     */
    public static final FloatBuffer DEFAULT_VERTEX_BUFFER = toBuffer(DEFAULT_VERTEX_COORDS);
    public static final FloatBuffer DEFAULT_TEXTURE_BUFFER = toBuffer(DEFAULT_TEXTURE_COORDS);
    public static final FloatBuffer VERTEX_BUFFER = DEFAULT_VERTEX_BUFFER;
    public static final FloatBuffer TEXTURE_COORD_BUFFER = DEFAULT_TEXTURE_BUFFER;
    public static final FloatBuffer FULL_VERTEX = DEFAULT_VERTEX_BUFFER;
    public static final FloatBuffer FULL_TEXTURE_COORD = DEFAULT_TEXTURE_BUFFER;

    /**
     * Each identity() call returns a new array, so these matrices are separate objects, unlike the
     * coordinate aliases.
     */
    public static final float[] IDENTITY_MATRIX = identity();
    public static final float[] IDENTITY_TEXTURE_MATRIX = identity();
    public static final float[] DEFAULT_VERTEX_MATRIX = identity();
    public static final float[] MVP_MATRIX = identity();
    public static final float[] TEXTURE_MATRIX = identity();
    public static final float[] MATRIX_DRAW = identity();
    public static final float[] MATRIX_COPY = identity();
    public static final float[] MATRIX_TEXTURE = identity();
    /** Texture matrix that flips the y axis (GL bottom-up to top-down). */
    public static final float[] FLIP_Y_MATRIX = {1f, 0f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 1f};

    /** Texture matrices of a camera turned by 0/90/180/270 degrees, back (plain) and front (mirrored). */
    public static final float[] TEXTURE_MATRIX_DEFAULT = identity();
    /**
     * Built by rotation at class load, so the front matrices differ from the back ones only by the
     * mirror on x.
     */
    public static final float[] TEXTURE_MATRIX_BACK_0 = rotation(0, false);
    public static final float[] TEXTURE_MATRIX_BACK_90 = rotation(90, false);
    public static final float[] TEXTURE_MATRIX_BACK_180 = rotation(180, false);
    public static final float[] TEXTURE_MATRIX_BACK_270 = rotation(270, false);
    public static final float[] TEXTURE_MATRIX_FRONT_0 = rotation(0, true);
    public static final float[] TEXTURE_MATRIX_FRONT_90 = rotation(90, true);
    public static final float[] TEXTURE_MATRIX_FRONT_180 = rotation(180, true);
    public static final float[] TEXTURE_MATRIX_FRONT_270 = rotation(270, true);

    private ConstantValues() {
    }

    public static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float, in native byte order inside direct memory, the form GL reads
        // vertex data from.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position goes back to 0 after the put, so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    private static float[] identity() {
        return new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    }

    /**
     * Texture matrix turning the texture by degrees about its centre, mirrored on x when mirror is set
     * (column-major, as GL reads it).
     */
    public static float[] rotation(int degrees, boolean mirror) {
        double r = Math.toRadians(degrees);
        // Rounding snaps cosine and sine to exactly -1, 0 or 1, so 90 degrees gives cos 0 instead
        // of about 6e-17; only right angles give a pure turn.
        float cos = (float) Math.round(Math.cos(r));
        float sin = (float) Math.round(Math.sin(r));
        float sx = mirror ? -1f : 1f;
        // x' = sx*(cos*(x-.5) - sin*(y-.5)) + .5 ; y' = sin*(x-.5) + cos*(y-.5) + .5
        float m00 = sx * cos, m01 = -sx * sin, m10 = sin, m11 = cos;
        // The translation keeps the texture centre (0.5, 0.5) in place. For 90 degrees without
        // mirror, m00 = 0, m01 = -1, m10 = 1 and m11 = 0 give tx = 1 and ty = 0, so (0,0) goes to
        // (1,0) and the centre stays at (0.5, 0.5).
        float tx = 0.5f - 0.5f * (m00 + m01);
        float ty = 0.5f - 0.5f * (m10 + m11);
        // Column-major order: the first column holds m00 and m10, the second m01 and m11, and the
        // last holds the translation.
        return new float[]{m00, m10, 0f, 0f, m01, m11, 0f, 0f, 0f, 0f, 1f, 0f, tx, ty, 0f, 1f};
    }
}
