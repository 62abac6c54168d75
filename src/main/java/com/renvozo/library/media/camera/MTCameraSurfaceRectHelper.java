package com.renvozo.library.media.camera;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.PreviewParams;
import com.renvozo.library.media.camera.common.PreviewSize;

/**
 * Lays the preview out in its container: the display rect of the preview params' ratio within the
 * margins (full screen fills the container), placed top, centered or at the bottom, and the rect
 * of the preview's own ratio over that width. Changes are reported to the camera (its layout) and to
 * its nodes: the display rect to the display-rect observers, the part of the preview shown in it
 * and the display rect to the surface-status observers (the pipeline).
 */
class MTCameraSurfaceRectHelper {
    private final MTCameraImpl camera;
    private int containerWidth;
    private int containerHeight;
    private PreviewSize previewSize;
    private PreviewParams previewParams = new PreviewParams();
    private int displayOrientation;
    private boolean surfaceRedraw;
    private final Rect displayRect = new Rect();
    private final Rect previewRect = new Rect();

    MTCameraSurfaceRectHelper(MTCameraImpl camera) {
        this.camera = camera;
    }

    void setContainerSize(int width, int height) {
        if (width != containerWidth || height != containerHeight) {
            containerWidth = width;
            containerHeight = height;
            update();
        }
    }

    void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    void setSurfaceRedraw(boolean surfaceRedraw) {
        this.surfaceRedraw = surfaceRedraw;
    }

    void updatePreviewSize(PreviewSize previewSize) {
        this.previewSize = previewSize;
        update();
    }

    void reset() {
        displayRect.setEmpty();
        previewRect.setEmpty();
    }

    /**
     * Takes new params; true when the display rect changed.
     */
    boolean applyPreviewParams(PreviewParams params) {
        previewParams = params;
        return update();
    }

    Rect getDisplayRect() {
        return new Rect(displayRect);
    }

    private boolean update() {
        if (containerWidth <= 0 || containerHeight <= 0 || previewParams == null) {
            return false;
        }
        PreviewParams params = previewParams;
        int left = params.previewMarginLeft;
        int right = containerWidth - params.previewMarginRight;
        int width = Math.max(0, right - left);
        AspectRatio ratio = params.aspectRatio;
        int height;
        int top;
        if (ratio == null || ratio.getValue() <= 0) {
            top = params.previewMarginTop;
            height = Math.max(0, containerHeight - params.previewMarginTop - params.previewMarginBottom);
        } else {
            height = Math.round(width * ratio.getValue());
            int free = containerHeight - params.previewMarginTop - params.previewMarginBottom - height;
            if (params.previewLocation == PreviewParams.ALIGN_TOP) {
                top = params.previewMarginTop;
            } else if (params.previewLocation == PreviewParams.ALIGN_BOTTOM) {
                top = params.previewMarginTop + free;
            } else {
                top = params.previewMarginTop + free / 2;
            }
            top += params.previewOffsetY;
        }
        Rect newDisplay = new Rect(left, top, left + width, top + height);
        Rect newPreview = new Rect(newDisplay);
        if (previewSize != null && previewSize.width > 0 && previewSize.height > 0) {
            // The sensor's preview is landscape; on a portrait screen its long side is the height.
            int longSide = Math.max(previewSize.width, previewSize.height);
            int shortSide = Math.min(previewSize.width, previewSize.height);
            int previewHeight = Math.round((float) width * longSide / shortSide);
            int previewTop = newDisplay.centerY() - previewHeight / 2;
            newPreview.set(left, previewTop, left + width, previewTop + previewHeight);
        }
        boolean changed = !newDisplay.equals(displayRect) || !newPreview.equals(previewRect);
        displayRect.set(newDisplay);
        previewRect.set(newPreview);
        if (changed) {
            RectF normalized = new RectF(
                    (float) displayRect.left / containerWidth, (float) displayRect.top / containerHeight,
                    (float) displayRect.right / containerWidth, (float) displayRect.bottom / containerHeight);
            camera.onViewAreaChanged(normalized, displayOrientation == 2, new Rect(displayRect), surfaceRedraw,
                    new Rect(previewRect));
            camera.onValidRectChange(normalized, true, new Rect(displayRect), surfaceRedraw, new Rect(previewRect));
            if (!previewRect.isEmpty()) {
                // The part of the preview shown in the display rect, as fractions of the preview.
                RectF onTexture = new RectF(
                        (float) (displayRect.left - previewRect.left) / previewRect.width(),
                        (float) (displayRect.top - previewRect.top) / previewRect.height(),
                        (float) (displayRect.right - previewRect.left) / previewRect.width(),
                        (float) (displayRect.bottom - previewRect.top) / previewRect.height());
                camera.onValidRectOnTextureChange(onTexture, new Rect(displayRect), params.aspectRatio);
            }
        }
        return changed;
    }
}
