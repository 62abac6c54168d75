/*
 * Keeps one shared, mutable AspectRatio for automatic sizing; applyAspectRatioSize overwrites its
 * width and height in place, so every holder of autoAspectRatio sees the latest size.
 */
package com.renvozo.library.media.renderarch.image.common;

import androidx.annotation.RestrictTo;

import com.renvozo.library.media.camera.common.AspectRatio;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ImageAspectRatioGroup {

    public static AspectRatio autoAspectRatio = new AspectRatio("[AspectRatio Auto]", 0.0F, 0.0F);

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void applyAspectRatioSize(int width, int height) {
        autoAspectRatio.setWidth(width);
        autoAspectRatio.setHeight(height);
    }
}
