/*
 * Wraps one GLES 2 shader program that draws a texture over a quad: the vertex shader places the
 * corners by uMVPMatrix and transforms texture coordinates by uTexMatrix, and the fragment shader
 * samples either an external OES texture (type 0) or a 2D one. Construction compiles, links and
 * looks up attribute and uniform locations, so it must run on a thread with a current GL context,
 * as must draw and release.
 */
package com.renvozo.meipaimv.mediaplayer.gl

import android.opengl.GLES11Ext
import android.opengl.GLES20
import java.nio.FloatBuffer

/** Draws a texture (0: external OES, as a decoder's SurfaceTexture gives; else 2D) on a quad. */
class TextureProgram(private val type: Int) {
    private val program: Int
    private val aPosition: Int
    private val aTextureCoord: Int
    private val uMvpMatrix: Int
    private val uTexMatrix: Int

    init {
        val fragment = if (type == 0) FRAGMENT_OES else FRAGMENT_2D
        program = link(compile(GLES20.GL_VERTEX_SHADER, VERTEX), compile(GLES20.GL_FRAGMENT_SHADER, fragment))
        aPosition = GLES20.glGetAttribLocation(program, "aPosition")
        aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord")
        uMvpMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix")
    }

    fun draw(vertex: FloatBuffer, texCoords: FloatBuffer, textureId: IntArray, target: Int, textureIndex: Int,
             mvpMatrix: FloatArray, texMatrix: FloatArray) {
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // For type 0 the target argument is ignored and the OES target is bound.
        GLES20.glBindTexture(if (type == 0) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else target, textureId[textureIndex])
        GLES20.glUniformMatrix4fv(uMvpMatrix, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0)
        GLES20.glEnableVertexAttribArray(aPosition)
        // Two floats per vertex with a stride of 8 bytes, matching the x,y pairs ConstantValues
        // provides.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 8, vertex)
        GLES20.glEnableVertexAttribArray(aTextureCoord)
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 8, texCoords)
        // Four vertices drawn as a triangle strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(aPosition)
        GLES20.glDisableVertexAttribArray(aTextureCoord)
        GLES20.glBindTexture(target, 0)
        GLES20.glUseProgram(0)
    }

    fun release() {
        GLES20.glDeleteProgram(program)
    }

    private fun compile(kind: Int, source: String): Int {
        val shader = GLES20.glCreateShader(kind)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    private fun link(vertex: Int, fragment: Int): Int {
        val p = GLES20.glCreateProgram()
        GLES20.glAttachShader(p, vertex)
        GLES20.glAttachShader(p, fragment)
        GLES20.glLinkProgram(p)
        // Shaders are flagged for deletion once attached; GL frees them with the program.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        return p
    }

    private companion object {
        /**
         * Texture coordinates go through uTexMatrix so a SurfaceTexture's transform can be
         * applied; pass an identity matrix for plain 2D textures.
         */
        const val VERTEX = "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n"
        /**
         * Sampling an external OES texture needs this extension and samplerExternalOES.
         */
        const val FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n" +
                "varying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\n" +
                "void main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n"
        const val FRAGMENT_2D = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\n" +
                "void main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n"
    }
}
