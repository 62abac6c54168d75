/*
 * Stands in for the window manager's part in a SurfaceView: Robolectric's shadow gives the view's
 * holder no surface and never announces one. Here, once the view is attached and laid out, its
 * holder holds a surface of the view's size and tells its callbacks (created, then changed on
 * each new size); when the view is detached, destroyed. The rest of Robolectric's shadow stays.
 */
package com.renvozo.standin;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@Implements(SurfaceView.class)
public class ShadowSurfaceViewSurface extends ShadowSurfaceView {
    /**
     * The view this shadow belongs to, set by Robolectric; the holder reads its size and tree
     * observer.
     */
    @RealObject
    private SurfaceView view;
    /**
     * One holder per view, returned by every getHolder call, so callbacks added to it persist
     * across attach and detach.
     */
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // Added on each attach and removed in onViewDetachedFromWindow, so a reattached view does
        // not gain a second layout listener.
        view.getViewTreeObserver().addOnGlobalLayoutListener(holder);
        // Removing first leaves exactly one attach-state registration when the view is attached
        // more than once.
        view.removeOnAttachStateChangeListener(holder);
        view.addOnAttachStateChangeListener(holder);
    }

    private class Holder implements SurfaceHolder, ViewTreeObserver.OnGlobalLayoutListener,
            View.OnAttachStateChangeListener {
        private final List<Callback> callbacks = new ArrayList<>();
        /**
         * Size of the current surface, compared on each layout to skip unchanged sizes.
         */
        private final Rect frame = new Rect();
        private Surface surface;
        /**
         * Passed to surfaceChanged; RGB_565 until setFormat replaces it.
         */
        private int format = PixelFormat.RGB_565;

        @Override
        public void onGlobalLayout() {
            int width = view.getWidth();
            int height = view.getHeight();
            // A zero-sized view sends nothing, nor does a layout that keeps the size while a
            // surface exists: a second 1080x1920 layout after the first sends no callbacks.
            if (width <= 0 || height <= 0 || (surface != null && width == frame.width() && height == frame.height())) {
                return;
            }
            frame.set(0, 0, width, height);
            if (surface == null) {
                // The false argument is SurfaceTexture's single-buffer-mode flag.
                surface = new Surface(new SurfaceTexture(false));
                // Iterating over a copy lets a callback add or remove callbacks while it is being
                // notified.
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.surfaceCreated(this);
                }
            }
            // On the first layout, changed follows created; on later size changes it comes alone.
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.surfaceChanged(this, format, width, height);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (surface != null) {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.surfaceDestroyed(this);
                }
                // Destroyed is sent before release, so callbacks can still use the surface; a
                // detach without a surface sends nothing.
                surface.release();
                surface = null;
            }
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // Always false, since creation is announced in one step from onGlobalLayout.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
            this.format = format;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            // A copy, so callers cannot change the tracked frame.
            return new Rect(frame);
        }

        @Override
        public Surface getSurface() {
            // Null before the first non-empty layout and after a detach.
            return surface;
        }
    }
}
