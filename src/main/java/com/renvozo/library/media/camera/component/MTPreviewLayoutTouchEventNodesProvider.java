/*
 * Relays events from the camera preview layout into the Nodes observer framework. It registers
 * itself as a callback on each created layout. Each callback then walks the observer list of the
 * bound NodesServer and calls the matching method on every observer of the right interface.
 * Gesture results are combined with a non-short-circuit OR, so every gesture observer sees each
 * event, and true is returned if any of them returned true. bindServer has to run before any
 * layout callback, because every relay reads nodesServer without a null check. Cover-hidden events
 * are deferred one frame and then posted to the UI thread before they reach observers.
 */
package com.renvozo.library.media.camera.component;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Choreographer;
import android.view.MotionEvent;

import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.HubNodesCoverViewObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesCoverViewObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesActivityOrientationObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiGestureObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.MTGestureDetector;
import com.renvozo.library.media.camera.util.MethodTimeUtils;
import com.renvozo.library.media.camera.util.UIThreadUtil;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览布局触摸事件到 Nodes 框架的消息转发
 */
public class MTPreviewLayoutTouchEventNodesProvider implements NodesCameraLayoutObserver, MTCameraLayout.CameraLayoutCallback {
    /**
     * Set by bindServer and read by every callback below. Nothing here resets it, so events go to
     * whichever server was bound last.
     */
    private NodesServer nodesServer;

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    @Override
    public void onCameraLayoutCreated(MTCameraLayout cameraLayout) {
        // A null layout is ignored. Otherwise this provider becomes a callback of that layout,
        // which is how all the relay methods below start receiving events.
        if (cameraLayout != null) {
            cameraLayout.addCallback(this);
        }
    }

    @Override
    public void onLayoutRectsChanged(MTCameraLayout layout, Rect previewRect, Rect pictureRect) {
        // Rect changes go to the group's dedicated cameraLayoutObservers list rather than through
        // an instanceof filter on the general list. If this provider is itself in that list, its
        // empty onCameraLayoutRectsChanged keeps the relay from looping back.
        List<NodesCameraLayoutObserver> observers = nodesServer.getObserverGroup().cameraLayoutObservers;
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onCameraLayoutRectsChanged(layout, previewRect, pictureRect);
        }
    }


    private void dispatchCoverViewHideBegin() {
        // The observer list is read only when this runnable executes, not when the hide was
        // reported, so observers registered in between are included.
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Logger.isEnabled()) {
                    Logger.debug("MTPreviewLayoutTouchEventNodesProvider", "onCoverViewHideBegin dispatch exec");
                }
                final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
                for (int i = 0; i < observers.size(); i++) {
                    if (observers.get(i) instanceof HubNodesCoverViewObserver) {
                        // A timestamp is taken only when method timing is on. With timing off,
                        // start is 0 and recordMethodTime is skipped, so no duration is measured
                        // from zero.
                        long start = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.now() : 0;
                        ((HubNodesCoverViewObserver) observers.get(i)).onCoverViewHideBegin();
                        if (MethodTimeUtils.isEnabled()) {
                            MethodTimeUtils.recordMethodTime(observers.get(i), "onCoverViewHideBegin", start);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPreviewCoverHidden() {
        if (Logger.isEnabled()) {
            Logger.debug("MTPreviewLayoutTouchEventNodesProvider", "onCoverViewHideBegin dispatch trigger");
        }
        // 延迟到下一帧再分发
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (Logger.isEnabled()) {
                    Logger.debug("MTPreviewLayoutTouchEventNodesProvider", "onCoverViewHideBegin for next frame dispatch");
                }
                dispatchCoverViewHideBegin();
            }
        });
    }

    @Override
    public void onOrientationChanged(int orientation, int preOrientation) {
        // Unlike cover-hidden, this is relayed synchronously on the caller's thread. Each
        // NodesActivityOrientationObserver receives the new and previous orientation unchanged,
        // with per-observer timing when enabled.
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesActivityOrientationObserver) {
                long start = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.now() : 0;
                ((NodesActivityOrientationObserver) observers.get(i)).onActivityOrientationChanged(orientation, preOrientation);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.recordMethodTime(observers.get(i), "onActivityOrientationChanged", start);
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        // Starting at false means an empty list, or one with no gesture observers, yields false.
        // The single bar keeps calling later observers after one returns true: with two observers
        // returning true then false, both run and the result is true. Unlike most relays here, a
        // null event is passed on unchecked.
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onDown(e);
            }
        }
        return result;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // A null event is dropped before any observer sees it. Since this callback returns
        // nothing, there is nothing to report.
        if (e == null) {
            return;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                ((NodesUiGestureObserver) observers.get(i)).onShowPress(e);
            }
        }
    }

    @Override
    public boolean onTap(MotionEvent down, MotionEvent up) {
        // Only the down event is checked, so a null up event still reaches observers. A null down
        // yields false, the same as no observer consuming the tap.
        if (down == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onTap(down, up);
            }
        }
        return result;
    }

    @Override
    public void onSingleTapInArea(MotionEvent down, MotionEvent up, boolean isInDisplayArea) {
        // This relay maps onto the observers' onTapInArea and passes along the flag for whether
        // the tap fell inside the display area.
        if (down == null) {
            return;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                ((NodesUiGestureObserver) observers.get(i)).onTapInArea(down, up, isInDisplayArea);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        // distanceX and distanceY are forwarded exactly as received; this layer neither scales nor
        // clamps them.
        if (downEvent == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onScroll(downEvent, currentEvent, distanceX, distanceY);
            }
        }
        return result;
    }

    @Override
    public boolean onFling(MotionEvent firstDown, MotionEvent currentEvent, float velocityX, float velocityY) {
        // Only the first down event is guarded, so currentEvent may be null when it reaches
        // observers.
        if (firstDown == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onFling(firstDown, currentEvent, velocityX, velocityY);
            }
        }
        return result;
    }

    /**
     * The four directional fling relays share onFling's shape. A null first-down gives false;
     * otherwise each gesture observer's matching directional method is called and the results are
     * OR-combined.
     */
    @Override
    public boolean onFlingFromLeftToRight(MotionEvent firstDown, MotionEvent currentEvent, float velocityX, float velocityY) {
        if (firstDown == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onFlingFromLeftToRight(firstDown, currentEvent, velocityX, velocityY);
            }
        }
        return result;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent firstDown, MotionEvent currentEvent, float velocityX, float velocityY) {
        if (firstDown == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onFlingFromRightToLeft(firstDown, currentEvent, velocityX, velocityY);
            }
        }
        return result;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent firstDown, MotionEvent currentEvent, float velocityX, float velocityY) {
        if (firstDown == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onFlingFromTopToBottom(firstDown, currentEvent, velocityX, velocityY);
            }
        }
        return result;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent firstDown, MotionEvent currentEvent, float velocityX, float velocityY) {
        if (firstDown == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onFlingFromBottomToTop(firstDown, currentEvent, velocityX, velocityY);
            }
        }
        return result;
    }

    @Override
    public void onPinchEnd(MTGestureDetector detector) {
        // The detector is not passed on; observers get a no-argument onPinchFinished.
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                ((NodesUiGestureObserver) observers.get(i)).onPinchFinished();
            }
        }
    }

    @Override
    public boolean onPinchBegin(MTGestureDetector detector) {
        // The onPinchStarted results are OR-combined like the other gestures, so the return is
        // true if any observer returned true.
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onPinchStarted();
            }
        }
        return result;
    }

    @Override
    public boolean onPinch(MTGestureDetector detector) {
        // The scale factor is read once, so every observer receives the same value for this step.
        final float value = detector.getScaleFactor();
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                ((NodesUiGestureObserver) observers.get(i)).onPinchScale(value);
            }
        }
        // Always true, whatever observers exist, including when none are registered.
        return true;
    }

    @Override
    public void onCancel(PointF lastPoint, MotionEvent currentMotionEvent) {
        // Both lastPoint and the current event are forwarded without null checks.
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                ((NodesUiGestureObserver) observers.get(i)).onCancel(lastPoint, currentMotionEvent);
            }
        }
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        // Both long-press relays drop a null event with false before touching the observer list.
        if (event == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onLongPress(event);
            }
        }
        return result;
    }

    @Override
    public boolean onLongPressUp(MotionEvent event) {
        if (event == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onLongPressUp(event);
            }
        }
        return result;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent event) {
        // The major- and minor-finger up and down relays have no null guard; each event goes to
        // observers as given, and the results are OR-combined.
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onMajorFingerDown(event);
            }
        }
        return result;
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent event) {
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onMajorFingerUp(event);
            }
        }
        return result;
    }

    @Override
    public boolean onMajorScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        // Mirrors onScroll for the major finger: a null down event gives false, and otherwise the
        // distances are forwarded unchanged.
        if (downEvent == null) {
            return false;
        }
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onMajorScroll(downEvent, currentEvent, distanceX, distanceY);
            }
        }
        return result;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent event) {
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onMinorFingerDown(event);
            }
        }
        return result;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent event) {
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onMinorFingerUp(event);
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw touch events reach every gesture observer. The OR keeps later observers from being
        // skipped once one reports consumption.
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onTouchEvent(event);
            }
        }
        return result;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MotionEvent upEvent, MotionEvent secondDownEvent) {
        // All three events are passed through with no null checks.
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        boolean result = false;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesUiGestureObserver) {
                result = result | ((NodesUiGestureObserver) observers.get(i)).onDoubleTap(e, upEvent, secondDownEvent);
            }
        }
        return result;
    }

    /**
     * Left empty because rect changes arrive through onLayoutRectsChanged, which relays them to
     * the layout observer list.
     */
    @Override
    public void onCameraLayoutRectsChanged(MTCameraLayout layout, Rect previewRect, Rect pictureRect) {
    }

    @Override
    public void onCoverVisibilityChanged(boolean isVisible) {
        // Visibility changes go only to InternalNodesCoverViewObserver, synchronously, while
        // hide-begin goes to HubNodesCoverViewObserver after a frame delay. An observer
        // implementing both interfaces gets both signals.
        final ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof InternalNodesCoverViewObserver) {
                long start = MethodTimeUtils.isEnabled() ? TimeUtilsDebug.now() : 0;
                ((InternalNodesCoverViewObserver) observers.get(i)).onCoverViewVisibilityChanged(isVisible);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.recordMethodTime(observers.get(i), "onCoverViewVisibilityChanged", start);
                }
            }
        }
    }
}
