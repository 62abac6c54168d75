/*
 * Forwards preview touches to the text controller as begin, move and end calls carrying pointer
 * ids and normalized coordinates. onTouchEvent drops every event while touches are off, no
 * controller is set, or the valid area is empty. Coordinates are taken relative to validRect, so a
 * point inside the display area maps to 0..1, and one outside maps below 0 or above 1.
 */
package com.renvozo.library.media.camera.render.ee.nodes;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesUiGestureObserver;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextController;
import com.renvozo.mtee.MTEEInterface;

/**
 * Hands the preview's touches to the text layers while touches are wanted: each finger's
 * position is given as 0..1 of the valid (display) area.
 */
public class EETouchEventObserver implements NodesUiGestureObserver {
    private NodesServer nodesServer;
    private EETextController textController;
    private volatile MTEEInterface mteeInterface;
    /**
     * volatile, so a change made on one thread is seen by the thread handling touch events.
     */
    private volatile boolean touchEnabled;
    /**
     * The area is copied in, so later changes to the caller's Rect have no effect; while it is
     * empty every touch is ignored.
     */
    private final Rect validRect = new Rect();

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public void setTextController(EETextController textController) {
        this.textController = textController;
    }

    public void setInterface(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setValidRect(Rect rect) {
        if (rect == null) {
            // A null area empties the rect, which turns touch forwarding off until a new one is
            // set.
            validRect.setEmpty();
        } else {
            validRect.set(rect);
        }
    }

    /** Forgets the area (a new one comes with the next layout). */
    public void reset() {
        validRect.setEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read once into a local, so the null check and the calls below use the same controller
        // even if it is swapped mid-event.
        EETextController text = textController;
        if (!touchEnabled || text == null || validRect.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        // The action index names the pointer that went down or up; it has no use for ACTION_MOVE.
        int index = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                text.onTouchBegin(normalizedX(event, index), normalizedY(event, index), event.getPointerId(index));
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries every active pointer, so each one is reported with its own
                // id.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    text.onTouchMove(normalizedX(event, i), normalizedY(event, i), event.getPointerId(i));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            // A cancel is reported as an ordinary end at the action pointer.
            case MotionEvent.ACTION_CANCEL:
                text.onTouchEnd(normalizedX(event, index), normalizedY(event, index), event.getPointerId(index));
                break;
            default:
                // Other actions (hover and the like) are left unconsumed for other observers.
                return false;
        }
        return true;
    }

    private float normalizedX(MotionEvent event, int index) {
        // Example: left 100, width 800, x 500 gives (500 - 100) / 800 = 0.5; an empty rect never
        // reaches here, so width is above 0.
        return (event.getX(index) - validRect.left) / validRect.width();
    }

    private float normalizedY(MotionEvent event, int index) {
        return (event.getY(index) - validRect.top) / validRect.height();
    }
}
