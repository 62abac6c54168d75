/*
 * Passes touch events to one ScaleGestureDetector built at construction, which reports pinches to
 * the given listener and tracks the current scale.
 */
package com.renvozo.library.account.camera.library.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** The pinch detector the account camera layout hands its touches to. */
public class MTGestureDetector {
    private final ScaleGestureDetector scaleDetector;

    public MTGestureDetector(Context context, ScaleGestureDetector.OnScaleGestureListener listener) {
        scaleDetector = new ScaleGestureDetector(context, listener);
    }

    /**
     * Ratio of the current pinch span to the previous one, as the platform detector reports it.
     */
    public float getScaleFactor() {
        return scaleDetector.getScaleFactor();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }
}
