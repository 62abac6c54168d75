/*
 * Turns the camera layout's raw touches into the listener's gestures by passing each event through
 * two Android detectors. onTouchEvent first reports finger down or up by action, then hands the
 * event to the scale detector and then to the gesture detector, OR-ing every boolean answer into
 * its result. The detectors' callbacks share state: pinching, true between scale begin and end,
 * mutes scrolls; longPressing links a long press to its later finger-up; lastTapUp keeps a copy of
 * the last tap's up event for the confirmed single tap and the double tap; lastFocusPoint holds
 * the latest touch position for a cancel.
 */
package com.renvozo.library.media.camera.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The camera layout's gesture detector: taps, double taps, long presses, scrolls, flings by
 * direction, pinches, and the first and second finger going down and up.
 */
public class MTGestureDetector {

    /**
     * The boolean answers are OR-ed into the value onTouchEvent returns, so one true from any
     * callback marks the event handled.
     */
    public interface OnGestureListener {
        boolean onDown(MotionEvent e);

        void onShowPress(MotionEvent e);

        boolean onTap(MotionEvent down, MotionEvent up);

        void onSingleTap(MotionEvent down, MotionEvent up);

        boolean onDoubleTap(MotionEvent firstDown, MotionEvent secondUp, MotionEvent secondDown);

        boolean onScroll(MotionEvent down, MotionEvent current, float distanceX, float distanceY);

        boolean onMajorScroll(MotionEvent down, MotionEvent current, float distanceX, float distanceY);

        boolean onFling(MotionEvent down, MotionEvent current, float velocityX, float velocityY);

        boolean onFlingFromLeftToRight(MotionEvent down, MotionEvent current, float velocityX, float velocityY);

        boolean onFlingFromRightToLeft(MotionEvent down, MotionEvent current, float velocityX, float velocityY);

        boolean onFlingFromTopToBottom(MotionEvent down, MotionEvent current, float velocityX, float velocityY);

        boolean onFlingFromBottomToTop(MotionEvent down, MotionEvent current, float velocityX, float velocityY);

        boolean onLongPress(MotionEvent e);

        boolean onLongPressUp(MotionEvent e);

        boolean onMajorFingerDown(MotionEvent e);

        boolean onMajorFingerUp(MotionEvent e);

        boolean onMinorFingerDown(MotionEvent e);

        boolean onMinorFingerUp(MotionEvent e);

        boolean onPinchBegin(MTGestureDetector detector);

        boolean onPinch(MTGestureDetector detector);

        void onPinchEnd(MTGestureDetector detector);

        void onCancel(PointF lastFocusPoint, MotionEvent event);
    }

    private final OnGestureListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Stays 1.0 until the first pinch; afterwards it holds the scale detector's factor for one
     * step, the current finger span over the previous one, so fingers moving from 200 px to 220 px
     * apart give 1.1.
     */
    private float scaleFactor = 1.0F;
    private boolean pinching;
    private boolean longPressing;
    /**
     * Held as a copy made with MotionEvent.obtain, because the framework reuses the event it
     * passes in once dispatch is over.
     */
    private MotionEvent lastTapUp;
    /**
     * Updated on the first finger down and on every action not handled by another case, such as
     * moves.
     */
    private final PointF lastFocusPoint = new PointF();

    public MTGestureDetector(Context context, OnGestureListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return MTGestureDetector.this.listener.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                MTGestureDetector.this.listener.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Saved before the listener runs so that the later onSingleTapConfirmed or
                // onDoubleTap can pass this up event along.
                lastTapUp = MotionEvent.obtain(e);
                // No separate down event is at hand here, so the same event is given as both down
                // and up.
                return MTGestureDetector.this.listener.onTap(e, e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Falls back to e when no tap up has been seen, so the listener never gets null.
                MTGestureDetector.this.listener.onSingleTap(e, lastTapUp != null ? lastTapUp : e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Passes the saved up event of the earlier tap, or e when there is none, followed
                // by e twice.
                return MTGestureDetector.this.listener.onDoubleTap(lastTapUp != null ? lastTapUp : e, e, e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While two fingers pinch, their drag is not reported as a scroll, and false goes
                // back to the gesture detector.
                if (pinching) {
                    return false;
                }
                // The down event may be null, so e2 stands in for it and every delta measured from
                // it is then zero.
                MotionEvent down = e1 != null ? e1 : e2;
                boolean result = MTGestureDetector.this.listener.onScroll(down, e2, distanceX, distanceY);
                // onMajorScroll only fires while exactly one pointer is down; multi-finger drags
                // reach onScroll alone.
                if (e2.getPointerCount() == 1) {
                    result |= MTGestureDetector.this.listener.onMajorScroll(down, e2, distanceX, distanceY);
                }
                return result;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                MotionEvent down = e1 != null ? e1 : e2;
                boolean result = MTGestureDetector.this.listener.onFling(down, e2, velocityX, velocityY);
                // The direction comes from the total travel since the down event, not from the
                // velocity. For dx = 120 and dy = -40, |120| >= |40| picks the horizontal axis and
                // dx > 0 picks left to right. For dx = -30 and dy = -90 the vertical axis wins and
                // dy < 0 gives bottom to top. Ties go horizontal, and dx = 0 counts as right to
                // left.
                float dx = e2.getX() - down.getX();
                float dy = e2.getY() - down.getY();
                if (Math.abs(dx) >= Math.abs(dy)) {
                    result |= dx > 0 ? MTGestureDetector.this.listener.onFlingFromLeftToRight(down, e2, velocityX, velocityY)
                            : MTGestureDetector.this.listener.onFlingFromRightToLeft(down, e2, velocityX, velocityY);
                } else {
                    result |= dy > 0 ? MTGestureDetector.this.listener.onFlingFromTopToBottom(down, e2, velocityX, velocityY)
                            : MTGestureDetector.this.listener.onFlingFromBottomToTop(down, e2, velocityX, velocityY);
                }
                return result;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Set before the listener runs, so the next ACTION_UP in onTouchEvent reports
                // onLongPressUp.
                longPressing = true;
                MTGestureDetector.this.listener.onLongPress(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Set before the listener is told, so a listener that calls isPinching or
                // getScaleFactor from onPinchBegin already sees the pinch.
                pinching = true;
                scaleFactor = detector.getScaleFactor();
                return MTGestureDetector.this.listener.onPinchBegin(MTGestureDetector.this);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor = detector.getScaleFactor();
                return MTGestureDetector.this.listener.onPinch(MTGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Cleared before onPinchEnd, so scrolls are reported again from the next event on.
                pinching = false;
                MTGestureDetector.this.listener.onPinchEnd(MTGestureDetector.this);
            }
        });
    }

    /**
     * The scale of the current pinch step (1 = unchanged).
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean isPinching() {
        return pinching;
    }

    /**
     * The scale detector runs before the gesture detector, so a pinch that begins on this event
     * sets pinching before onScroll could report the same event as a scroll.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first finger's position starts the focus point that a cancel reports.
                lastFocusPoint.set(event.getX(), event.getY());
                handled |= listener.onMajorFingerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handled |= listener.onMinorFingerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handled |= listener.onMinorFingerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                // Only a press that the gesture detector reported as long gets onLongPressUp, and
                // the flag is cleared so the next lift does not report it again.
                if (longPressing) {
                    longPressing = false;
                    handled |= listener.onLongPressUp(event);
                }
                handled |= listener.onMajorFingerUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                longPressing = false;
                // The listener gets a fresh PointF, so changing it leaves the stored point
                // untouched.
                listener.onCancel(new PointF(lastFocusPoint.x, lastFocusPoint.y), event);
                break;
            default:
                // Moves and other actions keep the focus point at the latest position of the first
                // pointer.
                lastFocusPoint.set(event.getX(), event.getY());
                break;
        }
        // Both detectors see every event, including the ones the finger callbacks already handled.
        handled |= scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }
}
