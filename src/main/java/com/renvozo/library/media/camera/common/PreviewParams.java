/*
 * Holds the layout choices for the camera preview: its aspect ratio, whether it sits at the top,
 * center or bottom, surface alignment and offset, margins and offsets. Copy, equals and hashCode
 * all treat the ten fields together as the value.
 */
package com.renvozo.library.media.camera.common;

import androidx.annotation.NonNull;

/**
 * Where and in which aspect ratio the preview is laid out in its container.
 */
public class PreviewParams {
    public static final int ALIGN_TOP = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_BOTTOM = 3;

    /**
     * A new set starts with the default ratio, centered, and every margin, offset and alignment at
     * zero.
     */
    public AspectRatio aspectRatio = AspectRatioGroup.DEFAULT;
    public int previewLocation = ALIGN_CENTER;
    public int surfaceAlign;
    public int surfaceOffsetY;
    public int previewMarginLeft;
    public int previewMarginTop;
    public int previewMarginRight;
    public int previewMarginBottom;
    public int previewOffsetY;
    public int previewAlign;

    public PreviewParams() {
    }

    public PreviewParams(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public PreviewParams copy() {
        // The copy shares the same AspectRatio object, which keeps it equal to the original under
        // equals.
        PreviewParams p = new PreviewParams(aspectRatio);
        p.previewLocation = previewLocation;
        p.surfaceAlign = surfaceAlign;
        p.surfaceOffsetY = surfaceOffsetY;
        p.previewMarginLeft = previewMarginLeft;
        p.previewMarginTop = previewMarginTop;
        p.previewMarginRight = previewMarginRight;
        p.previewMarginBottom = previewMarginBottom;
        p.previewOffsetY = previewOffsetY;
        p.previewAlign = previewAlign;
        return p;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PreviewParams)) {
            return false;
        }
        PreviewParams p = (PreviewParams) o;
        // Aspect ratios match only when they are the same object; every other field is compared by
        // value.
        return aspectRatio == p.aspectRatio && previewLocation == p.previewLocation
                && surfaceAlign == p.surfaceAlign && surfaceOffsetY == p.surfaceOffsetY
                && previewMarginLeft == p.previewMarginLeft && previewMarginTop == p.previewMarginTop
                && previewMarginRight == p.previewMarginRight && previewMarginBottom == p.previewMarginBottom
                && previewOffsetY == p.previewOffsetY && previewAlign == p.previewAlign;
    }

    @Override
    public int hashCode() {
        // A null ratio counts as 0, then each field is folded in with the usual times-31 step, in
        // the same order as equals.
        int h = aspectRatio == null ? 0 : aspectRatio.hashCode();
        h = h * 31 + previewLocation;
        h = h * 31 + surfaceAlign;
        h = h * 31 + surfaceOffsetY;
        h = h * 31 + previewMarginLeft;
        h = h * 31 + previewMarginTop;
        h = h * 31 + previewMarginRight;
        h = h * 31 + previewMarginBottom;
        h = h * 31 + previewOffsetY;
        return h * 31 + previewAlign;
    }

    @NonNull
    @Override
    public String toString() {
        // Surface align and offset and previewAlign are left out, so two params that print alike
        // may still be unequal.
        return "PreviewParams{aspectRatio=" + aspectRatio + ", previewLocation=" + previewLocation
                + ", margins=[" + previewMarginLeft + "," + previewMarginTop + "," + previewMarginRight + ","
                + previewMarginBottom + "], previewOffsetY=" + previewOffsetY + "}";
    }
}
