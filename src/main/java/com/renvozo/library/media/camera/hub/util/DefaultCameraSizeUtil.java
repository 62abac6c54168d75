package com.renvozo.library.media.camera.hub.util;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The camera SDK's own size choice: the largest size of a ratio (within 0.05) whose longest side
 * is within a limit.
 */
public final class DefaultCameraSizeUtil {
    private static final float RATIO_TOLERANCE = 0.05f;

    private DefaultCameraSizeUtil() {
    }

    private static float ratioOf(Size size) {
        return Math.max(size.width, size.height) * 1f / Math.min(size.width, size.height);
    }

    private static int longSide(Size size) {
        return Math.max(size.width, size.height);
    }

    private static boolean matches(Size size, float ratio) {
        return size.width > 0 && size.height > 0 && Math.abs(ratioOf(size) - ratio) <= RATIO_TOLERANCE;
    }

    /**
     * The largest preview of the ratio within maxSize. When none has the ratio: with
     * closestRatio the size within maxSize whose ratio is nearest, else (or when none is within
     * maxSize, and anySize is set) the smallest size of the ratio; last, the first size listed.
     * Null only for an empty list.
     */
    @Nullable
    public static PreviewSize findPreviewSize(@Nullable List<PreviewSize> sizes, float ratio, int maxSize,
                                              boolean closestRatio, boolean anySize) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        PreviewSize best = null;
        for (PreviewSize size : sizes) {
            if (matches(size, ratio) && longSide(size) <= maxSize
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best == null && closestRatio) {
            float bestDiff = Float.MAX_VALUE;
            for (PreviewSize size : sizes) {
                if (size.width <= 0 || size.height <= 0 || longSide(size) > maxSize) {
                    continue;
                }
                float diff = Math.abs(ratioOf(size) - ratio);
                if (best == null || diff < bestDiff - 0.001f
                        || (Math.abs(diff - bestDiff) <= 0.001f && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        if (best == null && anySize) {
            for (PreviewSize size : sizes) {
                if (matches(size, ratio) && (best == null || size.width * size.height < best.width * best.height)) {
                    best = size;
                }
            }
        }
        return best != null ? best : sizes.get(0);
    }

    /** The largest picture of the ratio within maxSize, or null when there is none. */
    @Nullable
    public static PictureSize findPictureSize(@Nullable List<PictureSize> sizes, float ratio, int maxSize) {
        if (sizes == null) {
            return null;
        }
        PictureSize best = null;
        for (PictureSize size : sizes) {
            if (matches(size, ratio) && longSide(size) <= maxSize
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * A larger preview of the same ratio within maxSize, previewLevel steps above current (level 0
     * keeps it; the largest when there are fewer steps).
     */
    public static PreviewSize findBetterPreviewSize(@Nullable List<PreviewSize> sizes, PreviewSize current,
                                                    float ratio, int maxSize, int previewLevel) {
        if (sizes == null || current == null || previewLevel <= 0) {
            return current;
        }
        List<PreviewSize> larger = new ArrayList<>();
        for (PreviewSize size : sizes) {
            if (matches(size, ratio) && longSide(size) <= maxSize
                    && size.width * size.height > current.width * current.height) {
                larger.add(size);
            }
        }
        if (larger.isEmpty()) {
            return current;
        }
        Collections.sort(larger, new Comparator<PreviewSize>() {
            @Override
            public int compare(PreviewSize a, PreviewSize b) {
                return Integer.compare(a.width * a.height, b.width * b.height);
            }
        });
        return larger.get(Math.min(previewLevel, larger.size()) - 1);
    }
}
