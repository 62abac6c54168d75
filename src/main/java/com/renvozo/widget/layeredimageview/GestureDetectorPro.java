/*
 * Turns the raw MotionEvent stream of one view into callbacks on a single listener, keeping state
 * from one event to the next: the first DOWN, copies of the last tap's down and up, the last
 * scroll position, the focus point and the pinch span. Events must come in the platform's order,
 * since the later cases read what DOWN stored. Scaling starts only when the listener accepts
 * onScaleBegin. A touch stops being a tap once it moves past the touch slop, gains a second finger
 * or fires a long press. A tap that starts within the double-tap timeout of the previous tap's up
 * becomes a double tap.
 */
package com.renvozo.widget.layeredimageview;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * One detector for the gestures of a layered image: taps (single, double with the three events),
 * long press, scroll, pinch scale (focus and factor), the major (last) and minor fingers going up,
 * and cancel.
 */
public class GestureDetectorPro {

    public interface OnGestureListener {
        boolean onScaleBegin(GestureDetectorPro detector);

        boolean onScale(GestureDetectorPro detector);

        default void onScaleEnd(GestureDetectorPro detector) {
        }

        boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY);

        void onSingleTap(MotionEvent first, MotionEvent second);

        boolean onDoubleTap(MotionEvent down, MotionEvent first, MotionEvent second);

        void onLongPress(MotionEvent e);

        boolean onMajorFingerUp(MotionEvent e);

        boolean onMinorFingerUp(MotionEvent e);

        void onCancel(PointF focal, MotionEvent e);
    }

    private final OnGestureListener listener;
    private final int touchSlop;
    /**
     * Both timeouts are read once, from the system defaults.
     */
    private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * Copies made with MotionEvent.obtain, because the platform reuses the events it delivers;
     * each copy is recycled before it is replaced.
     */
    private MotionEvent down;
    private MotionEvent lastTapDown;
    private MotionEvent lastTapUp;
    private float lastX;
    private float lastY;
    private float focusX;
    private float focusY;
    /**
     * The finger distance the current scale step is measured from; 0 when fewer than two pointers
     * were down at POINTER_DOWN.
     */
    private float lastSpan;
    private float scaleFactor = 1f;
    private boolean scaling;
    private boolean moved;
    private boolean longPressed;

    public GestureDetectorPro(Context context, OnGestureListener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /** The span ratio since the last scale event. */
    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean isScaling() {
        return scaling;
    }

    /**
     * Uses only pointers 0 and 1, so a third finger does not change the span.
     */
    private float span(MotionEvent e) {
        if (e.getPointerCount() < 2) return 0f;
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Averages the pointers but leaves out skipIndex, the finger going up, so the focus already
     * reflects the fingers that stay; -1 skips none. With no pointer counted, the old focus is
     * kept.
     */
    private void updateFocus(MotionEvent e, int skipIndex) {
        float sx = 0f;
        float sy = 0f;
        int count = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            sx += e.getX(i);
            sy += e.getY(i);
            count++;
        }
        if (count > 0) {
            focusX = sx / count;
            focusY = sy / count;
        }
    }

    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (down != null) down.recycle();
                down = MotionEvent.obtain(e);
                lastX = e.getX();
                lastY = e.getY();
                updateFocus(e, -1);
                moved = false;
                longPressed = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                updateFocus(e, -1);
                lastSpan = span(e);
                scaleFactor = 1f;
                // A span of 0 means fewer than two pointers, so scaling cannot begin. Once
                // scaling, a further finger resets the span and factor but does not call
                // onScaleBegin again.
                if (!scaling && lastSpan > 0) {
                    scaling = listener.onScaleBegin(this);
                }
                // Setting moved here means no gesture that ever had two fingers can end as a tap.
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                updateFocus(e, -1);
                if (scaling && e.getPointerCount() >= 2) {
                    float current = span(e);
                    // When the listener returns false the base span stays, so the factor keeps
                    // growing from the same start. Spans 100 to 110 give 1.1; if that step is
                    // refused, a later 121 gives 1.21 rather than 1.1.
                    scaleFactor = lastSpan > 0 ? current / lastSpan : 1f;
                    if (listener.onScale(this)) lastSpan = current;
                    handled = true;
                } else if (down != null) {
                    float dx = lastX - e.getX();
                    float dy = lastY - e.getY();
                    // After the slop is first crossed, later moves scroll without checking it
                    // again. Distances are previous minus current, so a drag 5 px to the right
                    // gives a distanceX of -5.
                    if (moved || Math.abs(e.getX() - down.getX()) > touchSlop || Math.abs(e.getY() - down.getY()) > touchSlop) {
                        moved = true;
                        handled = listener.onScroll(down, e, dx, dy);
                        lastX = e.getX();
                        lastY = e.getY();
                    } else if (!longPressed && e.getEventTime() - down.getDownTime() >= longPressTimeout) {
                        longPressed = true;
                        listener.onLongPress(e);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                updateFocus(e, e.getActionIndex());
                // getPointerCount still counts the finger going up, so the count minus one is what
                // remains; scaling ends when fewer than two fingers stay.
                if (scaling && e.getPointerCount() - 1 < 2) {
                    scaling = false;
                    listener.onScaleEnd(this);
                }
                handled = listener.onMinorFingerUp(e);
                // Scrolling resumes from the other of the first two pointers so the next move does
                // not jump: if pointer 0 left, pointer 1 is used, and otherwise pointer 0.
                int remaining = e.getActionIndex() == 0 ? 1 : 0;
                lastX = e.getX(remaining);
                lastY = e.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                handled = listener.onMajorFingerUp(e);
                if (!moved && !longPressed && down != null) {
                    if (lastTapUp != null && lastTapDown != null
                            && down.getEventTime() - lastTapUp.getEventTime() <= doubleTapTimeout) {
                        handled |= listener.onDoubleTap(lastTapDown, down, e);
                        lastTapDown.recycle();
                        lastTapUp.recycle();
                        lastTapDown = null;
                        lastTapUp = null;
                    } else {
                        // The first tap of a pair is reported as a single tap at once, before any
                        // second tap could follow.
                        listener.onSingleTap(down, e);
                        if (lastTapDown != null) lastTapDown.recycle();
                        if (lastTapUp != null) lastTapUp.recycle();
                        lastTapDown = MotionEvent.obtain(down);
                        lastTapUp = MotionEvent.obtain(e);
                    }
                }
                scaling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                scaling = false;
                // Cancel reports the last focus point and leaves down and the stored tap events as
                // they are.
                listener.onCancel(new PointF(focusX, focusY), e);
                break;
            default:
                break;
        }
        return handled;
    }
}
