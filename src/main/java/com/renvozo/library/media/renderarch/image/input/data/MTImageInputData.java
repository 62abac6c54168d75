/*
 * Carries one input image: its bitmap, optional RGBA and YUV pixels and a detection result set by
 * callers, and the camera picture info. loadRgbaThumb turns the bitmap into scaled RGBA bytes
 * tagged with this image's id. loadToTexture writes it into an existing GL texture. Both do
 * nothing once the bitmap is recycled, null or empty, which release() causes by recycling the
 * bitmap.
 */
package com.renvozo.library.media.renderarch.image.input.data;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.renvozo.library.media.camera.common.CameraPictureInfo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.common.MTDetectorResult;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An image given to the image input: its bitmap, optionally its RGBA/YUV pixels for detection and a
 * detection result made before, and the camera it was taken with.
 */
public class MTImageInputData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /**
     * Taken from a shared atomic counter that starts at 0, so the first instance gets 1 and each
     * later one, on any thread, gets the next number.
     */
    private final int id = NEXT_ID.incrementAndGet();
    private Bitmap bitmap;
    private final boolean autoRelease;
    private MTRgbaData rgbaData;
    private MTYuvData yuvData;
    private MTRgbaData cacheRgbaData;
    private MTDetectorResult detectorResult;
    private CameraPictureInfo pictureInfo;

    public MTImageInputData(Bitmap bitmap, boolean autoRelease) {
        this.bitmap = bitmap;
        this.autoRelease = autoRelease;
    }

    public int getId() {
        return id;
    }

    /**
     * A bitmap of 0 width or height counts as no image, so both loaders refuse it.
     */
    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public MTRgbaData getRgbaData() {
        return rgbaData;
    }

    public void setRgbaData(MTRgbaData rgbaData) {
        this.rgbaData = rgbaData;
    }

    public MTYuvData getYuvData() {
        return yuvData;
    }

    public void setYuvData(MTYuvData yuvData) {
        this.yuvData = yuvData;
    }

    public MTRgbaData getCacheRgbaData() {
        return cacheRgbaData;
    }

    public void setCacheRgbaData(MTRgbaData cacheRgbaData) {
        this.cacheRgbaData = cacheRgbaData;
    }

    public MTDetectorResult getDetectorResult() {
        return detectorResult;
    }

    public void setDetectorResult(MTDetectorResult detectorResult) {
        this.detectorResult = detectorResult;
    }

    public CameraPictureInfo getPictureInfo() {
        return pictureInfo;
    }

    public void setPictureInfo(CameraPictureInfo pictureInfo) {
        this.pictureInfo = pictureInfo;
    }

    public boolean isAutoRelease() {
        return autoRelease;
    }

    /** The bitmap scaled to width x height as RGBA pixels carrying this image's id; null when invalid. */
    public MTRgbaData loadRgbaThumb(int width, int height) {
        if (!isValid() || width <= 0 || height <= 0) {
            return null;
        }
        // The original bitmap is used unchanged when it already has the requested size; otherwise
        // a filtered scaled copy is made.
        Bitmap thumb = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        // ARGB_8888 gives exactly 4 bytes a pixel, which the buffer size below depends on.
        if (thumb.getConfig() != Bitmap.Config.ARGB_8888) {
            thumb = thumb.copy(Bitmap.Config.ARGB_8888, false);
        }
        // For example, 320 x 240 gives 320 * 240 * 4 = 307200 bytes, the full output of
        // copyPixelsToBuffer for that bitmap.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        thumb.copyPixelsToBuffer(pixels);
        pixels.rewind();
        MTRgbaData data = new MTRgbaData();
        data.data = pixels;
        data.width = width;
        data.height = height;
        // The stride is given in pixels (320 for a 320-wide thumb), while rowStride is in bytes
        // (1280).
        data.stride = width;
        data.rowStride = width * 4;
        data.id = id;
        return data;
    }

    /** Uploads the bitmap into the GL texture textureId (width x height); false when there is no image. */
    public boolean loadToTexture(int textureId, int width, int height) {
        if (!isValid()) {
            return false;
        }
        // texSubImage2D only replaces pixels, so the texture must already be allocated at least
        // width x height, or the upload fails and false is returned.
        Bitmap source = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, source);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // glGetError returns the oldest pending error, so an error left by an earlier GL call on
        // this context also makes this false.
        return GLES20.glGetError() == GLES20.GL_NO_ERROR;
    }

    public void release() {
        // Checks isRecycled first so that a second release, or a bitmap recycled elsewhere, is
        // skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
