package com.renvozo.library.account.photocrop.util;

import android.graphics.Bitmap;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Where the account pages keep the pictures they crop and capture, and the crop itself. */
public class AccountSdkBitmapCropUtil {

    private static File dir() {
        File dir = new File(BaseApplication.getApplication().getCacheDir(), "accountsdk_crop");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The last picture cropped from the album or the camera. */
    public static String getCroppedAlbumImagePath() {
        return new File(dir(), "cropped_album.jpg").getAbsolutePath();
    }

    /** The last ID or face picture taken with the account camera. */
    public static String getCroppedImagePath() {
        return new File(dir(), "cropped_image.jpg").getAbsolutePath();
    }

    public static void clearCropFiles() {
        new File(getCroppedAlbumImagePath()).delete();
        new File(getCroppedImagePath()).delete();
    }

    /** The largest centred part of the bitmap with the width/height ratio (a ratio of 0 or less keeps it whole). */
    public static Bitmap cropCenter(Bitmap source, float ratio) {
        if (ratio <= 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = w;
        int ch = Math.round(w / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ratio);
        }
        return Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    public static boolean saveJpeg(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
