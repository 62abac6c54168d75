package com.renvozo.library.media.camera.component.videorecorder;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.data.WaterMarkInfo;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.util.GLUtils;

import java.nio.FloatBuffer;

/**
 * Draws a frame of the preview into the encoder's surface: the part of the frame that the
 * viewport rectangle (0..1 of the frame) names, turned by the record rotation, then the
 * watermark in its corner.
 */
public class RecordDrawer {

    private final RectF viewport = new RectF(0, 0, 1, 1);
    private int viewportWidth;
    private int viewportHeight;
    private int orientation;
    private boolean frameSyncEnabled;
    private boolean waterMarkEnabled;
    private WaterMarkInfo waterMarkInfo;
    private int waterMarkTexture;
    private boolean waterMarkChanged;
    private EglEngineProviderInternal engineProvider;
    private final int[] textures = new int[1];

    public void setEngineProvider(EglEngineProviderInternal engineProvider) {
        this.engineProvider = engineProvider;
    }

    /** The rotation of the recorded picture, in degrees. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** The part of the frame recorded (0..1 of it) and the size of the recorded picture. */
    public void setViewport(RectF rect, int width, int height) {
        viewport.set(rect);
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Whether each frame is finished on the GPU before it goes to the encoder. */
    public void setFrameSyncEnabled(boolean enabled) {
        frameSyncEnabled = enabled;
    }

    public void setWaterMarkInfo(WaterMarkInfo info) {
        waterMarkInfo = info;
        waterMarkChanged = true;
    }

    public void setWaterMarkEnabled(boolean enabled) {
        waterMarkEnabled = enabled;
    }

    /** On the record thread, with the encoder's surface current. */
    public void prepare() {
        waterMarkChanged = true;
    }

    /**
     * Draws texture {@code textureId} over the whole {@code width} x {@code height} surface. The
     * frame comes upright from the pipeline ({@code frameOrientation} is where the device was
     * turned); the record rotation and the viewport pick what is written.
     */
    public void draw(RenderTexturePrograms programs, int textureId, int width, int height, int frameOrientation) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        textures[0] = textureId;
        programs.getDefaultProgram().draw(ConstantValues.VERTEX_BUFFER, textureCoords(), textures,
                GLES20.GL_TEXTURE_2D, 0, ConstantValues.MVP_MATRIX, ConstantValues.rotation(orientation, false));
        if (waterMarkEnabled && waterMarkInfo != null && waterMarkInfo.getBitmap() != null) {
            drawWaterMark(programs, width, height);
        }
        if (frameSyncEnabled) {
            GLES20.glFinish();
        }
    }

    /** The texture coordinates of the viewport rectangle (GL's y runs bottom up). */
    FloatBuffer textureCoords() {
        float l = viewport.left;
        float r = viewport.right;
        float b = 1f - viewport.bottom;
        float t = 1f - viewport.top;
        return ConstantValues.toBuffer(new float[]{l, b, r, b, l, t, r, t});
    }

    private void drawWaterMark(RenderTexturePrograms programs, int width, int height) {
        Bitmap bitmap = waterMarkInfo.getBitmap();
        if (waterMarkChanged || waterMarkTexture == 0) {
            deleteWaterMarkTexture();
            waterMarkTexture = GLUtils.loadBitmapTexture(0, bitmap);
            waterMarkChanged = false;
        }
        Size size = waterMarkInfo.getSize();
        int w = size != null ? size.width : bitmap.getWidth();
        int h = size != null ? size.height : bitmap.getHeight();
        int position = waterMarkInfo.getPosition();
        int x = position == WaterMarkInfo.POSITION_RIGHT_TOP || position == WaterMarkInfo.POSITION_RIGHT_BOTTOM ? width - w : 0;
        // GL's y runs bottom up: the top corners are at height - h
        int y = position == WaterMarkInfo.POSITION_LEFT_TOP || position == WaterMarkInfo.POSITION_RIGHT_TOP ? height - h : 0;
        GLES20.glViewport(x, y, w, h);
        textures[0] = waterMarkTexture;
        programs.getAlphaProgram().draw(ConstantValues.VERTEX_BUFFER, ConstantValues.TEXTURE_COORD_BUFFER, textures,
                GLES20.GL_TEXTURE_2D, 0, ConstantValues.MVP_MATRIX, ConstantValues.FLIP_Y_MATRIX);
        GLES20.glViewport(0, 0, width, height);
    }

    private void deleteWaterMarkTexture() {
        if (waterMarkTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{waterMarkTexture}, 0);
            waterMarkTexture = 0;
        }
    }

    /** On the record thread: frees the watermark's texture. */
    public void release() {
        deleteWaterMarkTexture();
    }
}
