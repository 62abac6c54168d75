package com.renvozo.library.media.renderarch.pipeline.framedata.image;

import android.graphics.Bitmap;

import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;

/**
 * A still image carried through the image pipeline (a bitmap as the image input holds it); its type
 * picks the factory that loads its pixels.
 */
public class MTImageFrame {
    public static final String TYPE_BITMAP = "bitmap";

    private final MTImageInputData inputData;

    public MTImageFrame(MTImageInputData inputData) {
        this.inputData = inputData;
    }

    public MTImageInputData getInputData() {
        return inputData;
    }

    public String getType() {
        return TYPE_BITMAP;
    }

    public int getWidth() {
        return inputData.getWidth();
    }

    public int getHeight() {
        return inputData.getHeight();
    }

    /** A frame with its own copy of the pixels. */
    @Override
    public MTImageFrame clone() {
        Bitmap bitmap = inputData.getBitmap();
        Bitmap copy = bitmap == null ? null : bitmap.copy(bitmap.getConfig(), true);
        return new MTImageFrame(new MTImageInputData(copy, true));
    }
}
