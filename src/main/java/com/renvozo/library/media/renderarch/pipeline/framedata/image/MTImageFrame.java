package com.renvozo.library.media.renderarch.pipeline.framedata.image;

import android.graphics.Bitmap;

/**
 * A still image going through the image pipeline, held as a bitmap; its type names the factory that
 * turns it into pixel data.
 */
public class MTImageFrame implements Cloneable {
    public static final String TYPE_BITMAP = "bitmap";
    private Bitmap bitmap;

    public MTImageFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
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

    public String getImageType() {
        return TYPE_BITMAP;
    }

    /** A frame with its own copy of the pixels. */
    @Override
    public MTImageFrame clone() {
        Bitmap copy = bitmap == null ? null : bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        return new MTImageFrame(copy);
    }
}
