/*
 * Holds the shared geometry for drawing a texture over the whole viewport: four corner vertices in
 * strip order, the matching texture coordinates and an identity MVP matrix.
 */
package com.renvozo.meipaimv.mediaplayer.gl

import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** A full-screen quad (triangle strip) with its texture coordinates, and the identity MVP. */
object ConstantValues {
    @JvmField
    val VERTEX_COORDS: FloatBuffer = floatBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))

    @JvmField
    val TEXTURE_COORDS: FloatBuffer = floatBuffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))

    @JvmField
    val MVP_MATRIX: FloatArray = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    @JvmStatic
    fun floatBuffer(values: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(values)
            position(0)
        }
}
