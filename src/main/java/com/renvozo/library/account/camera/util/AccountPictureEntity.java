package com.renvozo.library.account.camera.util;

import android.graphics.Bitmap;

/** Holds the picture the ID-card camera took until its confirm page has shown it and handed it on. */
public class AccountPictureEntity {
    private static final AccountPictureEntity INSTANCE = new AccountPictureEntity();
    private Bitmap bitmap;

    public static AccountPictureEntity getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
