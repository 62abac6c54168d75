// Stand-in for the native player SDK's GLES shader (not served by any registry): draws the video's
// external OES texture with an optional 512x512 colour lookup table (64 cells of 64x64) mixed in by
// a percent. All GL calls run on the caller's GL thread; the LUT bitmap is uploaded at the next draw.
package com.renvozo.mtplayer.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLES20Shader {
    private static final String VERTEX = "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES sVideo;\n"
            + "uniform sampler2D sLut;\nuniform float uPercent;\n"
            + "void main() {\n  vec4 color = texture2D(sVideo, vTexCoord);\n"
            + "  if (uPercent <= 0.0) { gl_FragColor = color; return; }\n"
            + "  float blue = color.b * 63.0;\n"
            + "  vec2 q1; q1.y = floor(floor(blue) / 8.0); q1.x = floor(blue) - q1.y * 8.0;\n"
            + "  vec2 q2; q2.y = floor(ceil(blue) / 8.0); q2.x = ceil(blue) - q2.y * 8.0;\n"
            + "  vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "  vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "  vec4 mapped = mix(texture2D(sLut, t1), texture2D(sLut, t2), fract(blue));\n"
            + "  gl_FragColor = mix(color, vec4(mapped.rgb, color.a), uPercent);\n}\n";

    private final FloatBuffer vertices = buffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private final FloatBuffer texCoords = buffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    private final float[] texMatrix = new float[16];
    private int program;
    private int videoTexture = -1;
    private int lutTexture = -1;
    private volatile Bitmap pendingLut;
    private volatile float percent;
    private int width;
    private int height;

    public GLES20Shader() {
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    /** Builds the program and the video texture (textureId < 0: a new one); returns its id. */
    public int createTexture(int textureId, Context context) {
        program = link(compile(GLES20.GL_VERTEX_SHADER, VERTEX), compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        if (textureId >= 0) {
            videoTexture = textureId;
            return textureId;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        videoTexture = ids[0];
        return videoTexture;
    }

    public void setLutImage(Bitmap image) {
        pendingLut = image;
    }

    public void setLutPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
    }

    public void setTransformMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, texMatrix, 0, 16);
    }

    public void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw() {
        Bitmap lut = pendingLut;
        if (lut != null && !lut.isRecycled()) {
            if (lutTexture < 0) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                lutTexture = ids[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lut, 0);
            pendingLut = null;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sVideo"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Math.max(lutTexture, 0));
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sLut"), 1);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uPercent"), lutTexture < 0 ? 0f : percent);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
    }

    public void release() {
        if (lutTexture >= 0) GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
        if (videoTexture >= 0) GLES20.glDeleteTextures(1, new int[]{videoTexture}, 0);
        if (program != 0) GLES20.glDeleteProgram(program);
        lutTexture = -1;
        videoTexture = -1;
        program = 0;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int link(int vertex, int fragment) {
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vertex);
        GLES20.glAttachShader(p, fragment);
        GLES20.glLinkProgram(p);
        return p;
    }
}
