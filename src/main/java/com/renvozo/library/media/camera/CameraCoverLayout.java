/*
 * Wraps an optional camera layout and forwards cover, opened-state, view-area and relayout calls
 * only when a layout is set. Without a layout, width and height are zero. The cover and previewing
 * flags are kept here whether or not a layout exists.
 */
package com.renvozo.library.media.camera;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The camera's hold on its layout: the cover over the preview while the camera is not
 * previewing, and the display area it reports. Without a layout every call does nothing.
 */
class CameraCoverLayout {
    private MTCameraLayout layout;
    /**
     * Starts true, so the cover counts as showing until hideCover runs.
     */
    private boolean coverShowing = true;
    private boolean previewing;

    void setCameraLayout(MTCameraLayout layout) {
        this.layout = layout;
    }

    MTCameraLayout getCameraLayout() {
        return layout;
    }

    int getWidth() {
        return layout == null ? 0 : layout.getWidth();
    }

    int getHeight() {
        return layout == null ? 0 : layout.getHeight();
    }

    boolean isCoverShowing() {
        return coverShowing;
    }

    void showCover() {
        // The flag is set before the layout check, so it stays current with no layout. A layout
        // set later is not told the flag's value.
        coverShowing = true;
        if (layout != null) {
            layout.showPreviewCover();
        }
    }

    void hideCover() {
        coverShowing = false;
        if (layout != null) {
            layout.hidePreviewCover();
        }
    }

    void updateCover(boolean anim) {
        if (layout != null) {
            layout.updateCoverRect(anim);
        }
    }

    boolean isPreviewing() {
        return previewing;
    }

    void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    void setCameraOpened(boolean opened) {
        if (layout != null) {
            layout.setCameraOpened(opened);
        }
    }

    void onViewAreaChanged(RectF previewRect, boolean previewMirror, Rect correctViewRect, boolean isSurfaceRedraw,
                           Rect oriRatioPreviewRect) {
        if (layout != null) {
            // The layout is always told that the display rect changed.
            layout.onValidRectChange(previewRect, true, correctViewRect, isSurfaceRedraw, oriRatioPreviewRect);
        }
    }

    void updateSurfaceLayout() {
        if (layout != null) {
            layout.requestLayout();
        }
    }
}
