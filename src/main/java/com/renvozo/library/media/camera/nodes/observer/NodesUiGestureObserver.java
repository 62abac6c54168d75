/*
 * Declares the touch and gesture hooks a node can take up on the preview layout. Each hook has a
 * default: the boolean ones return false and the void ones do nothing, so an implementer overrides
 * only the gestures it cares about. Taps, scrolls, flings, pinches, long presses, double taps and
 * major or minor finger events each have their own hook.
 */
package com.renvozo.library.media.camera.nodes.observer;

import android.graphics.PointF;
import android.view.MotionEvent;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of gestures on the preview layout.
 */
public interface NodesUiGestureObserver extends NodesObserver {
    /**
     * Returns false unless overridden; the same holds for every boolean hook here.
     */
    default boolean onDown(MotionEvent e) { return false; }

    default void onShowPress(MotionEvent e) {
    }

    /**
     * Gets both the down and the up event of the tap.
     */
    default boolean onTap(MotionEvent down, MotionEvent up) { return false; }

    /**
     * The flag tells whether the tap fell inside the display area.
     */
    default void onTapInArea(MotionEvent down, MotionEvent up, boolean isInDisplayArea) {
    }

    default boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) { return false; }

    /**
     * The four directional fling hooks below are separate defaults; overriding this one does not
     * route anything to them.
     */
    default boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) { return false; }

    default boolean onFlingFromLeftToRight(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) { return false; }

    default boolean onFlingFromRightToLeft(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) { return false; }

    default boolean onFlingFromTopToBottom(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) { return false; }

    default boolean onFlingFromBottomToTop(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) { return false; }

    /**
     * Opens a pinch; onPinchScale then takes the scale value and onPinchFinished closes it.
     */
    default boolean onPinchStarted() { return false; }

    default void onPinchScale(float scale) {
    }

    default void onPinchFinished() {
    }

    /**
     * Takes the last known point together with the event.
     */
    default void onCancel(PointF lastPoint, MotionEvent event) {
    }

    default boolean onLongPress(MotionEvent event) { return false; }

    default boolean onLongPressUp(MotionEvent event) { return false; }

    default boolean onMajorFingerDown(MotionEvent event) { return false; }

    default boolean onMajorFingerUp(MotionEvent event) { return false; }

    default boolean onMajorScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) { return false; }

    default boolean onMinorFingerDown(MotionEvent event) { return false; }

    default boolean onMinorFingerUp(MotionEvent event) { return false; }

    default boolean onTouchEvent(MotionEvent event) { return false; }

    /**
     * Takes three events: the first down, its up, and the second down.
     */
    default boolean onDoubleTap(MotionEvent e, MotionEvent upEvent, MotionEvent secondDownEvent) { return false; }
}
