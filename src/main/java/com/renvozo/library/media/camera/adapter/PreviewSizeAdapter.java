package com.renvozo.library.media.camera.adapter;

import com.renvozo.library.media.camera.common.PreviewSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Which preview sizes the camera reports are usable, and the size a preview is adapted to: sides
 * rounded down to even numbers (the encoders and YUV converters need them even).
 */
public final class PreviewSizeAdapter {
    private static final int MAX_SIDE = 4096;
    private static volatile boolean enabled = true;

    private PreviewSizeAdapter() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isSupported(PreviewSize size) {
        return size != null && size.width > 0 && size.height > 0 && size.width <= MAX_SIDE && size.height <= MAX_SIDE;
    }

    public static PreviewSize adaptPreviewSize(PreviewSize size) {
        if (!enabled || size == null || (size.width % 2 == 0 && size.height % 2 == 0)) {
            return size;
        }
        return new PreviewSize(size.width & ~1, size.height & ~1);
    }

    public static List<PreviewSize> adaptPreviewSizes(List<PreviewSize> sizes) {
        List<PreviewSize> result = new ArrayList<>();
        if (sizes == null) {
            return result;
        }
        for (PreviewSize size : sizes) {
            if (isSupported(size)) {
                result.add(size);
            }
        }
        return result;
    }
}
