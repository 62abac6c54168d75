/*
 * A FrameLayout that derives two rects from its size, the display rect from the preview params and
 * the surface rect from the preview size, and places each SurfaceView child on the surface rect,
 * which covers the display rect and may overflow it. onLayout recomputes both when its bounds
 * change. Each touch goes first to an optional extra detector, then to the callback's raw touch
 * and first-finger down/up hooks, then to a GestureDetector that turns it into down, tap, fling
 * and scroll calls on the callback. A black cover view can be laid over everything.
 */
package com.renvozo.library.account.camera.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.camera.library.util.MTGestureDetector;

/**
 * The view the account camera previews in. Its display rect is the part of it the preview params
 * give (margins, aspect ratio); the surface is laid over the display rect scaled to the preview
 * size's ratio, so the display rect is a part of the surface (getDisplayRectOnSurface, in fractions
 * of it). Touches go to the CameraLayoutCallback.
 */
public class MTCameraLayout extends FrameLayout {

    /** What the camera hears from its layout: taps, gestures and the areas they pick. */
    public interface CameraLayoutCallback {
        void onClick(MotionEvent event, MotionEvent event1, boolean isDoubleClick);

        void onFocusAreaChanged(MTCameraLayout cameraLayout, Rect aFocusRoi, Rect mFocusRoi);

        boolean onDoubleTap(MotionEvent e, MotionEvent panningMove, MotionEvent pinchMove);

        void onExposureAreaChanged(MTCameraLayout cameraLayout, Rect aExposureRoi, Rect mExposureRoi);

        void onMeteringAreaChanged(MTCameraLayout cameraLayout, Rect aMeteringRoi, Rect mMeteringRoi);

        void onRelease();

        boolean onTouchEvent(MotionEvent event);

        boolean onDown(MotionEvent event);

        boolean onTap(MotionEvent e, MotionEvent event);

        void onShowPress(MotionEvent event);

        boolean onMajorFingerDown(MotionEvent event);

        boolean onMinorFingerDown(MotionEvent event);

        boolean onMajorScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onLongPress(MotionEvent event);

        void onCancel(PointF event, MotionEvent mCurrent);

        boolean onLongPressUp(MotionEvent event);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onMajorFingerUp(MotionEvent event);

        boolean onMinorFingerUp(MotionEvent event);

        boolean onPinchBegin(MTGestureDetector detector);

        boolean onPinch(MTGestureDetector detector);

        void onPinchEnd(MTGestureDetector detector);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    /**
     * Null until setCameraLayoutCallback; every dispatch checks it, so until then touches reach
     * only the detectors.
     */
    private CameraLayoutCallback callback;
    /**
     * Starts as default params so applyDisplayRect never reads null; setPreviewParams refuses null
     * to keep that true.
     */
    private MTCamera.PreviewParams previewParams = new MTCamera.PreviewParams();
    /**
     * While null, the surface rect simply copies the display rect.
     */
    private MTCamera.PreviewSize previewSize;
    /**
     * Both rects are in this view's pixel coordinates and are changed in place with set, never
     * replaced.
     */
    private final Rect displayRect = new Rect();
    private final Rect surfaceRect = new Rect();
    /**
     * True when the last applySurfaceRect produced a rect different from the one before it.
     */
    private boolean surfaceChanged;
    private boolean animEnabled;
    private boolean cameraOpened;
    private boolean fpsEnabled;
    private MTGestureDetector extraGestureDetector;
    /**
     * Made in the constructor but attached only on the first showPreviewCover.
     */
    private final View coverView;
    private final GestureDetector gestureDetector;

    public MTCameraLayout(@NonNull Context context) {
        this(context, null);
    }

    public MTCameraLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        coverView = new View(context);
        coverView.setBackgroundColor(Color.BLACK);
        coverView.setVisibility(GONE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // A copy made with MotionEvent.obtain, since the framework recycles the events it
            // dispatches and a kept reference could change under us.
            private MotionEvent down;

            @Override
            public boolean onDown(MotionEvent e) {
                down = MotionEvent.obtain(e);
                if (callback != null) {
                    callback.onDown(e);
                }
                // Returning true makes gestureDetector.onTouchEvent report the down as consumed,
                // so this view keeps the gesture and later taps, scrolls and flings are detected
                // whatever the callback answered.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The up event goes first and the recorded down second; before any down has been
                // recorded the up serves as both.
                return callback != null && callback.onTap(e, down != null ? down : e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (callback == null) {
                    return false;
                }
                // The larger velocity picks the axis: velocityX -1200 with velocityY 300 is
                // horizontal and negative, so right to left. Equal magnitudes fall to the vertical
                // branch.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    return velocityX > 0 ? callback.onFlingFromLeftToRight(e1, e2, velocityX, velocityY)
                            : callback.onFlingFromRightToLeft(e1, e2, velocityX, velocityY);
                }
                // View y grows downwards, so positive velocityY means a fling from top to bottom.
                return velocityY > 0 ? callback.onFlingFromTopToBottom(e1, e2, velocityX, velocityY)
                        : callback.onFlingFromBottomToTop(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return callback != null && callback.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    public void setCameraLayoutCallback(CameraLayoutCallback callback) {
        this.callback = callback;
    }

    public void setPreviewParams(MTCamera.PreviewParams params) {
        // Null is ignored, so params can't be reset to defaults this way.
        if (params != null) {
            this.previewParams = params;
        }
    }

    public void setPreviewSize(MTCamera.PreviewSize size) {
        // Only stored; it takes effect at the next applySurfaceRect or applyDisplayRect.
        this.previewSize = size;
    }

    public void setAnimEnabled(boolean enabled) {
        this.animEnabled = enabled;
    }

    public void setCameraOpened(boolean opened) {
        this.cameraOpened = opened;
    }

    public void setFpsEnabled(boolean enabled) {
        this.fpsEnabled = enabled;
    }

    public void setExtraGestureDetector(MTGestureDetector detector) {
        this.extraGestureDetector = detector;
    }

    public boolean isSurfaceChanged() {
        return surfaceChanged;
    }

    public void showPreviewCover() {
        // Added once, stretched over the whole layout; bringToFront on every show keeps it above
        // children added later, such as the surface view.
        if (coverView.getParent() == null) {
            addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        coverView.bringToFront();
        coverView.setVisibility(VISIBLE);
    }

    public void hidePreviewCover() {
        // Hiding leaves the cover attached, so the next show only needs bringToFront and VISIBLE.
        coverView.setVisibility(GONE);
    }

    /** The display rect from the preview params and this view's size. */
    public void applyDisplayRect() {
        int width = getWidth();
        int height = getHeight();
        MTCamera.PreviewParams p = previewParams;
        int left = p.previewMarginLeft;
        // The offset moves only the top edge down while the bottom stays at its margin, so it
        // shortens the rect.
        int top = p.previewMarginTop + p.previewOffsetY;
        int right = width - p.previewMarginRight;
        int bottom = height - p.previewMarginBottom;
        // The code treats the ratio as height per width: width 1080, margins 0, offset 120, ratio
        // 1.5 and height 1920 give bottom = min(1920, 120 + 1620) = 1740.
        float ratio = p.aspectRatio == null ? 0 : p.aspectRatio.value();
        // An absent or non-positive ratio leaves the rect filling the margins; the ratio can only
        // pull the bottom up, never push it past the margin.
        if (ratio > 0 && right > left) {
            bottom = Math.min(bottom, top + Math.round((right - left) * ratio));
        }
        // The max clamps turn an inverted rect into one of zero width or height instead of a
        // negative one.
        displayRect.set(left, top, Math.max(left, right), Math.max(top, bottom));
        // The surface rect is derived from the display rect, so it is recomputed every time.
        applySurfaceRect();
    }

    /** The surface rect: the preview size's ratio (long side along this view's long side) covering the display rect. */
    public void applySurfaceRect() {
        // Copy of the previous rect, kept only to set surfaceChanged.
        Rect old = new Rect(surfaceRect);
        if (previewSize == null || displayRect.isEmpty()) {
            surfaceRect.set(displayRect);
        } else {
            int longSide = Math.max(previewSize.width, previewSize.height);
            int shortSide = Math.min(previewSize.width, previewSize.height);
            boolean portrait = getHeight() >= getWidth();
            // surfaceRatio is the surface's height over width: a portrait view turns a 1920x1080
            // preview into about 1.78, a landscape view into about 0.56.
            float surfaceRatio = portrait ? (float) longSide / shortSide : (float) shortSide / longSide;
            int w = displayRect.width();
            // Width is fitted first: display 1080x1620 at ratio 1.78 gives h = 1920, tall enough,
            // so the surface is 1080x1920. Had h fallen short, height would be fitted and width
            // widened, so both sides always reach the display rect's.
            int h = Math.round(w * surfaceRatio);
            if (h < displayRect.height()) {
                h = displayRect.height();
                w = Math.round(h / surfaceRatio);
            }
            int cx = displayRect.centerX();
            int cy = displayRect.centerY();
            // Right and bottom are left + w and top + h, so halving an odd size doesn't lose a
            // pixel. With display rect (0,120,1080,1740), centre y 930 gives surface
            // (0,-30,1080,1890).
            surfaceRect.set(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
        surfaceChanged = !old.equals(surfaceRect);
        // The new rect only reaches the SurfaceView child through the next onLayout.
        requestLayout();
    }

    /** Whether the event lies inside the display rect. */
    public boolean isInDisplayArea(MotionEvent event) {
        // Touch coordinates are truncated to int, and Rect.contains excludes the right and bottom
        // edges.
        return displayRect.contains((int) event.getX(), (int) event.getY());
    }

    /** The display rect in fractions of the surface rect. */
    public RectF getDisplayRectOnSurface() {
        if (surfaceRect.isEmpty()) {
            // With no surface rect yet the display is taken as the whole surface.
            return new RectF(0, 0, 1, 1);
        }
        float w = surfaceRect.width();
        float h = surfaceRect.height();
        // With display (0,120,1080,1740) on surface (0,-30,1080,1890): top = 150/1920 ≈ 0.078 and
        // bottom = 1770/1920 ≈ 0.922, left 0 and right 1.
        return new RectF((displayRect.left - surfaceRect.left) / w, (displayRect.top - surfaceRect.top) / h,
                (displayRect.right - surfaceRect.left) / w, (displayRect.bottom - surfaceRect.top) / h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rects are recomputed only when bounds change; the requestLayout inside applySurfaceRect
        // brings a second pass with the same bounds, which skips this and so doesn't loop.
        if (changed) {
            applyDisplayRect();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only SurfaceView children are moved; others, and the SurfaceView while the surface
            // rect is empty, keep the FrameLayout placement.
            if (child instanceof SurfaceView && !surfaceRect.isEmpty()) {
                child.layout(surfaceRect.left, surfaceRect.top, surfaceRect.right, surfaceRect.bottom);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The extra detector sees every event first, and its answer is ignored.
        if (extraGestureDetector != null) {
            extraGestureDetector.onTouchEvent(event);
        }
        // The raw hook sees every event; the finger hooks fire only on ACTION_DOWN and ACTION_UP,
        // so additional pointers going down or up don't reach them.
        boolean handled = callback != null && callback.onTouchEvent(event);
        if (callback != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handled |= callback.onMajorFingerDown(event);
        } else if (callback != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            handled |= callback.onMajorFingerUp(event);
        }
        // The detector is the left operand, so it sees every event no matter what the callback
        // answered.
        return gestureDetector.onTouchEvent(event) || handled;
    }
}
