/*
 * Turns a touch point given in preview pixels into one weighted focus or metering area in the
 * legacy camera's -1000..1000 coordinate space. It builds the transform from that space to the
 * preview, inverts it to map a box around the touch point back, and then shifts the rounded box so
 * it sits inside the bounds where possible.
 */
package com.renvozo.library.media.camera.basecamera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FocusMeteringAreasCalculatorOne {
    private static final String TAG = "FocusMeteringAreasCalculator";

    /**
     * The forward transform mirrors for front cameras, rotates by the sensor orientation, scales
     * the 2000-unit space to the preview size, and moves the origin to the preview center. The
     * inverse is returned. For a 1000 x 2000 preview of a back camera at orientation 0, point
     * (500,1000) maps to (0,0) and (1000,2000) maps to (1000,1000).
     */
    private static Matrix createInverseMatrix(boolean frontFacing, int orientation, final int previewWidth, final int previewHeight) {
        Matrix transform = new Matrix();
        Matrix transformToControlOrientation = new Matrix();

        transform.setScale(frontFacing ? -1 : 1, 1);
        transform.postRotate(orientation);
        transform.postScale(previewWidth / 2000f, previewHeight / 2000f);
        transform.postTranslate(previewWidth / 2f, previewHeight / 2f);
        transform.invert(transformToControlOrientation);
        return transformToControlOrientation;
    }

    public static List<Area> calculateFocusAreas(int x, int y, Rect previewRect, int focusOrMeteringWidth, int focusOrMeteringHeight, int weight, CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            Logger.error(TAG, "calculateFocusAreas cameraInfo is null!");
            // Returns null rather than an empty list, so callers must check for it.
            return null;
        }
        RectF rectF = new RectF();
        // The given width and height are added on each side of the point, so the box is twice
        // their size; width 100 at x 500 spans 400..600.
        rectF.left = x - focusOrMeteringWidth;
        rectF.top = y - focusOrMeteringHeight;
        rectF.right = x + focusOrMeteringWidth;
        rectF.bottom = y + focusOrMeteringHeight;

        Rect rect = new Rect();

        Matrix inverseMatrix = createInverseMatrix("FRONT_FACING".equals(cameraInfo.getFacing()), cameraInfo.getOrientation(), previewRect.width(), previewRect.height());
        inverseMatrix.mapRect(rectF);
        rectF.round(rect);

        Rect focusAreaRect = new Rect(-1000, -1000, 1000, 1000);

        int front = 0;
        int top = 0;
        // Only one offset per axis is applied. A box at -1100..-900 is moved by 100 to
        // -1000..-800. A box wider than 2000 gets its low side pulled in and its high side stays
        // outside.
        if (rect.left < focusAreaRect.left) {
            front = focusAreaRect.left - rect.left;
        } else {
            if (rect.right > focusAreaRect.right) {
                front = focusAreaRect.right - rect.right;
            }
        }

        if (rect.top < focusAreaRect.top) {
            top = focusAreaRect.top - rect.top;
        } else {
            if (rect.bottom > focusAreaRect.bottom) {
                top = focusAreaRect.bottom - rect.bottom;
            }
        }
        rect.offset(front, top);

        List<Area> areas = new ArrayList<>();
        // One area with the caller's weight is returned.
        areas.add(new Area(weight, rect));
        return areas;

    }

}
