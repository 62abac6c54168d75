/*
 * Keeps the matrix that places the container's image: it fits the image to the padded view, moves
 * and zooms it in response to drag, pinch, tap and long-press events, and animates it back inside
 * the content area. Layout runs from onSizeChanged or an image change once both a view size and a
 * positive image size are known, and it sets baseScale so that currentScale 1 means the fit size.
 * Drags and pinches change imageMatrix directly and set needsSettle. Finger-up or cancel then
 * calls computeAnimation, whose pending scale and translation the shared ValueAnimator plays from
 * startMatrix over fractions 0 to 1. currentScale and imageBounds are read back from the matrix in
 * onImageMatrixChanged, and every zoom, drag and pinch method does nothing while the animator
 * runs.
 */
package com.renvozo.widget.layeredimageview.layer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.GestureDetectorPro;

public class ImageMatrixLayer extends AbsLayer<AbsLayerContainer>
        implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    /**
     * Each code matches its declaration order, so value() equals the ordinal; onSingleTap switches
     * on the configured constant.
     */
    public enum SingleTapAction {
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5),
        SCALE_MAX_OR_RESTORE(6),
        SCALE_MIN_OR_RESTORE(7);

        private int mAction;

        SingleTapAction(int action) {
            mAction = action;
        }

        /**
         * Codes 1 to 7 map to actions. Any other code yields NONE.
         */
        public static SingleTapAction valueOf(int action) {
            switch (action) {
                case 1:
                    return ZOOM_IN_TO_MAX_SCALE;
                case 2:
                    return ZOOM_OUT_TO_MIN_SCALE;
                case 3:
                    return ZOOM_IN_STEP_BY_STEP;
                case 4:
                    return ZOOM_OUT_STEP_BY_STEP;
                case 5:
                    return RESTORE;
                case 6:
                    return SCALE_MAX_OR_RESTORE;
                case 7:
                    return SCALE_MIN_OR_RESTORE;
                default:
                    return NONE;
            }
        }

        /**
         * Returns the code given at construction, the inverse of valueOf(int) for codes 0 to 7.
         */
        public int value() {
            return mAction;
        }
    }

    /**
     * Same codes as SingleTapAction, read by onDoubleTap.
     */
    public enum DoubleTapAction {
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5),
        SCALE_MAX_OR_RESTORE(6),
        SCALE_MIN_OR_RESTORE(7);

        private int mAction;

        DoubleTapAction(int action) {
            mAction = action;
        }

        /**
         * Codes 1 to 7 map to actions. Any other code yields NONE.
         */
        public static DoubleTapAction valueOf(int action) {
            switch (action) {
                case 1:
                    return ZOOM_IN_TO_MAX_SCALE;
                case 2:
                    return ZOOM_OUT_TO_MIN_SCALE;
                case 3:
                    return ZOOM_IN_STEP_BY_STEP;
                case 4:
                    return ZOOM_OUT_STEP_BY_STEP;
                case 5:
                    return RESTORE;
                case 6:
                    return SCALE_MAX_OR_RESTORE;
                case 7:
                    return SCALE_MIN_OR_RESTORE;
                default:
                    return NONE;
            }
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Same codes as SingleTapAction, read by onLongPress.
     */
    public enum LongPressAction {
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5),
        SCALE_MAX_OR_RESTORE(6),
        SCALE_MIN_OR_RESTORE(7);

        private int mAction;

        LongPressAction(int action) {
            mAction = action;
        }

        /**
         * Codes 1 to 7 map to actions. Any other code yields NONE.
         */
        public static LongPressAction valueOf(int action) {
            switch (action) {
                case 1:
                    return ZOOM_IN_TO_MAX_SCALE;
                case 2:
                    return ZOOM_OUT_TO_MIN_SCALE;
                case 3:
                    return ZOOM_IN_STEP_BY_STEP;
                case 4:
                    return ZOOM_OUT_STEP_BY_STEP;
                case 5:
                    return RESTORE;
                case 6:
                    return SCALE_MAX_OR_RESTORE;
                case 7:
                    return SCALE_MIN_OR_RESTORE;
                default:
                    return NONE;
            }
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Chooses which pointer counts onScroll passes on to scrollBy.
     */
    public enum ScrollAction {
        NONE(0),
        SINGLE_POINTER_DRAG(1),
        MULTIPLE_POINTERS_DRAG(2),
        BOTH_SINGLE_AND_MULTIPLE(3);

        private int mAction;

        ScrollAction(int action) {
            mAction = action;
        }

        /**
         * Codes 1 to 3 map to drag modes; any other code yields NONE, which makes onScroll consume
         * drags without moving the image.
         */
        public static ScrollAction valueOf(int action) {
            switch (action) {
                case 1:
                    return SINGLE_POINTER_DRAG;
                case 2:
                    return MULTIPLE_POINTERS_DRAG;
                case 3:
                    return BOTH_SINGLE_AND_MULTIPLE;
                default:
                    return NONE;
            }
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * SCALE lets onScale feed the detector's factor into scaleBy; NONE leaves pinches consumed but
     * ignored.
     */
    public enum PinchAction {
        NONE(0),
        SCALE(1);

        private int mAction;

        PinchAction(int action) {
            mAction = action;
        }

        /**
         * Only code 1 yields SCALE; every other code yields NONE.
         */
        public static PinchAction valueOf(int action) {
            switch (action) {
                case 1:
                    return SCALE;
                default:
                    return NONE;
            }
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Set once onSizeChanged has run; until then layoutImage does nothing.
     */
    private boolean hasLayoutSize;
    /**
     * Raised by setImageSize when the image size changes and cleared by layoutImage, so unforced
     * layouts run once per new size.
     */
    private boolean needsLayout;
    /**
     * Mark the running animation as a restore or a fill so onAnimationEnd knows which listener to
     * call; both are cleared when it ends.
     */
    private boolean pendingRestore;
    private boolean pendingFill;
    /**
     * Runs from 0 to 1; its fraction scales the pending deltas in onAnimationUpdate.
     */
    @NonNull
    private ValueAnimator animator;
    /**
     * Content bounds from the container in view coordinates, the area that snapping and centering
     * aim for.
     */
    @NonNull
    private RectF contentRect;
    @NonNull
    private Matrix imageMatrix;
    /**
     * Used twice: computeAnimation builds the target matrix in it to measure the result, then
     * onAnimationStart overwrites it with imageMatrix as the base that every frame starts from.
     */
    @NonNull
    private Matrix startMatrix;  // 缓存矩阵
    /**
     * The image's rectangle at fit layout, offset by padding into view coordinates.
     */
    @NonNull
    private RectF layoutRect;
    /**
     * Current mapped image rectangle in view coordinates, read by scrollBy and
     * canScrollHorizontally.
     */
    @NonNull
    private RectF imageBounds;
    private OnImageChangeListener imageChangeListener;
    private OnImageRestoredListener imageRestoredListener;
    private OnImageFilledListener imageFilledListener;
    private SingleTapAction singleTapAction; // 单击
    private DoubleTapAction doubleTapAction; // 双击
    private LongPressAction longPressAction; // 长按
    private ScrollAction scrollAction; // 滚动
    private PinchAction pinchAction; // 缩放
    private float maxScale; // 最大缩放比例
    private float minScale; // 最小缩放比例
    private float zoomInStep; // 每次按步放大时的缩放比例
    private float zoomOutStep; // 每次按步缩小时的缩放比例
    /**
     * Divisor that damps drags and pinches beyond the bounds; at 1 they pass unchanged.
     */
    private int elasticFactor;
    /**
     * Zoom relative to baseScale, so 1 is the fit size.
     */
    private float currentScale; // 画布实时缩放比例
    private float pendingTranslateX; // 平移量 x
    private float pendingTranslateY; // 平移量 y
    /**
     * Stored as target factor minus 1 so that 1 + delta * fraction runs from 1 to the target
     * factor.
     */
    private float pendingScaleDelta; // 缩放量
    /**
     * Also read on every animation frame, so it is only reassigned by methods that first check
     * that the animator is idle.
     */
    private float pivotX; // 缩放中心，即缩放（双指）中点
    private float pivotY;
    private float baseScale; // 基准比例，按宽高比与 view 紧贴时的比例
    private int imageWidth; // 内部图片宽高
    private int imageHeight;
    /**
     * Set by scrollBy and scaleBy; finger-up or cancel clears it and snaps the image back, but
     * leaves it set while an animation runs.
     */
    private boolean needsSettle;
    /**
     * True between onAnimationStart and onAnimationEnd; gates onAnimationUpdate so frames apply
     * only after startMatrix is cached.
     */
    private boolean animating;

    /**
     * Every gesture action starts as NONE, so gestures do nothing until configured, and
     * elasticFactor 1 means no damping.
     */
    protected ImageMatrixLayer() {
        super(null);
        animator = ValueAnimator.ofFloat(0F, 1F);
        animator.addUpdateListener(this);
        animator.addListener(this);
        contentRect = new RectF();
        imageMatrix = new Matrix();
        startMatrix = new Matrix();
        layoutRect = new RectF();
        imageBounds = new RectF();
        singleTapAction = SingleTapAction.NONE;
        doubleTapAction = DoubleTapAction.NONE;
        longPressAction = LongPressAction.NONE;
        scrollAction = ScrollAction.NONE;
        pinchAction = PinchAction.NONE;
        elasticFactor = 1;
    }

    /**
     * Ignores non-positive sizes, such as a drawable without an intrinsic size, and requests
     * layout only when the size differs from the stored one.
     */
    private void setImageSize(int width, int height) {
        if (width > 0 && height > 0 && (width != imageWidth || height != imageHeight)) {
            imageWidth = width;
            imageHeight = height;
            needsLayout = true;
        }
    }

    /**
     * Passes no extra move and a factor of 1, so computeAnimation only clamps the scale into range
     * and pulls the edges or center back; the animator starts only when it reports a change.
     */
    private void snapToBounds() {
        if (computeAnimation(0F, 0F, 1F, false)) {
            animator.start();
        }
    }

    // 滚动移动
    private void scrollBy(float distanceX, float distanceY) {
        // An axis is elastic when the image is smaller than the content on it or an edge has
        // already come inside; e.g. content 0..1000 with the image's left at 30 makes X elastic,
        // and with elasticFactor 2 a 40px drag then moves 20px.
        boolean bounceX = false;
        boolean bounceY = false;
        // Drags are dropped during an animation, because each frame rebuilds imageMatrix from
        // startMatrix and would overwrite them.
        if (animator.isRunning()) {
            return;
        }
        if (imageBounds.width() < contentRect.width()) {
            bounceX = true;
        } else if (imageBounds.left > contentRect.left || imageBounds.right < contentRect.right) {
            bounceX = true;
        }
        if (imageBounds.height() < contentRect.height()) {
            bounceY = true;
        } else if (imageBounds.top > contentRect.top || imageBounds.bottom < contentRect.bottom) {
            bounceY = true;
        }
        if (bounceX) {
            distanceX = distanceX / elasticFactor;
        }
        if (bounceY) {
            distanceY = distanceY / elasticFactor;
        }
        imageMatrix.postTranslate(distanceX, distanceY);
        // Pushes the new matrix to the container; currentScale and imageBounds change only when
        // onImageMatrixChanged runs.
        getContainer().setImageMatrix(imageMatrix);
        if (imageChangeListener != null) {
            imageChangeListener.onMatrixChanged(this, imageMatrix);
            imageChangeListener.onTranslated(this, distanceX, distanceY, false);
        }
        needsSettle = true;
    }

    private void updateImageBounds(@NonNull Matrix matrix) {
        // Without positive image sizes there is nothing to map.
        if (!hasImage()) return;
        // Maps the full image rectangle through the matrix, which works from the padded content
        // origin, then shifts it by the padding into view coordinates.
        imageBounds.set(0, 0, imageWidth, imageHeight);
        matrix.mapRect(imageBounds);
        int left = getContainer().getPaddingLeft();
        int top = getContainer().getPaddingTop();
        imageBounds.offset(left, top);
        if (imageChangeListener != null) {
            imageChangeListener.onImageBoundsChanged(this, imageBounds);
        }
    }

    // 计算缩放比例
    private void updateCurrentScale(@NonNull Matrix matrix) {
        // Every matrix operation in this class keeps x and y scale equal and adds no rotation, so
        // MSCALE_X alone gives the zoom; e.g. MSCALE_X 1.08 over baseScale 0.54 gives currentScale
        // 2.
        float[] m = new float[9];
        matrix.getValues(m);
        currentScale = m[Matrix.MSCALE_X] / baseScale;
    }

    /**
     * 计算动画参数
     *
     * @param atCenter 是否强制居中
     */
    private boolean computeAnimation(float translateX, float translateY, float scale, boolean atCenter) {
        // True when a scale clamp or a position correction is needed; only snapToBounds acts on
        // it, and the other callers start the animator regardless.
        boolean scaled = false;
        if (hasImage()) {
            // Clamps the factor so that currentScale times it stays within minScale..maxScale;
            // e.g. currentScale 0.5, minScale 1 and factor 1 give factor 2.
            float targetScale = currentScale * scale;
            if (targetScale < minScale) {
                scale = minScale / currentScale;
                scaled = true;
            } else if (targetScale > maxScale) {
                scale = maxScale / currentScale;
                scaled = true;
            }
            pendingScaleDelta = scale - 1;
            pendingTranslateX = translateX;
            pendingTranslateY = translateY;
            // Builds the target matrix in startMatrix, scaling around the pivot and then
            // translating, only to measure where the image would land.
            RectF bounds = new RectF();
            bounds.set(0, 0, imageWidth, imageHeight);
            startMatrix.set(imageMatrix);
            startMatrix.postScale(scale, scale, pivotX, pivotY);
            startMatrix.postTranslate(translateX, translateY);
            startMatrix.mapRect(bounds);
            bounds.offset(getContainer().getPaddingLeft(), getContainer().getPaddingTop());
            // With atCenter the image is centered on both axes whatever its size.
            if (atCenter) {
                pendingTranslateX = contentRect.centerX() - bounds.centerX() + translateX;
                pendingTranslateY = contentRect.centerY() - bounds.centerY() + translateY;
            } else {
                // An axis on which the image fits is centered; on an axis where it overflows, an
                // edge that sits inside the content is pulled back, e.g. content 0..1000 and
                // bounds 50..1550 give pendingTranslateX of -50 plus translateX.
                if (bounds.width() <= contentRect.width() && bounds.height() <= contentRect.height()) {
                    if (bounds.centerX() != contentRect.centerX() || bounds.centerY() != contentRect.centerY()) {
                        pendingTranslateX = contentRect.centerX() - bounds.centerX() + translateX; // 居中
                        pendingTranslateY = contentRect.centerY() - bounds.centerY() + translateY;
                        scaled = true;
                    } else {
                        // Already fits and is centered, so no correction is added and the result
                        // reflects only a scale clamp.
                        return scaled;
                    }
                } else if (bounds.width() <= contentRect.width() && bounds.height() > contentRect.height()) {
                    if (bounds.centerX() != contentRect.centerX()) {
                        pendingTranslateX = contentRect.centerX() - bounds.centerX() + translateX;
                        scaled = true;
                    }
                    if (bounds.top > contentRect.top) {
                        pendingTranslateY = contentRect.top - bounds.top + translateY;
                        scaled = true;
                    } else if (bounds.bottom < contentRect.bottom) {
                        pendingTranslateY = contentRect.bottom - bounds.bottom + translateY;
                        scaled = true;
                    }
                } else if (bounds.width() > contentRect.width() && bounds.height() <= contentRect.height()) {
                    if (bounds.centerY() != contentRect.centerY()) {
                        pendingTranslateY = contentRect.centerY() - bounds.centerY() + translateY;
                        scaled = true;
                    }
                    if (bounds.left > contentRect.left) {
                        pendingTranslateX = contentRect.left - bounds.left + translateX;
                        scaled = true;
                    } else if (bounds.right < contentRect.right) {
                        pendingTranslateX = contentRect.right - bounds.right + translateX;
                        scaled = true;
                    }
                } else if (bounds.width() > contentRect.width() && bounds.height() > contentRect.height()) {
                    if (bounds.left > contentRect.left) {
                        pendingTranslateX = contentRect.left - bounds.left + translateX;
                        scaled = true;
                    } else if (bounds.right < contentRect.right) {
                        pendingTranslateX = contentRect.right - bounds.right + translateX;
                        scaled = true;
                    }
                    if (bounds.top > contentRect.top) {
                        pendingTranslateY = contentRect.top - bounds.top + translateY;
                        scaled = true;
                    } else if (bounds.bottom < contentRect.bottom) {
                        pendingTranslateY = contentRect.bottom - bounds.bottom + translateY;
                        scaled = true;
                    }
                }
            }
        }
        // Without an image this returns false and leaves the pending values as they were.
        return scaled;
    }

    // 根据 View 的大小，计算基准缩放比例
    private float computeFitScale(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        float scale;
        // Compares aspect ratios, fitting a relatively wider image by width and any other by
        // height; e.g. view 1080x1920 (0.5625) and image 2000x1000 (2) give 1080/2000 = 0.54,
        // leaving 540px of height.
        if (viewWidth / (float) viewHeight < imageWidth / (float) imageHeight) {
            scale = viewWidth / (float) imageWidth;
        } else {
            scale = viewHeight / (float) imageHeight;
        }
        return scale;
    }

    private void layoutImage(boolean force, int viewWidth, int viewHeight) {
        // Returns when no view size is known yet, or when neither a new image size nor force asks
        // for layout, since && binds before ||.
        if (!hasLayoutSize || !needsLayout && !force) return;
        needsLayout = false;
        int left = getContainer().getPaddingLeft();
        int top = getContainer().getPaddingTop();
        float scale = computeFitScale(viewWidth, viewHeight, imageWidth, imageHeight);
        // baseScale anchors currentScale, so the fit layout is zoom 1.
        baseScale = scale;
        imageMatrix.setScale(scale, scale);
        // Centers the scaled image in the content size without padding, which is added when
        // rectangles are mapped; e.g. the 0.54 case above gives an offset of 0 by (1920 - 540) / 2
        // = 690.
        imageMatrix.postTranslate((viewWidth - (imageWidth * scale)) / 2, (viewHeight - (imageHeight * scale)) / 2);
        getContainer().setImageMatrix(imageMatrix);
        if (imageChangeListener != null) {
            imageChangeListener.onMatrixChanged(this, imageMatrix);
        }
        layoutRect.set(0, 0, imageWidth, imageHeight);
        imageMatrix.mapRect(layoutRect);
        layoutRect.offset(left, top);
        // Fit layout is zoom 1 by the definition of baseScale.
        currentScale = 1F;
        if (imageChangeListener != null) {
            imageChangeListener.onMatrixInitialized(this, imageMatrix, baseScale);
        }
    }

    private void scaleBy(float factor) {
        if (animator.isRunning()) {
            return;
        }
        // Damping uses the scale from before this step, so the event that first crosses a limit is
        // applied in full.
        boolean overscrolled = false;
        if (currentScale < minScale || currentScale > maxScale) {
            overscrolled = true;
        }
        pivotX = getContainer().getGestureDetector().getFocusX();
        pivotY = getContainer().getGestureDetector().getFocusY();
        if (overscrolled) {
            // Shrinks only the change: with elasticFactor 2, a factor of 1.2 becomes 1.1 and 0.8
            // becomes 0.9.
            factor = 1F + (factor - 1F) / elasticFactor;
        }
        imageMatrix.postScale(factor, factor, pivotX, pivotY);
        getContainer().setImageMatrix(imageMatrix);
        if (imageChangeListener != null) {
            imageChangeListener.onMatrixChanged(this, imageMatrix);
            imageChangeListener.onScaleChanged(this, factor, false);
        }
        needsSettle = true;
    }

    public void scaleMaxOrRestore() {
        // From the fit zoom this animates to maxScale; from any other zoom it animates back to the
        // centered fit.
        if (isAtBaseScale()) {
            zoomInToMax();
        } else {
            restore();
        }
    }

    public void scaleMinOrRestore() {
        // From the fit zoom this animates to minScale; from any other zoom it animates back to the
        // centered fit.
        if (isAtBaseScale()) {
            zoomOutToMin();
        } else {
            restore();
        }
    }

    // 按给定倍数放大
    public void zoomInStepBy(float factor) {
        // Ignores factors of 1 or less and calls made during an animation; computeAnimation still
        // caps the target at maxScale.
        if (!animator.isRunning() && factor > 1F) {
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeAnimation(0F, 0F, factor, false);
            animator.start();
        }
    }

    // 放大到最大缩放比例
    public void zoomInToMax() {
        if (!animator.isRunning()) {
            // The factor that brings currentScale to maxScale, e.g. currentScale 1.5 and maxScale
            // 3 give 2.
            float factor = maxScale / currentScale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeAnimation(0F, 0F, factor, false);
            animator.start();
        }
    }

    // 按给定倍数缩小
    public void zoomOutStepBy(float factor) {
        // Accepts only factors below 1; computeAnimation still keeps the target at or above
        // minScale.
        if (!animator.isRunning() && factor < 1F) {
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeAnimation(0F, 0F, factor, false);
            animator.start();
        }
    }

    // 缩小到最小缩放比例
    public void zoomOutToMin() {
        if (!animator.isRunning()) {
            // The factor that brings currentScale to minScale, e.g. currentScale 2 and minScale
            // 0.5 give 0.25.
            float factor = minScale / currentScale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeAnimation(0F, 0F, factor, false);
            animator.start();
        }
    }

    @Override
    public boolean onScaleBegin(GestureDetectorPro detector) {
        // Whether the pinch is accepted depends only on isInteractive, not on pinchAction.
        return isInteractive();
    }

    @Override
    public boolean onScale(GestureDetectorPro detector) {
        if (isInteractive()) {
            switch (pinchAction) {
                case SCALE:
                    scaleBy(detector.getScaleFactor());
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    // 动画完成后，重置参数并回调监听器
    @Override
    public void onAnimationEnd(Animator animation) {
        // Clears the pending deltas so a later animation starts from zero, then fires the restore
        // or fill listener once and clears its flag.
        pendingTranslateX = 0F;
        pendingTranslateY = 0F;
        pendingScaleDelta = 0F;
        animating = false;
        if (pendingRestore) {
            if (imageRestoredListener != null) {
                imageRestoredListener.onImageRestored(this);
            }
        }
        pendingRestore = false;
        if (pendingFill) {
            if (imageFilledListener != null) {
                imageFilledListener.onImageFilled(this);
            }
        }
        pendingFill = false;
    }

    // 动画开始时，缓存当前矩阵
    @Override
    public void onAnimationStart(Animator animation) {
        // Caches the matrix from before the animation; every frame is rebuilt from it, so frames
        // do not compound.
        startMatrix.set(imageMatrix);
        animating = true;
    }

    // 使用动画更新矩阵
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animating) {
            float fraction = animation.getAnimatedFraction();
            // Scale runs linearly from 1 to the target factor and translation from 0 to the
            // target; e.g. factor 2 at fraction 0.5 gives 1.5.
            float scaleValue = pendingScaleDelta * fraction  + 1;
            float translateXValue = pendingTranslateX * fraction;
            float translateYValue = pendingTranslateY * fraction;
            imageMatrix.set(startMatrix);
            imageMatrix.postTranslate(translateXValue, translateYValue);
            // Translating, then scaling around the pivot shifted by that translation, equals
            // computeAnimation's scale-then-translate, so the last frame lands on the measured
            // target.
            imageMatrix.postScale(scaleValue, scaleValue, pivotX + translateXValue, pivotY + translateYValue);
            getContainer().setImageMatrix(imageMatrix);
            // Listeners get totals since the animation began, while scrollBy and scaleBy report
            // each event's own step.
            if (imageChangeListener != null) {
                imageChangeListener.onMatrixChanged(this, imageMatrix);
                if (translateXValue != 0 || translateYValue != 0) {
                    imageChangeListener.onTranslated(this, translateXValue, translateYValue, true);
                }
                if (scaleValue != 1) {
                    imageChangeListener.onScaleChanged(this, scaleValue, true);
                }
            }
        }
    }

    @Override
    public void onCancel(PointF focal, MotionEvent e) {
        if (isInteractive()) {
            // Settles only after a drag or pinch moved the image; while an animation runs the flag
            // stays set.
            if (needsSettle && !animator.isRunning()) {
                needsSettle = false;
                snapToBounds();
            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent down, MotionEvent first, MotionEvent second) {
        boolean consumed = false;
        if (isInteractive()) {
            // Any double tap is consumed while interactive, even when the action is NONE.
            consumed = true;
            switch (doubleTapAction) {
                case ZOOM_IN_TO_MAX_SCALE:
                    zoomInToMax();
                    break;
                case ZOOM_OUT_TO_MIN_SCALE:
                    zoomOutToMin();
                    break;
                case ZOOM_IN_STEP_BY_STEP:
                    zoomInStepBy(zoomInStep);
                    break;
                case ZOOM_OUT_STEP_BY_STEP:
                    zoomOutStepBy(zoomOutStep);
                    break;
                case RESTORE:
                    restore();
                    break;
                case SCALE_MAX_OR_RESTORE:
                    scaleMaxOrRestore();
                    break;
                case SCALE_MIN_OR_RESTORE:
                    scaleMinOrRestore();
                    break;
                default:
                    break;
            }
        }
        return consumed;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Runs without checking isInteractive, unlike onDoubleTap.
        switch (longPressAction) {
            case ZOOM_IN_TO_MAX_SCALE:
                zoomInToMax();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                zoomOutToMin();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                zoomInStepBy(zoomInStep);
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                zoomOutStepBy(zoomOutStep);
                break;
            case RESTORE:
                restore();
                break;
            case SCALE_MAX_OR_RESTORE:
                scaleMaxOrRestore();
                break;
            case SCALE_MIN_OR_RESTORE:
                scaleMinOrRestore();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent e) {
        if (isInteractive()) {
            // Same settle step as onCancel, and the lifted finger is reported as consumed while
            // interactive.
            if (needsSettle && !animator.isRunning()) {
                needsSettle = false;
                snapToBounds();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent e) {
        if (isInteractive()) {
            // Same settle step as onMajorFingerUp.
            if (needsSettle && !animator.isRunning()) {
                needsSettle = false;
                snapToBounds();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
        if (isInteractive()) {
            // SINGLE_POINTER_DRAG moves the image only for one-finger events,
            // MULTIPLE_POINTERS_DRAG only for two or more, and NONE never; rejected events still
            // return true.
            switch (scrollAction) {
                case SINGLE_POINTER_DRAG:
                    if (e.getPointerCount() != 1) {
                        return true;
                    }
                    break;
                case MULTIPLE_POINTERS_DRAG:
                    if (e.getPointerCount() <= 1) {
                        return true;
                    }
                    break;
                case BOTH_SINGLE_AND_MULTIPLE:
                    break;
                default:
                    return true;
            }
            // The detector's distances are negated before they become a translation.
            scrollBy(-distanceX, -distanceY);
            return true;
        }
        return false;
    }

    @Override
    public void onSingleTap(MotionEvent first, MotionEvent second) {
        // Also runs without an isInteractive check.
        switch (singleTapAction) {
            case ZOOM_IN_TO_MAX_SCALE:
                zoomInToMax();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                zoomOutToMin();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                zoomInStepBy(zoomInStep);
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                zoomOutStepBy(zoomOutStep);
                break;
            case RESTORE:
                restore();
                break;
            case SCALE_MAX_OR_RESTORE:
                scaleMaxOrRestore();
                break;
            case SCALE_MIN_OR_RESTORE:
                scaleMinOrRestore();
                break;
            default:
                break;
        }
    }

    // 尺寸变化时，更新内容区域并重新布局图片
    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        // viewWidth and viewHeight are the size inside the padding, used for fitting; contentRect
        // comes from the container's own content bounds.
        int paddingLeft = getContainer().getPaddingLeft();
        int paddingRight = getContainer().getPaddingRight();
        int paddingTop = getContainer().getPaddingTop();
        int paddingBottom = getContainer().getPaddingBottom();
        int viewWidth = width - paddingLeft - paddingRight;
        int viewHeight = height - paddingTop - paddingBottom;

        contentRect.set(getContainer().getContentBounds());
        // Set before the drawable check so that a later image change can lay out even if no image
        // is present yet.
        hasLayoutSize = true;

        Drawable drawable = getContainer().getDrawable();
        if (drawable == null) {
            return;
        }
        setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Forced, because the fit scale depends on the view size even when the image size is
        // unchanged.
        layoutImage(true, viewWidth, viewHeight);
    }

    // 图片变化时，更新图片尺寸并布局
    @Override
    public void onImageBitmapChanged(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        setImageSize(bitmap.getWidth(), bitmap.getHeight());
        RectF content = getContainer().getContentBounds();
        // Unforced, so layout runs only when setImageSize saw a new size and a same-size bitmap
        // keeps the current zoom; the content bounds are truncated to whole pixels.
        layoutImage(false, (int) content.width(), (int) content.height());
    }

    // 图片变化时，更新图片尺寸并布局
    @Override
    public void onImageDrawableChanged(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF content = getContainer().getContentBounds();
        layoutImage(false, (int) content.width(), (int) content.height());
    }

    // 矩阵置换时，更新相关属性
    @Override
    public void onImageMatrixChanged(Matrix matrix) {
        // Refreshes imageBounds and currentScale from whatever matrix the container reports.
        updateImageBounds(matrix);
        updateCurrentScale(matrix);
    }

    /**
     * 是否可以根据变换后的矩阵 mapRect 一张图片
     */
    protected boolean hasImage() {
        return imageHeight > 0 && imageWidth > 0;
    }

    public boolean isAtBaseScale() {
        // Uses a 0.000001 tolerance because currentScale comes from float matrix arithmetic and
        // may not return to exactly 1.
        return Math.abs(currentScale - 1F) < 0.000001F;
    }

    /**
     * 是否可以滚动
     * @param direction 水平方向
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // A positive direction is blocked when the image's right edge is at or inside the view
        // width, and a negative one when the left edge is at or right of 0; both compare with the
        // full view, not contentRect.
        if (direction > 0 && imageBounds.right <= getContainer().getWidth()) {
            return false;
        } else if (direction < 0 && imageBounds.left >= 0F) {
            return false;
        }
        return true;
    }

    /**
     * Nothing is reset here; Android calls onAnimationEnd after a cancel, and that method does the
     * cleanup.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void restore() {
        if (!animator.isRunning()) {
            // The factor brings currentScale back to 1 (e.g. 2.5 gives 0.4) unless minScale or
            // maxScale clamps it, and atCenter centers the result; pendingRestore is set before
            // start so that onAnimationEnd reports it.
            float factor = 1F / currentScale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeAnimation(0F, 0F, factor, true);
            pendingRestore = true;
            animator.start();
        }
    }

    /**
     * Called synchronously from gestures, layout and animation frames; the rect and matrix passed
     * are this layer's live fields and change on later calls.
     */
    public interface OnImageChangeListener {
        void onImageBoundsChanged(@NonNull ImageMatrixLayer layer, @NonNull RectF rect);

        void onMatrixChanged(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix);

        /**
         * Called after each fit layout, with baseScale.
         */
        void onMatrixInitialized(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix, float initialScale);

        /**
         * animating is true for values from onAnimationUpdate, which are totals since the
         * animation began.
         */
        void onTranslated(@NonNull ImageMatrixLayer layer, float distanceX, float distanceY, boolean animating);

        void onScaleChanged(@NonNull ImageMatrixLayer layer, float scaleFactor, boolean animating);
    }

    /**
     * Called from onAnimationEnd when pendingFill was set.
     */
    public interface OnImageFilledListener {
        void onImageFilled(@NonNull ImageMatrixLayer layer);
    }

    /**
     * Called from onAnimationEnd after an animation started by restore.
     */
    public interface OnImageRestoredListener {
        void onImageRestored(@NonNull ImageMatrixLayer layer);
    }
}
