/*
 * The constructor compiles and links one program on the thread whose GL context is current and
 * caches its attribute and uniform locations, which both draw methods then reuse. Each draw binds
 * its target framebuffer and the program, feeds four x,y vertices and four texture coordinate
 * pairs, draws, and ends with program 0 and framebuffer 0 bound, so the caller finds default
 * bindings afterwards. createProgram and loadShader are the shared compile path, and release
 * deletes the program at most once.
 */
package com.renvozo.library.media.renderarch.arch;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GL program that draws a texture (2D or external OES) through a vertex matrix and a texture matrix
 * into a framebuffer. Type 0 samples an external OES texture; every other type samples a 2D texture
 * (type 2 keeps the source alpha with blending).
 */
public class TextureProgram {
    /**
     * Only TYPE_OES changes the shader and the texture target; TYPE_2D and TYPE_ALPHA share the 2D
     * shader and differ only in the blending done by the first draw method.
     */
    public static final int TYPE_OES = 0;
    public static final int TYPE_2D = 1;
    public static final int TYPE_ALPHA = 2;

    /**
     * Positions pass through uMVPMatrix and texture coordinates through uTexMatrix; only the xy of
     * the transformed coordinate reaches the fragment shader.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";
    public static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";
    /**
     * The extension line has to come first for samplerExternalOES to compile; the body is
     * otherwise the same as the 2D shader.
     */
    public static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    private final int type;
    private int programHandle;
    private int mvpLocation;
    private int texMatrixLocation;
    private int positionLocation;
    private int textureCoordLocation;

    public TextureProgram(int type) {
        this.type = type;
        programHandle = createProgram(VERTEX_SHADER, type == TYPE_OES ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
        // Looked up once here; GL returns -1 for a name the linked program does not use.
        positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        mvpLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
    }

    public int getType() {
        return type;
    }

    public int getTextureTarget() {
        return type == TYPE_OES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    /**
     * Draws textures[0] of the given target into framebuffer fbo (0 is the window surface) as a
     * triangle strip of the vertex buffer.
     */
    public void draw(FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int[] textures, int textureTarget, int fbo,
                     float[] mvpMatrix, float[] textureMatrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glUseProgram(programHandle);
        // Premultiplied-alpha blending: result = source + destination × (1 − source alpha), so a
        // texel of alpha 0.25 keeps 75% of what is already in the framebuffer.
        if (type == TYPE_ALPHA) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Only textures[0] is bound, on unit 0, which is where the sampler uniform points by
        // default since it is never set here.
        GLES20.glBindTexture(textureTarget, textures[0]);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, textureMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Two floats per vertex with an 8-byte stride, so each buffer holds x,y pairs; the four
        // vertices drawn read eight floats from each.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);
        // Four vertices as a strip give two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        // Bindings and blending are undone so later GL calls on this context start from defaults;
        // ImageCapture.readImage therefore binds the framebuffer again itself before reading
        // pixels.
        GLES20.glBindTexture(textureTarget, 0);
        if (type == TYPE_ALPHA) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Draws with the given draw mode, the vertex buffer and texture coordinates given as an array;
     * textureCount textures of the program's target are bound from unit 0 on.
     */
    public void draw(int drawMode, FloatBuffer vertexBuffer, int[] textures, int textureCount, int fbo,
                     float[] matrix, float[] textureCoordinates) {
        // A new buffer is made from the array on every call.
        FloatBuffer coords = ConstantValues.toBuffer(textureCoordinates);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glUseProgram(programHandle);
        int target = getTextureTarget();
        // Binds min(textureCount, textures.length) textures, unit i taking textures[i], all with
        // the program's own target rather than a passed one.
        for (int i = 0; i < textureCount && i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(target, textures[i]);
        }
        // The vertex matrix is fixed to identity here; the matrix argument goes to uTexMatrix
        // instead.
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, ConstantValues.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, matrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, coords);
        // drawMode decides how the four vertices are joined; unlike the first draw, blending is
        // never switched on and the textures stay bound afterwards.
        GLES20.glDrawArrays(drawMode, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        // Zeroing the handle makes a second release do nothing.
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting shaders that are still attached only marks them; GL frees them when the program
        // itself is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
