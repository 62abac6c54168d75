/*
 * Refuses specific picture sizes on specific device models, using a static map from model name to
 * the size that model cannot use. isPictureSizeSupported returns false only when the running
 * device's Build.MODEL equals a key exactly and the given size equals that key's value.
 */
package com.renvozo.library.account.camera.library.adapter;

import android.os.Build;

import com.renvozo.library.account.camera.library.MTCamera;

import java.util.HashMap;
import java.util.Map;

public class PictureSizeAdapter {
    /**
     * Keyed by model, so each model can block only one size, and a second put for the same model
     * would replace the first.
     */
    private static final Map<String, MTCamera.PictureSize> unsupportedPictureSizes = new HashMap();

    static {
        unsupportedPictureSizes.put("GT-I9192", new MTCamera.PictureSize(1920, 1080));
        unsupportedPictureSizes.put("HUAWEI MT7-TL10", new MTCamera.PictureSize(1920, 1080));
        unsupportedPictureSizes.put("MHA-AL00", new MTCamera.PictureSize(1920, 1080));
        unsupportedPictureSizes.put("PRA-AL00", new MTCamera.PictureSize(1920, 1080));
    }

    public static boolean isPictureSizeSupported(MTCamera.PictureSize pictureSize) {
        for (Map.Entry<String, MTCamera.PictureSize> entry : unsupportedPictureSizes.entrySet()) {
            String key = entry.getKey();
            MTCamera.PictureSize value = entry.getValue();
            // The model match is case-sensitive, unlike the flash and focus checks, and the size
            // match relies on PictureSize.equals.
            if (key.equals(Build.MODEL) && value.equals(pictureSize)) {
                return false;
            }
        }
        return true;
    }
}
