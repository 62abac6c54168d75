/*
 * Holds a watermark's bitmap, one of four corner codes and a size as plain settable fields with no
 * checks, so any int is taken as a position and the bitmap and size stay null until set.
 */
package com.renvozo.library.media.renderarch.arch.data;

import android.graphics.Bitmap;

import com.renvozo.library.media.camera.common.Size;

/**
 * A watermark drawn on recorded video: its picture, corner position and size.
 */
public class WaterMarkInfo {
    public static final int POSITION_LEFT_TOP = 0;
    public static final int POSITION_RIGHT_TOP = 1;
    public static final int POSITION_LEFT_BOTTOM = 2;
    public static final int POSITION_RIGHT_BOTTOM = 3;

    private Bitmap bitmap;
    /**
     * Defaults to the bottom-right corner until setPosition is called.
     */
    private int position = POSITION_RIGHT_BOTTOM;
    private Size size;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }
}
