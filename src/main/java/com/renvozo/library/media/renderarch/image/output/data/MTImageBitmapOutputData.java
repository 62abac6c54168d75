package com.renvozo.library.media.renderarch.image.output.data;

import android.graphics.Bitmap;

/** A processed image handed out as a bitmap. */
public class MTImageBitmapOutputData {
    private final Bitmap bitmap;

    public MTImageBitmapOutputData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
