/*
 * Hosts the camera preview and a full-size cover view on top of it. Every child fills the whole
 * layout. Touch gestures go from the gesture detector to every registered callback, and their
 * boolean results are OR-ed together. The region that shows camera content arrives through
 * onValidRectChange. The cover paints the surface color over everything outside that region, and
 * can animate the open region from its old bounds to its new ones. A show request made before
 * attach is parked until the cover exists, and a hide request made while the animation runs is
 * deferred until it ends.
 */
package com.renvozo.library.media.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.InterpolatorRes;
import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.RestrictTo;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import com.renvozo.library.media.camera.component.preview.MTSurfaceView;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.MTGestureDetector;
import com.renvozo.library.media.PreviewTextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览View的容器
 *
 */
public class MTCameraLayout extends ViewGroup implements MTGestureDetector.OnGestureListener, NodesDisplayRectObserver {
    private static final String TAG = "MTCameraLayout";
    /**
     * Value of the previewType attribute that selects a SurfaceView preview; createPreviewView
     * builds a texture-view preview for any other value.
     */
    private static final int PREVIEW_TYPE_SURFACEVIEW = 1;
    /**
     * Keyed by the integers 0 to 3, filled once by the static initializer with the full-screen,
     * 1:1, 4:3 and 16:9 groups.
     */
    private static final SparseArray<AspectRatio> ASPECT_RATIO_PRESETS = new SparseArray<>();
    /**
     * Snapshot of displayArea taken by applyDisplayArea. isDisplayAreaChanged compares the live
     * area against it, so it lags until the next apply.
     */
    private final Rect lastDisplayArea = new Rect();
    /**
     * Region of this layout, in its own pixel coordinates, where camera content is visible. Only
     * onValidRectChange replaces it. Tap hit tests, the margin getters and the cover's cut-out all
     * read it.
     */
    private final Rect displayArea = new Rect();
    /**
     * Current size as a rect anchored at the origin, passed to callbacks as the new layout rect.
     */
    private final Rect layoutRect = new Rect();
    /**
     * Previous size, rebuilt from the old width and height on every size change and passed to
     * callbacks as the old layout rect.
     */
    private final Rect sizeRect = new Rect();
    /**
     * Only the layout-editor branch of onDraw uses it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Receivers of every gesture, orientation, layout and cover event. addCallback keeps each
     * entry unique, and every dispatch loop walks the list in insertion order.
     */
    private List<CameraLayoutCallback> callbacks = new ArrayList<>();
    /**
     * The SurfaceView or TextureView child that shows frames. It is set by addPreviewView and by
     * onViewAdded, so the most recently added such child wins.
     */
    private View previewView;
    /**
     * Created on first attach. Until then, show requests are only recorded in coverPending.
     */
    private PreviewCoverView previewCover;
    /**
     * When true, a size change also asks the preview view to lay itself out again.
     */
    private boolean cameraOpened;
    /**
     * Latest rates accepted by setInputFps and setOutputFps; the cover draws them only while
     * fpsEnabled is set.
     */
    private long outputFps, inputFps;
    private boolean fpsEnabled;
    /**
     * Read by requestShow and by the cover's constructor. While false, show requests do nothing,
     * and a newly built cover gets a transparent background and a hidden icon.
     */
    private boolean previewCoverEnabled = true;
    /**
     * Records a show request made before the cover exists. onAttachedToWindow replays it, and
     * hidePreviewCover clears it.
     */
    private boolean coverPending;
    //预览Rect(surface绘制区域)
    private Rect textureRect = new Rect();
    /**
     * Holds a Configuration.ORIENTATION_* value; setOrientations writes it together with
     * screenOrientation.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Holds an ActivityInfo.SCREEN_ORIENTATION_* value, as requested by the hosting activity.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Set only when the context is an Activity. When null, every orientation report uses portrait
     * as the requested orientation.
     */
    private Activity activity = null;
    //用于标识容器是否是手机旋转屏幕时容器的尺寸
    private boolean screenFolded;
    private boolean animEnabled;
    /**
     * Gates orientation reports in onConfigurationChanged; setScreenFold turns it on.
     */
    private boolean autoCorrectOrientation = false;
    private int previewType = PREVIEW_TYPE_SURFACEVIEW;
    /**
     * Stored by bindServer and returned by getNodesServer; no other code here reads it.
     */
    private NodesServer nodesServer;
    /**
     * Gets every touch event first in onTouchEvent and calls back into this class's gesture
     * methods.
     */
    private MTGestureDetector gestureDetector;
    /**
     * Cover settings, from here through coverInterpolatorRes, are read from XML and handed to
     * PreviewCoverView when it is built. The setters below update both the stored value and any
     * existing cover.
     */
    private int coverIconRes;
    private int coverIconWidth;
    private int coverIconHeight;
    private int coverAnimDuration;
    private int surfaceCoverColor;
    private int previewCoverColor;
    private int coverInterpolatorRes;

    static {
        ASPECT_RATIO_PRESETS.put(0, AspectRatioGroup.FULL_SCREEN);
        ASPECT_RATIO_PRESETS.put(1, AspectRatioGroup.RATIO_1_1);
        ASPECT_RATIO_PRESETS.put(2, AspectRatioGroup.RATIO_4_3);
        ASPECT_RATIO_PRESETS.put(3, AspectRatioGroup.RATIO_16_9);
    }

    /**
     * Two-argument form used by layout inflation; it delegates with a default style of 0.
     */
    public MTCameraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each cover setting has two attribute names. The first is read with a fixed default, then the
     * second is read using that result as its default, so the second wins when both are set. For
     * example, coverColor red plus surfaceCoverColor blue gives blue, while coverColor alone gives
     * red. With null attrs every cover field keeps its Java default of 0 and previewType stays
     * SurfaceView.
     */
    public MTCameraLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new MTGestureDetector(context, this);
        // In the layout editor, drawing is switched on so onDraw can paint the display area as a
        // placeholder.
        if (isInEditMode()) {
            setWillNotDraw(false);
        }
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MTCameraLayout);
            coverIconRes = typedArray.getResourceId(R.styleable.MTCameraLayout_coverIcon, 0);
            coverIconRes = typedArray.getResourceId(R.styleable.MTCameraLayout_previewCoverIcon, coverIconRes);
            coverIconWidth = typedArray.getDimensionPixelOffset(R.styleable.MTCameraLayout_coverIconWidth, 0);
            coverIconWidth = typedArray.getDimensionPixelOffset(R.styleable.MTCameraLayout_previewCoverIconWidth, coverIconWidth);
            coverIconHeight = typedArray.getDimensionPixelOffset(R.styleable.MTCameraLayout_coverIconHeight, 0);
            coverIconHeight = typedArray.getDimensionPixelOffset(R.styleable.MTCameraLayout_previewCoverIconHeight, coverIconHeight);
            coverAnimDuration = typedArray.getInt(R.styleable.MTCameraLayout_coverAnimDuration, 0);
            coverAnimDuration = typedArray.getInt(R.styleable.MTCameraLayout_previewCoverAnimDuration, coverAnimDuration);
            surfaceCoverColor = typedArray.getColor(R.styleable.MTCameraLayout_coverColor, Color.WHITE);
            surfaceCoverColor = typedArray.getColor(R.styleable.MTCameraLayout_surfaceCoverColor, surfaceCoverColor);
            previewCoverColor = typedArray.getColor(R.styleable.MTCameraLayout_coverBackgroundColor, Color.TRANSPARENT);
            previewCoverColor = typedArray.getColor(R.styleable.MTCameraLayout_previewCoverColor, previewCoverColor);
            coverInterpolatorRes = typedArray.getResourceId(R.styleable.MTCameraLayout_previewCoverAnimInterpolator,
                    android.R.anim.linear_interpolator);
            previewType = typedArray.getInt(R.styleable.MTCameraLayout_previewType, PREVIEW_TYPE_SURFACEVIEW);
            // The TypedArray returns to the framework pool here and must not be read afterwards.
            typedArray.recycle();
        }
        // Captured once, so later requested-orientation reads come from this activity.
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
    }

    /**
     * Stores the server supplied by the nodes framework; this class only hands it back through
     * getNodesServer.
     */
    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    /**
     * 获取相机展示区域
     *
     * @return 相机展示区域
     * @see #showPreviewCover()
     */
    @NonNull
    public Rect getDisplayArea() {
        // Returns the live rect rather than a copy. Callers see later updates, and any edit they
        // make changes hit tests and the cover's cut-out.
        return displayArea;
    }

    /**
     * 获取展示区域中心点
     *
     * @return 中心点对象
     */
    public Point getDisplayAreaCenter() {
        // Builds a new Point on each call from the integer center, which rounds down; an area from
        // 0 to 1079 across gives x 539.
        return new Point(displayArea.centerX(), displayArea.centerY());
    }

    /**
     * 获取预览展示区域的高度
     *
     * @return 展示的高度
     */
    public int getDisplayAreaHeight() {
        return displayArea.height();
    }

    /**
     * 获取预览展示区域的宽度
     *
     * @return 展示宽度
     */
    public int getDisplayAreaWidth() {
        return displayArea.width();
    }

    /**
     * 获取预览内容展示相对于底部间距
     *
     * @return 底部间距
     */
    public int getMarginBottomOfDisplayArea() {
        // Space left below the area; a 1920-pixel-tall layout whose area ends at 1600 gives 320.
        return getHeight() - displayArea.bottom;
    }

    /**
     * 获取预览内容展示相对于顶部间距
     *
     * @return 顶部间距
     */
    public int getMarginTopOfDisplayArea() {
        return displayArea.top;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    /**
     * 获取预览View背景颜色
     *
     * @return 背景颜色
     */
    public int getPreviewCoverColor() {
        return previewCoverColor;
    }

    @Nullable
    public View getPreviewView() {
        return previewView;
    }

    /**
     * 获取Surface背景颜色
     *
     * @return 背景颜色
     */
    public int getSurfaceCoverColor() {
        return surfaceCoverColor;
    }

    /**
     * 获取预览所在区域
     *
     * @return 预览所在区域
     */
    @Deprecated
    public Rect getTextureRect() {
        // Preview-size rect from the latest onValidRectChange call that flagged a preview size
        // change.
        return textureRect;
    }

    /**
     * 添加{@link CameraLayoutCallback}到实例对象
     * 为内部对象，请不要直接调用
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void addCallback(CameraLayoutCallback callback) {
        // Registers a callback once, then reports the current configuration orientation and the
        // requested orientation to that callback alone, so a late registrant starts in sync. The
        // stored orientations are refreshed as well.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // The orientation report runs only for a non-null callback.
        if (callback != null) {
            Configuration configuration = getResources().getConfiguration();
            int requestedOrientation = activity == null ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : activity.getRequestedOrientation();
            setOrientations(configuration.orientation, requestedOrientation);
            callback.onOrientationChanged(configuration.orientation, requestedOrientation);
        }
    }

    /**
     * 让预览View显示遮罩
     */
    public void showPreviewCover() {
        // Before attach there is no cover, so the request waits in coverPending. Callbacks hear
        // that the cover is visible right away, even when previewCoverEnabled is false and
        // requestShow does nothing.
        if (previewCover != null) {
            previewCover.requestShow();
        } else {
            coverPending = true;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onCoverVisibilityChanged(true);
        }
    }

    /**
     * 隐藏预览遮罩
     */
    public void hidePreviewCover() {
        // Clearing the flag first means a later attach will not bring back a cover that was
        // already hidden.
        coverPending = false;
        if (previewCover != null) {
            previewCover.requestHide();
        }
        // Callbacks are told at once, even when the real hide waits for an animation.
        // onPreviewCoverHidden marks the moment the cover actually disappears.
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onCoverVisibilityChanged(false);
        }
    }

    /**
     * 开启预览流程时才能使用
     * 为内部对象，请不要直接调用
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void updateCoverRect(boolean anim) {
        // Moves the cut-out to the current displayArea. With anim set, the animator's current
        // duration is used; that is 0 while animation is disabled, so the cut-out snaps. A nonzero
        // duration starts the animator, which interpolates from startRect to the new bounds.
        if (previewCover != null) {
            long duration = anim ? previewCover.animator.getDuration() : 0;
            previewCover.setCoverRect(displayArea.left, displayArea.top, displayArea.right, displayArea.bottom, duration);
            previewCover.invalidate();
        }
    }

    /**
     * Builds the cover on first attach and replays any show request and animation setting made
     * before it existed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onAttachedToWindow");
        }
        // The layout editor gets no cover, only the placeholder drawn by onDraw.
        if (!isInEditMode()) {
            // Built only once, so a detach and re-attach keeps the same cover with its state.
            if (previewCover == null) {
                previewCover = new PreviewCoverView(getContext(), surfaceCoverColor, previewCoverColor, coverIconRes,
                        coverIconWidth, coverIconHeight, coverInterpolatorRes, coverAnimDuration);
                LayoutParams layoutParams = generateDefaultLayoutParams();
                layoutParams.height = LayoutParams.MATCH_PARENT;
                layoutParams.width = LayoutParams.MATCH_PARENT;
                // Appended last, so it draws above the preview view, which addPreviewView always
                // inserts at index 0.
                addView(previewCover, layoutParams);
            }
            if (coverPending) {
                previewCover.requestShow();
            }
            // Also sets the animator duration: the stored duration when enabled, 0 otherwise.
            previewCover.setAnimEnabled(animEnabled);
        }
    }

    /**
     * The cancel event and last focus point are passed on unchanged to every callback.
     */
    @Override
    public void onCancel(PointF lastGestureFocusPoint, MotionEvent event) {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onCancel(lastGestureFocusPoint, event);
        }
    }

    /**
     * Reports orientation changes only while auto-correction is on. For example, rotating to
     * landscape while the activity requests SCREEN_ORIENTATION_SENSOR sends
     * (ORIENTATION_LANDSCAPE, SENSOR) to every callback.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (autoCorrectOrientation) {
            int requestedOrientation = activity == null ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : activity.getRequestedOrientation();
            setOrientations(newConfig.orientation, requestedOrientation);
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.get(i).onOrientationChanged(newConfig.orientation, requestedOrientation);
            }
        }
    }

    /**
     * Only logs. The cover stays a child, so a later attach reuses it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onDetachedFromWindow");
        }
    }

    /**
     * Same forwarding pattern as the other boolean gesture methods: because |= evaluates its right
     * side every time, every callback is called even after one returns true. The result is true if
     * any callback handled the event.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event, MotionEvent event2, MotionEvent event3) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onDoubleTap(event, event2, event3);
        }
        return result;
    }

    /**
     * True if any callback claims the down event; all callbacks still see it.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onDown(e);
        }
        return result;
    }

    /**
     * Only the layout editor gets a painted placeholder for the display area. At runtime the cover
     * paints around the area instead.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            //绘制相机预览区域
            paint.setStyle(Paint.Style.FILL);
            // The literal has no alpha byte and would be fully transparent; setAlpha on the next
            // line makes it opaque.
            paint.setColor(0xaaaaaa);
            paint.setAlpha(255);
            canvas.drawRect(displayArea, paint);
        }
    }

    /**
     * Undirected fling; the direction-specific methods below use the same all-callbacks OR.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onFling(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    /**
     * Direction-specific fling, forwarded with the original events and velocities.
     */
    @Override
    public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onFlingFromBottomToTop(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onFlingFromLeftToRight(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onFlingFromRightToLeft(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onFlingFromTopToBottom(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    /**
     * Every child, preview and cover alike, fills the whole layout. The display area is shown by
     * the cover painting around it, not by positioning children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // In the layout editor the preview view is not laid out, because the loop below skips it
        // too.
        if (previewView != null && !isInEditMode()) {
            previewView.layout(0, 0, getWidth(), getHeight());
        }
        // The preview is excluded here, so it is laid out only once per pass.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child != previewView) {
                child.layout(0, 0, getWidth(), getHeight());
            }
        }
    }

    /**
     * Long-press start; the matching end arrives through onLongPressUp.
     */
    @Override
    public boolean onLongPress(MotionEvent event) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onLongPress(event);
        }
        return result;
    }

    @Override
    public boolean onLongPressUp(MotionEvent event) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onLongPressUp(event);
        }
        return result;
    }

    /**
     * Events for the first pointer are forwarded, OR-ing every callback's result.
     */
    @Override
    public boolean onMajorFingerDown(MotionEvent event) {
        boolean ret = false;
        for (int i = 0; i < callbacks.size(); i++) {
            ret |= callbacks.get(i).onMajorFingerDown(event);
        }
        return ret;
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent event) {
        boolean ret = false;
        for (int i = 0; i < callbacks.size(); i++) {
            ret |= callbacks.get(i).onMajorFingerUp(event);
        }
        return ret;
    }

    @Override
    public boolean onMajorScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean ret = false;
        for (int i = 0; i < callbacks.size(); i++) {
            ret |= callbacks.get(i).onMajorScroll(e1, e2, distanceX, distanceY);
        }
        return ret;
    }

    /**
     * Takes the sizes from the specs as given, regardless of mode, and forces every child to
     * exactly that size. With an UNSPECIFIED spec the size is whatever the spec carries, which may
     * be 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent event) {
        boolean ret = false;
        for (int i = 0; i < callbacks.size(); i++) {
            ret |= callbacks.get(i).onMinorFingerDown(event);
        }
        return ret;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent event) {
        boolean ret = false;
        for (int i = 0; i < callbacks.size(); i++) {
            ret |= callbacks.get(i).onMinorFingerUp(event);
        }
        return ret;
    }

    /**
     * Passes the detector itself, so callbacks read the pinch values from it.
     */
    @Override
    public boolean onPinch(MTGestureDetector gestureDetector) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onPinch(gestureDetector);
        }
        return result;
    }

    @Override
    public boolean onPinchBegin(MTGestureDetector gestureDetector) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onPinchBegin(gestureDetector);
        }
        return result;
    }

    /**
     * End of a pinch: every callback is notified, and no result is collected.
     */
    @Override
    public void onPinchEnd(MTGestureDetector gestureDetector) {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onPinchEnd(gestureDetector);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean ret = false;
        for (int i = 0; i < callbacks.size(); i++) {
            ret |= callbacks.get(i).onScroll(e1, e2, distanceX, distanceY);
        }
        return ret;
    }

    /**
     * No result is collected; every callback is simply notified.
     */
    @Override
    public void onShowPress(MotionEvent event) {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onShowPress(event);
        }
    }

    /**
     * Hit-tests the first event's position, truncated to int, against displayArea. For example, a
     * tap at (540.7, 100.2) with area (0, 200, 1080, 1640) tests (540, 100) and reports false to
     * every callback.
     */
    @Override
    public void onSingleTap(MotionEvent e1, MotionEvent e2) {
        int x = (int) e1.getX();
        int y = (int) e1.getY();
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onSingleTapInArea(e1, e2, displayArea.contains(x, y));
        }
    }

    /**
     * Order matters here: rects and callbacks first, then the screen size, then the cover.
     * initRect acts only once per cover, so later size changes move the cut-out through
     * updateCoverRect only.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onSizeChanged w-h:" + w + "-" + h + " old w-h:" + oldw + "-" + oldh);
        }
        layoutRect.set(0, 0, w, h);
        updateLayoutRects(w, h, oldw, oldh);
        // While screenFolded is set, the new size is not published, so AspectRatioGroup keeps the
        // size recorded before.
        if (!screenFolded) {
            AspectRatioGroup.setScreenSize(w, h);
        }
        if (previewCover != null) {
            previewCover.initRect(displayArea);
        }
        // Snaps without animation so the cut-out matches the new size at once. This also turns
        // drawing on in the cover.
        updateCoverRect(false);
        // Before the camera opens, the preview view relies on the normal layout pass.
        if (cameraOpened && previewView != null) {
            previewView.requestLayout();
        }
    }

    /**
     * Tap results are OR-ed; the in-area check happens only in onSingleTap.
     */
    @Override
    public boolean onTap(MotionEvent e, MotionEvent event2) {
        boolean result = false;
        for (int i = 0; i < callbacks.size(); i++) {
            result |= callbacks.get(i).onTap(e, event2);
        }
        return result;
    }

    /**
     * The detector sees the event first. Then every callback also gets the raw event, and the
     * event counts as consumed if the detector or any callback returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        for (int i = 0; i < callbacks.size(); i++) {
            handled |= callbacks.get(i).onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Any SurfaceView or TextureView child becomes the preview view, including ones declared in
     * XML. The cover is a plain View and is never chosen.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof SurfaceView || child instanceof TextureView) {
            previewView = child;
        }
    }

    /**
     * Receives rect updates from the nodes side. Each rect is copied only when its flag is set; an
     * unflagged argument is ignored. lastDisplayArea stays untouched until applyDisplayArea.
     */
    @Override
    public void onValidRectChange(RectF validPreviewRectF, boolean isDisplayRectChange, Rect displayRect, boolean isPreviewSizeRectChange, Rect previewSizeRect) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onValidRectChange,isDisplayRectChange:" + isDisplayRectChange
                    + ",isPreviewSizeRectChange:" + isPreviewSizeRectChange);
            Logger.debug(TAG, "onValidRectChange,validRectF:" + validPreviewRectF + ",displayRect:" + displayRect
                    + ",previewSizeRect:" + previewSizeRect);
        }
        // Feeds getTextureRect only.
        if (isPreviewSizeRectChange) {
            textureRect.set(previewSizeRect);
        }
        // initRect has effect only on a fresh cover. Otherwise the new area reaches the cover at
        // the next updateCoverRect or size change.
        if (isDisplayRectChange) {
            displayArea.set(displayRect);
            if (previewCover != null) {
                previewCover.initRect(displayArea);
            }
        }
    }

    /**
     * 根据当前预览类型创建预览对象，返回预览view
     * 为内部对象，请不要直接调用
     *
     * @param previewCallback 预览回调
     * @return 预览view
     */
    public CameraPreview createPreviewView(CameraPreview.CameraPreviewCallback previewCallback) {
        // Builds the preview for previewType, attaches the callback and inserts the view at index
        // 0, below the cover. Each call adds another view and makes it the preview view.
        String msg;
        CameraPreview cameraPreview;
        View view;
        if (previewType == PREVIEW_TYPE_SURFACEVIEW) {
            MTSurfaceView surfaceView = new MTSurfaceView(getContext());
            cameraPreview = surfaceView;
            view = surfaceView;
            msg = "init preview surface view";
        } else {
            PreviewTextureView textureView = new PreviewTextureView(getContext());
            cameraPreview = textureView;
            view = textureView;
            msg = "init preview texture view";
        }
        Logger.debug(TAG, msg);
        cameraPreview.setPreviewCallback(previewCallback);
        addPreviewView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return cameraPreview;
    }

    /**
     * 是否开启送显效果
     *
     * @param animEnabled 是否播放动画
     */
    public void setAnimEnabled(boolean animEnabled) {
        // Stored for a cover not yet built, and applied at once to an existing one.
        this.animEnabled = animEnabled;
        if (previewCover != null) {
            previewCover.setAnimEnabled(animEnabled);
        }
    }

    /**
     * 相机状态改变回调
     * 为内部对象，请不要直接调用
     *
     * @param cameraOpened true，相机已经打开
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setCameraOpened(boolean cameraOpened) {
        // Only affects whether onSizeChanged asks the preview for a new layout.
        this.cameraOpened = cameraOpened;
    }

    /**
     * 是否自动矫正预览方向
     * 为内部对象，请不要直接调用
     *
     * @param correct true，自动矫正
     */
    public void setEnableAutoCorrectPreviewOrientation(boolean correct) {
        // Takes effect at the next configuration change; nothing is reported now.
        this.autoCorrectOrientation = correct;
    }

    /**
     * 是否显示Fps
     */
    public void setFpsEnabled(boolean enabled) {
        // Existing rates are kept. New ones are stored only while this is on, so the drawn figures
        // resume from the last stored values.
        fpsEnabled = enabled;
    }

    /**
     * 保存当前Fps信息，仅用来绘制显示
     * 为内部对象，请不要直接调用
     *
     * @param fps fps
     */
    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setInputFps(long fps) {
        // May run on any thread, hence postInvalidate. Non-positive and repeated values are
        // dropped. Nothing is stored while the FPS display is off.
        if (fps <= 0) {
            return;
        }
        if (fpsEnabled) {
            if (inputFps == fps) {
                return;
            }
            inputFps = fps;
            if (this.previewCover != null) {
                this.previewCover.postInvalidate();
            }
        }
    }

    /**
     * 保存当前Fps信息，仅用来绘制显示
     * 为内部对象，请不要直接调用
     *
     * @param fps fps
     */
    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setOutputFps(long fps) {
        // Same rules as setInputFps, applied to the output rate.
        if (fps <= 0) {
            return;
        }
        if (fpsEnabled) {
            if (outputFps == fps) {
                return;
            }
            outputFps = fps;
            if (this.previewCover != null) {
                this.previewCover.postInvalidate();
            }
        }
    }

    /**
     * 修改动画播放时长
     *
     * @param duration 动画时长(ms)
     */
    @MainThread
    public void setPreviewCoverAnimDuration(int duration) {
        // Kept for a cover built later. An existing cover applies it to the animator only while
        // animation is enabled.
        coverAnimDuration = duration;
        if (previewCover != null) {
            previewCover.setAnimDuration(duration);
        }
    }

    /**
     * 设置预览背景覆盖层，默认为透明
     *
     * @param coverColor 颜色值
     */
    @MainThread
    public void setPreviewCoverColor(int coverColor) {
        // An existing cover repaints with it only while shown; otherwise the color takes effect at
        // the next show.
        this.previewCoverColor = coverColor;
        if (this.previewCover != null) {
            this.previewCover.setCoverColor(coverColor);
        }
    }

    /**
     * 是否开启预览Cover
     *
     * @param enabled enabled
     */
    public void setPreviewCoverEnabled(boolean enabled) {
        // Checked only at the next show request or when a cover is built, so a cover already shown
        // stays until hidden.
        previewCoverEnabled = enabled;
    }

    /**
     * 设置屏幕折叠状态
     * 为内部对象，请不要直接调用
     *
     * @param screenFolded true, 容器是平板全屏的尺寸，false,手机折叠后的尺寸
     */
    public void setScreenFold(boolean screenFolded) {
        // Also turns auto-correction on for later configuration changes. When folded, with an
        // activity requesting neither landscape nor reverse landscape, it reports landscape to
        // every callback. For example, a portrait-requesting activity yields
        // (ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_PORTRAIT). Unfolding sends no report.
        setEnableAutoCorrectPreviewOrientation(true);
        this.screenFolded = screenFolded;
        final int requestedOrientation = activity == null ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : activity.getRequestedOrientation();
        if (screenFolded && activity != null && callbacks != null
                && (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
            setOrientations(Configuration.ORIENTATION_LANDSCAPE, requestedOrientation);
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.get(i).onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE, requestedOrientation);
            }
        }
    }

    /**
     * 设置Cover四条边的背景颜色，默认为0xFFFFFFFF
     *
     * @param coverColor 颜色值
     */
    @MainThread
    public void setSurfaceCoverColor(int coverColor) {
        // Stored for a cover built later. An existing cover repaints its bands right away, whether
        // shown or not.
        this.surfaceCoverColor = coverColor;
        if (previewCover != null) {
            previewCover.setSurfaceColor(coverColor);
        }
    }

    /**
     * 获取预览内容展示区域
     *
     * @param x x坐标
     * @param y y坐标
     * @return 是否位于展示区域
     */
    public boolean isPointInDisplayArea(int x, int y) {
        // Right and bottom edges are excluded: with area (0, 0, 100, 100), (99, 99) is inside and
        // (100, 50) is not.
        return displayArea.contains(x, y);
    }

    /**
     * 相机展示区域是否变化了
     * 为内部对象，请不要直接调用
     *
     * @return true展示区域变化了
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public boolean isDisplayAreaChanged() {
        // True from the first onValidRectChange that alters the area until applyDisplayArea runs.
        return !lastDisplayArea.equals(displayArea);
    }

    /**
     * 应用展示区域中
     *
     * @see #getDisplayArea()
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void applyDisplayArea() {
        // Marks the current area as applied, so isDisplayAreaChanged returns false, and asks the
        // preview view to lay out again.
        lastDisplayArea.set(displayArea);
        if (previewView != null) {
            previewView.requestLayout();
        }
    }

    /**
     * The same two rect objects are reused on every call, so a callback that keeps them sees them
     * change on the next resize.
     */
    private void updateLayoutRects(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        sizeRect.set(0, 0, oldWidth, oldHeight);
        layoutRect.set(0, 0, newWidth, newHeight);
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onLayoutRectsChanged(this, layoutRect, sizeRect);
        }
    }

    /**
     * Only stores the values; reports to callbacks are sent by the callers.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setOrientations(int orientation, int screenOrientation) {
        this.orientation = orientation;
        this.screenOrientation = screenOrientation;
    }

    /**
     * Index 0 places the preview under every existing child, including the cover. onViewAdded then
     * sets the same field again for SurfaceView and TextureView children.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void addPreviewView(View previewView, LayoutParams layoutParams) {
        this.previewView = previewView;
        addView(previewView, 0, layoutParams);
    }

    /**
     * Called by the cover only when it actually hides, which may be after an animation ends,
     * unlike onCoverVisibilityChanged.
     */
    private void notifyPreviewCoverHidden() {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onPreviewCoverHidden();
        }
    }

    public static class MeteringInfo {}

    /**
     * 预览遮挡层
     */
    private class PreviewCoverView extends View implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener {

        /**
         * Runs from 0 to 1. Each value mixes startRect toward boundsRect in onAnimationUpdate.
         */
        private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        /**
         * Paint color for the four bands outside currentRect.
         */
        private int surfaceColor;
        /**
         * View background while shown; hiding switches the background to transparent.
         */
        private int backgroundColor;
        /**
         * Makes showCover ignore repeat calls until hideCover clears it.
         */
        private boolean coverShown;
        /**
         * Makes initRect a one-time action for this cover.
         */
        private boolean rectInitialized;
        /**
         * Target cut-out; the animation ends here, and a snap jumps straight to it.
         */
        private Rect boundsRect = new Rect();
        /**
         * Where the next animation starts; it is reset to the target after each animation or snap.
         */
        private Rect startRect = new Rect();
        /**
         * The cut-out actually painted around; interpolated on each animation frame.
         */
        private Rect currentRect = new Rect();
        private Drawable iconDrawable;
        private int iconWidth;
        private int iconHeight;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int animDuration;
        /**
         * Set when a hide arrives during an animation; onAnimationEnd carries it out, and
         * requestShow cancels it.
         */
        private boolean hidePending;
        private boolean animEnabled;

        /**
         * setWillNotDraw(true) keeps onDraw from running until the first setCoverRect turns
         * drawing on.
         */
        PreviewCoverView(Context context, @ColorInt int surfaceColor, @ColorInt int backgroundColor, @DrawableRes int coverIcon,
                         @Px int iconWidth, @Px int iconHeight, @InterpolatorRes int interpolatorRes, int duration) {
            super(context, null);
            setWillNotDraw(true);
            this.surfaceColor = surfaceColor;
            animDuration = duration;
            this.backgroundColor = backgroundColor;
            // A cover built while disabled starts transparent, and its icon is hidden below.
            setBackgroundColor(previewCoverEnabled ? backgroundColor : Color.TRANSPARENT);
            // The result is applied only when not null, so the animator otherwise keeps its
            // default interpolator.
            Interpolator interpolator = AnimationUtils.loadInterpolator(context, interpolatorRes);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            // The duration stays 0 until setAnimEnabled applies the configured one, so
            // updateCoverRect snaps instead of animating until animation is enabled.
            animator.setDuration(0);
            animator.addListener(this);
            animator.addUpdateListener(this);
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            // A missing resource, such as id 0, raises NotFoundException. That leaves iconDrawable
            // null, and the cover works without an icon.
            try {
                iconDrawable = getResources().getDrawable(coverIcon);
                if (iconDrawable != null) {
                    iconDrawable.setVisible(previewCoverEnabled, false);
                }
            } catch (Resources.NotFoundException e) {
                //ignore
            }
        }

        /**
         * Clears coverShown so the next show is not ignored, drops the background and tells
         * callbacks the cover is gone. onDraw still paints the surface bands afterwards.
         */
        private void hideCover() {
            coverShown = false;
            setBackgroundColor(Color.TRANSPARENT);
            invalidate();
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Hide preview cover.");
            }
            notifyPreviewCoverHidden();
        }

        private void setAnimDuration(int duration) {
            animDuration = duration;
            // While animation is disabled, the new duration is only stored. setAnimEnabled
            // applies it later.
            if (animEnabled) {
                animator.setDuration(duration);
            }
        }

        /**
         * With duration 0, the cut-out jumps to the new bounds and the icon is centered in it. For
         * example, bounds (0, 200, 1080, 1640) with a 100×60 icon give icon bounds (490, 890, 590,
         * 950). Otherwise only the target is set, and the animator moves from startRect.
         */
        private void setCoverRect(int left, int top, int right, int bottom, long duration) {
            setWillNotDraw(false);
            boundsRect.set(left, top, right, bottom);
            if (duration == 0) {
                currentRect.set(boundsRect);
                startRect.set(boundsRect);
                if (iconDrawable != null) {
                    int centerX = currentRect.centerX();
                    int centerY = currentRect.centerY();
                    // A configured size of 0 falls back to the intrinsic size. Halving uses
                    // integer division, so an odd size such as 101 ends up 100 wide.
                    int width = iconWidth != 0 ? iconWidth : iconDrawable.getIntrinsicWidth();
                    int height = iconHeight != 0 ? iconHeight : iconDrawable.getIntrinsicHeight();
                    iconDrawable.setBounds(
                            centerX - width / 2, centerY - height / 2,
                            centerX + width / 2, centerY + height / 2);
                }
            } else {
                //开启动画执行效果
                animator.start();
            }
        }

        /**
         * Disabling sets duration 0 so updateCoverRect snaps; enabling restores the last stored
         * duration.
         */
        private void setAnimEnabled(boolean animEnabled) {
            this.animEnabled = animEnabled;
            animator.setDuration(animEnabled ? animDuration : 0);
        }

        /**
         * While the animator runs, the hide waits for onAnimationEnd. Otherwise the cover and icon
         * hide now.
         */
        private void requestHide() {
            if (animator.isRunning()) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "Hide preview cover on anim end.");
                }
                hidePending = true;
            } else {
                hideCover();
                if (iconDrawable != null) {
                    iconDrawable.setVisible(false, false);
                }
            }
        }

        /**
         * Ignores repeat calls while shown, so the background is set only on the first.
         */
        private void showCover() {
            if (coverShown) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "show cover action is ignored because of the last action not yet finish");
                }
                return;
            }
            coverShown = true;
            setBackgroundColor(backgroundColor);
            invalidate();
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Show preview cover.");
            }
        }

        /**
         * Cancels any pending hide, so a show that arrives during an animation keeps the cover up
         * when the animation ends.
         */
        private void requestShow() {
            hidePending = false;
            if (previewCoverEnabled) {
                showCover();
                if (iconDrawable != null) {
                    iconDrawable.setVisible(true, false);
                }
            }
        }

        /**
         * Only the first call has an effect. It sets all three rects so the first frame draws the
         * cut-out without animation.
         */
        public void initRect(Rect rect) {
            if (!rectInitialized) {
                startRect.set(rect);
                currentRect.set(rect);
                boundsRect.set(rect);
                postInvalidate();
                rectInitialized = true;
            }
        }

        /**
         * Repaints only while shown; a hidden cover stays transparent until the next show.
         */
        @MainThread
        public void setCoverColor(int color) {
            backgroundColor = color;
            if (coverShown) {
                setBackgroundColor(color);
                postInvalidate();
            }
        }

        /**
         * Repaints at once, since the bands are drawn whether shown or not.
         */
        @MainThread
        public void setSurfaceColor(int color) {
            surfaceColor = color;
            postInvalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        /**
         * Makes the finished target the start of the next animation, hides the icon and carries
         * out a hide deferred by requestHide.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            //还原初始值
            startRect.set(boundsRect);
            currentRect.set(boundsRect);
            if (iconDrawable != null) {
                iconDrawable.setVisible(false, false);
            }
            if (hidePending) {
                hideCover();
                hidePending = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        /**
         * Each animation shows the cover and icon first, even if the cover was hidden before.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            if (iconDrawable != null) {
                iconDrawable.setVisible(true, false);
            }
            showCover();
        }

        /**
         * Moves each edge linearly from start to target. For example, start top 0, target top 200
         * and value 0.25 give top 50; casting truncates fractions.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float percent = (float) animation.getAnimatedValue();
            // 从起始区域插值到目标区域
            currentRect.top = (int) (startRect.top + (boundsRect.top - startRect.top) * percent);
            currentRect.bottom = (int) (startRect.bottom + (boundsRect.bottom - startRect.bottom) * percent);
            currentRect.left = (int) (startRect.left + (boundsRect.left - startRect.left) * percent);
            currentRect.right = (int) (startRect.right + (boundsRect.right - startRect.right) * percent);
            if (iconDrawable != null) {
                // 10000 is the top of the Drawable level range, so a level-aware icon can follow
                // animation progress.
                iconDrawable.setLevel((int) (10000 * percent));
                int centerX = currentRect.centerX();
                int centerY = currentRect.centerY();
                int width = iconWidth != 0 ? iconWidth : iconDrawable.getIntrinsicWidth();
                int height = iconHeight != 0 ? iconHeight : iconDrawable.getIntrinsicHeight();
                iconDrawable.setBounds(
                        centerX - width / 2, centerY - height / 2,
                        centerX + width / 2, centerY + height / 2);
            }
            invalidate();
        }

        /**
         * Paints surfaceColor in four overlapping bands: full-width strips above and below
         * currentRect, and full-height strips left and right. That leaves currentRect open over
         * the preview. The icon is drawn first, so any band overlapping it paints over it.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(surfaceColor);
            int width = getWidth();
            int height = getHeight();
            // Visibility is toggled by show, hide and the animation callbacks.
            if (iconDrawable != null && iconDrawable.isVisible()) {
                iconDrawable.draw(canvas);
            }
            //绘制上方横条
            canvas.drawRect(0, 0, width, currentRect.top, paint);
            //绘制下方
            canvas.drawRect(0, currentRect.bottom, width, height, paint);
            //两侧竖条
            //绘制左侧位置
            canvas.drawRect(0, 0, currentRect.left, height, paint);
            //右侧
            canvas.drawRect(currentRect.right, 0, width, height, paint);
            // Text is placed at fixed offsets from the cut-out's top-left corner. The color is
            // reset to surfaceColor at the start of every draw.
            if (fpsEnabled) {
                paint.setColor(Color.RED);
                paint.setTextSize(35);
                canvas.drawText("Input FPS: " + inputFps, currentRect.left, currentRect.top + 335, paint);
                canvas.drawText("Output FPS: " + outputFps, currentRect.left, currentRect.top + 370, paint);
            }
        }

        /**
         * Fills only empty rects with the full view. Before any display area arrives, currentRect
         * covers everything and the bands have zero size.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (startRect.isEmpty()) {
                startRect.set(0, 0, w, h);
            }
            if (currentRect.isEmpty()) {
                currentRect.set(0, 0, w, h);
            }
        }
    }

    /**
     * 预览View回调
     */
    public interface CameraLayoutCallback {
        /**
         * 预览UI布局改动回调
         *
         * @param container     container
         * @param newLayoutRect newLayoutRect
         * @param oldLayoutRect oldLayoutRect
         */
        void onLayoutRectsChanged(MTCameraLayout container, Rect newLayoutRect, Rect oldLayoutRect);

        /**
         * 预览背景覆盖层隐藏回调
         */
        void onPreviewCoverHidden();

        /**
         * 点击回调
         *
         * @param e1        第一次触摸事件
         * @param e2        第二次触摸事件
         * @param inDisplay 触摸区域是否在预览区域
         */
        void onSingleTapInArea(MotionEvent e1, MotionEvent e2, boolean inDisplay);

        /**
         * 取消上一个操作
         *
         * @param lastGestureFocusPoint 上一个操作手势聚焦点位置
         * @param event                 触摸事件
         */
        void onCancel(PointF lastGestureFocusPoint, MotionEvent event);

        /**
         * 双击回调
         *
         * @param e1 第一次触摸事件
         * @param e2 第二次触摸事件
         * @param e3 第三次触摸事件
         * @return true 触摸事件拦截
         */
        boolean onDoubleTap(MotionEvent e1, MotionEvent e2, MotionEvent e3);

        /**
         * 单指按下回调
         *
         * @param e 触摸事件
         * @return true 触摸事件拦截
         */
        boolean onDown(MotionEvent e);

        /**
         * 快速滑动回调
         *
         * @param e1 第一次触摸事件
         * @param e2 第二次触摸事件
         * @param vx x轴速率
         * @param vy y轴速率
         * @return true 触摸事件拦截
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy);

        /**
         * 从下到上滑动回调
         *
         * @param e1 第一次触摸事件
         * @param e2 第二次触摸事件
         * @param vx x轴速率
         * @param vy y轴速率
         * @return true 触摸事件拦截
         */
        boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float vx, float vy);

        /**
         * 从左到右滑动回调
         *
         * @param e1 第一次触摸事件
         * @param e2 第二次触摸事件
         * @param vx x轴速率
         * @param vy y轴速率
         * @return true 触摸事件拦截
         */
        boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float vx, float vy);

        /**
         * 从右到左滑动回调
         *
         * @param e1 第一次触摸事件
         * @param e2 第二次触摸事件
         * @param vx x轴速率
         * @param vy y轴速率
         * @return true 触摸事件拦截
         */
        boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float vx, float vy);

        /**
         * 从上到下滑动回调
         *
         * @param e1 第一次触摸事件
         * @param e2 第二次触摸事件
         * @param vx x轴速率
         * @param vy y轴速率
         * @return true 触摸事件拦截
         */
        boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float vx, float vy);

        /**
         * 长按事件触发
         *
         * @param e 触摸事件
         * @return true 触摸事件拦截
         */
        boolean onLongPress(MotionEvent e);

        /**
         * 长按事件结束
         *
         * @param e 触摸事件
         * @return true 触摸事件拦截
         */
        boolean onLongPressUp(MotionEvent e);

        /**
         * 第一根手指按下
         *
         * @param event 触摸事件
         * @return true 处理了触摸事件
         */
        @Keep
        boolean onMajorFingerDown(MotionEvent event);

        /**
         * 所有手指抬起
         *
         * @param event 触摸事件
         * @return true 触摸事件拦截
         */
        boolean onMajorFingerUp(MotionEvent event);

        /**
         * 启动滑动
         *
         * @param e1        第一次触摸事件
         * @param e2        第二次触摸事件
         * @param distanceX x轴方向距离
         * @param distanceY y轴方向距离
         * @return true 触摸事件拦截
         */
        boolean onMajorScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * 非第一根手指按下
         *
         * @param event 触摸事件
         * @return true 触摸事件拦截
         */
        boolean onMinorFingerDown(MotionEvent event);

        /**
         * 非第一个手指抬起
         *
         * @param event 触摸事件
         * @return true 触摸事件拦截
         */
        boolean onMinorFingerUp(MotionEvent event);

        /**
         * Pinch事件响应
         *
         * @param gestureDetector gestureDetector
         * @return true 触摸事件拦截
         */
        boolean onPinch(MTGestureDetector gestureDetector);

        /**
         * Pinch事件开始
         *
         * @param gestureDetector gestureDetector
         * @return true 触摸事件拦截
         */
        boolean onPinchBegin(MTGestureDetector gestureDetector);

        /**
         * Pinch事件结束
         *
         * @param gestureDetector gestureDetector
         */
        void onPinchEnd(MTGestureDetector gestureDetector);

        /**
         * 滑动
         *
         * @param e1        第一次触摸事件
         * @param e2        第二次触摸事件
         * @param distanceX x轴方向距离
         * @param distanceY y轴方向距离
         * @return true 触摸事件拦截
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * 按下事件回调
         *
         * @param e 触摸事件
         */
        void onShowPress(MotionEvent e);

        /**
         * 单击事件
         *
         * @param e1 第一次触摸事件
         * @param e2 第二次触摸事件
         * @return true 触摸事件拦截
         */
        boolean onTap(MotionEvent e1, MotionEvent e2);

        /**
         * 触摸事件分发回调
         *
         * @param event 触摸事件
         * @return true 触摸事件拦截
         */
        boolean onTouchEvent(MotionEvent event);

        /**
         * 预览背景覆盖层显示隐藏回调
         * @param shown true，显示
         */
        void onCoverVisibilityChanged(boolean shown);

        /**
         * 屏幕方向变化回调
         *
         * @param orientation          横竖屏
         * @param requestedOrientation 方向
         */
        void onOrientationChanged(int orientation, int requestedOrientation);
    }

}
