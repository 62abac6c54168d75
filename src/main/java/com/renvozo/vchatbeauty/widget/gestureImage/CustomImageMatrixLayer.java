/*
 * Shows an image in an AbsLayerContainer through a Matrix, fits it to the layout, then moves and
 * zooms it in response to gestures from the container's detector. layoutImage sets a fit scale
 * (baseScale) and centres the image; after that the field scale measures zoom relative to the fit,
 * so 1 means fitted, and minScale and maxScale are multiples of the fit. Pinch and scroll
 * callbacks change imageMatrix directly, are damped by edgeResistance once out of range, and set
 * needsSnap. When a finger lifts or the gesture is cancelled, computeZoom works out the scale and
 * offset needed to get back within bounds, and the ValueAnimator plays that change. Tap and
 * long-press actions and the public zoom methods also run through computeZoom and the same
 * animator; scaleImage, translateImage and the zoom methods do nothing while it runs.
 */
package com.renvozo.vchatbeauty.widget.gestureImage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.GestureDetectorPro;
import com.renvozo.widget.layeredimageview.layer.AbsLayer;

/**
 * Implements the animator's update and lifecycle listeners itself, so the one animator instance
 * drives every snap, zoom and restore.
 */
public class CustomImageMatrixLayer extends AbsLayer<AbsLayerContainer> implements
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    /**
     * Gates layoutImage; it is set at the end of the constructor, so layoutImage does nothing
     * before construction finishes.
     */
    private boolean layoutReady;

    private OnImageChangeListener changeListener;

    private OnImageRestoredListener restoredListener;
    private OnImageFilledListener filledListener;

    private DoubleTapAction doubleTapAction = DoubleTapAction.NONE;
    private LongPressAction longPressAction = LongPressAction.NONE;
    private PinchAction pinchAction = PinchAction.NONE;
    private ScrollAction scrollAction = ScrollAction.NONE;

    private SingleTapAction singleTapAction = SingleTapAction.NONE;

    /**
     * True between onAnimationStart and onAnimationEnd; onAnimationUpdate ignores frames while it
     * is false.
     */
    private boolean animating;
    private boolean filledPending;
    /**
     * Set by restoreScale so that onAnimationEnd tells restoredListener once the restore animation
     * finishes; onAnimationEnd clears it in either case.
     */
    private boolean restorePending;

    /**
     * Runs from 0 to 1, and its fraction scales pendingScaleDelta, pendingDx and pendingDy in
     * onAnimationUpdate.
     */
    @NonNull
    private ValueAnimator animator;

    /**
     * Content area copied from the container in onSizeChanged; computeZoom and translateImage keep
     * the image inside it or centred in it.
     */
    @NonNull
    private RectF contentBounds;
    /**
     * The matrix pushed to the container. Gestures post changes to it, and animation frames
     * rebuild it from startMatrix.
     */
    @NonNull
    private Matrix imageMatrix;
    @NonNull
    private Matrix scratchMatrix;

    /**
     * Copy of imageMatrix at animation start; each frame applies the interpolated change to this
     * copy, so frames don't compound. computeZoom also uses it to project the end rect, and
     * onAnimationStart then overwrites it.
     */
    @NonNull
    private Matrix startMatrix;
    /**
     * Fit scale from layoutImage; the matrix's MSCALE_X divided by this gives the relative zoom
     * stored in scale.
     */
    private float baseScale;
    /**
     * Zoom pivot taken from the gesture detector's focus point. computeZoom and onAnimationUpdate
     * share it, so the animation ends on the rect computeZoom projected.
     */
    private float pivotX;
    private float pivotY;
    /**
     * Total offset and scale change (factor minus 1) for the running animation; computeZoom sets
     * them and onAnimationEnd zeroes them.
     */
    private float pendingDx;
    private float pendingDy;
    private float pendingScaleDelta;

    /**
     * Image bounds right after fitting, in container coordinates including padding; passed to
     * onImageFitted.
     */
    @NonNull
    private RectF fitRect;
    /**
     * Current image bounds, refreshed by updateImageRect.
     */
    @NonNull
    private RectF imageRect;
    /**
     * Zoom relative to the fit: 1 right after layoutImage, 2 when shown at twice the fitted size.
     * It starts at 0 until a layout or a matrix update sets it.
     */
    private float scale;
    /**
     * Set by setImageSize when the size actually changes; without force, layoutImage runs only
     * when this is set.
     */
    private boolean needsLayout;

    /**
     * Set when a pinch or drag has changed the matrix. The finger-up and cancel callbacks clear it
     * and call snapToBounds once.
     */
    private boolean needsSnap;
    /**
     * Bounds for scale, so they are relative to the fitted size: 0.5 is half the fit and 3 is
     * three times it.
     */
    private float maxScale = 3.0f;
    private float minScale = 0.5f;
    /**
     * Factors used by the step-by-step tap and long-press actions.
     */
    private float zoomInStep = 1.1f;
    private float zoomOutStep = 0.9f;
    /**
     * Divisor that damps gestures past the bounds; 1 means no damping.
     */
    private int edgeResistance = 3;
    private int imageWidth;
    private int imageHeight;
    /**
     * Fit target size used instead of the layout when both values are set, that is, when neither
     * is -1.
     */
    private int customWidth = -1;
    private int customHeight = -1;
    /**
     * Subtracted from the layout before fitting when no custom size is set; null means the image
     * is fitted to the whole layout.
     */
    private Rect contentPadding = new Rect();

    /**
     * The context is not used, and no restore or fill listener is registered.
     */
    @Deprecated
    public CustomImageMatrixLayer(AbsLayerContainer container, Context context, OnImageChangeListener changeListener) {
        this(container, changeListener, null, null);
    }

    /**
     * Listeners may be null, since every callback is guarded. The scale type is set to MATRIX
     * because ImageView draws with a supplied matrix only under that type.
     */
    public CustomImageMatrixLayer(AbsLayerContainer container, OnImageChangeListener changeListener, OnImageRestoredListener restoredListener, OnImageFilledListener filledListener) {
        super(container);
        animator = ValueAnimator.ofFloat(0f, 1f);
        contentBounds = new RectF();
        imageMatrix = new Matrix();
        scratchMatrix = new Matrix();
        startMatrix = new Matrix();


        fitRect = new RectF();
        imageRect = new RectF();
        this.changeListener = changeListener;
        this.restoredListener = restoredListener;
        this.filledListener = filledListener;
        getContainer().setScaleType(ImageView.ScaleType.MATRIX);
        animator.addListener(this);
        animator.addUpdateListener(this);
        // The repeat count stays at its default, so each start plays once.
        animator.setRepeatMode(ValueAnimator.RESTART);
        setAnimationDuration(250);
        layoutReady = true;

    }

    /**
     * Applies one pinch step about the detector's focus. Example with edgeResistance 3: if the
     * current scale is already outside minScale..maxScale, a factor of 1.3 becomes (1.3 - 1) / 3 +
     * 1 = 1.1, and 0.7 becomes 0.9. The check uses the scale before this step, so the first step
     * that crosses a bound is not damped.
     */
    private void scaleImage(float scale) {
        if (animator.isRunning())
            return;
        boolean overShot = this.scale < minScale || this.scale > maxScale;
        pivotX = getContainer().getGestureDetector().getFocusX();
        pivotY = getContainer().getGestureDetector().getFocusY();
        if (overShot) {
            scale = (scale - 1f) / edgeResistance + 1f;
        }
        imageMatrix.postScale(scale, scale, pivotX, pivotY);
        getContainer().setImageMatrix(imageMatrix);
        if (changeListener != null) {
            // scale is refreshed here only when a listener is set, so onImageScaled reports the
            // new value.
            updateScale(imageMatrix);
            changeListener.onImageMatrixChanged(this, imageMatrix);
            changeListener.onImageScaled(this, scale, this.scale, false);
        }
        // Lets the next finger-up or cancel animate the image back into bounds.
        needsSnap = true;
    }

    private void setImageSize(int width, int height) {
        // Non-positive sizes are ignored, such as the -1 a drawable reports without an intrinsic
        // size. An unchanged size requests no layout, so onImageBitmapChanged and
        // onImageDrawableChanged keep the current zoom for a same-sized image.
        if (width > 0 && height > 0 && (width != imageWidth || height != imageHeight)) {
            this.imageWidth = width;
            this.imageHeight = height;
            needsLayout = true;
        }
    }

    /**
     * Asks computeZoom for the correction with no extra move or scale; the animator starts only
     * when a scale clamp or a translation is needed.
     */
    private void snapToBounds() {
        if (computeZoom(0f, 0f, 1f, false)) {
            animator.start();
        }
    }

    /**
     * Damping tests imageRect from before this move. On an axis where the image is smaller than
     * the content, or has an edge pulled inside it, the move is divided by edgeResistance; for
     * example, dx 30 becomes 10 at resistance 3.
     */
    private void translateImage(float dx, float dy) {
        if (animator.isRunning())
            return;
        boolean overPanX =
                imageRect.width() < contentBounds.width() || imageRect.left > contentBounds.left
                        || imageRect.right < contentBounds.right;
        boolean overPanY =
                imageRect.height() < contentBounds.height() || imageRect.top > contentBounds.top
                        || imageRect.bottom < contentBounds.bottom;
        if (overPanX)
            dx /= edgeResistance;
        if (overPanY)
            dy /= edgeResistance;

        imageMatrix.postTranslate(dx, dy);
        getContainer().setImageMatrix(imageMatrix);

        if (changeListener != null) {
            changeListener.onImageMatrixChanged(this, imageMatrix);
            changeListener.onImageTranslated(this, dx, dy, false);
        }
        needsSnap = true;
    }

    /**
     * Maps the full image through the given matrix and offsets by the view padding. The result is
     * what isPointInImage, canScrollHorizontally and translateImage test against.
     */
    private void updateImageRect(Matrix imageMatrix) {
        // Does nothing until a positive image size is known, and imageRect then keeps its previous
        // value.
        if (hasImageSize()) {
            imageRect.set(0f, 0f, imageWidth, imageHeight);
            imageMatrix.mapRect(imageRect);
            final int offsetX = getContainer().getPaddingLeft();
            final int offsetY = getContainer().getPaddingTop();
            imageRect.offset(offsetX, offsetY);
            if (changeListener != null) {
                changeListener.onImageRectChanged(this, imageRect);
            }
        }
    }

    /**
     * Reads the horizontal scale entry. This class only posts scale and translate, so that entry
     * is the uniform zoom. Example: baseScale 0.5 and MSCALE_X 1.0 give scale 2.
     */
    private void updateScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        scale = values[Matrix.MSCALE_X] / baseScale;
    }

    /**
     * Calculates the pending scale and translations for animating back within max or min bounds.
     *
     * @return true if the scale was clamped or a translation is needed.
     */
    private boolean computeZoom(float dx, float dy, float scaleDelta, boolean restoring) {
        boolean scaled = false;
        boolean translated = false;
        if (hasImageSize()) {
            // Clamps the resulting zoom. Example: scale 2, scaleDelta 2 and maxScale 3 give
            // nextScale 4, so scaleDelta becomes 1.5 and pendingScaleDelta becomes 0.5.
            float nextScale = scale * scaleDelta;
            if (nextScale < minScale) {
                scaleDelta = minScale / scale;
                scaled = true;
            } else if (nextScale > maxScale) {
                scaleDelta = maxScale / scale;
                scaled = true;
            }
            // The change is stored as an offset from 1, so that fraction 0 means no scaling.
            pendingScaleDelta = scaleDelta - 1f;
            pendingDx = dx;
            pendingDy = dy;
            // Projects where the image would land after the clamped scale about the pivot plus the
            // given move, in container coordinates, so the correction can be measured from it.
            RectF resultRect = new RectF();
            resultRect.set(0, 0, imageWidth, imageHeight);
            startMatrix.set(imageMatrix);
            startMatrix.postScale(scaleDelta, scaleDelta, pivotX, pivotY);
            startMatrix.postTranslate(dx, dy);
            startMatrix.mapRect(resultRect);
            resultRect.offset(getContainer().getPaddingLeft(), getContainer().getPaddingTop());
            // A restore always recentres on the content, whatever the image size, and does not
            // affect the return value.
            if (restoring) {
                pendingDx = contentBounds.centerX() - resultRect.centerX() + pendingDx;
                pendingDy = contentBounds.centerY() - resultRect.centerY() + pendingDy;
            } else {
                // Per axis, an image no larger than the content is centred, and a larger one has
                // any gap at an edge closed by pulling that edge to the content edge. Example:
                // with content 0..1000 wide and the image at 200..1400, left 200 > 0, so pendingDx
                // becomes -200.
                if (resultRect.width() <= contentBounds.width()
                        && resultRect.height() <= contentBounds.height()) {
                    translated =
                            resultRect.centerX() != contentBounds.centerX()
                                    || resultRect.centerY() != contentBounds.centerY();
                    if (translated) {
                        pendingDx = contentBounds.centerX() - resultRect.centerX() + pendingDx;
                        pendingDy = contentBounds.centerY() - resultRect.centerY() + pendingDy;
                    }
                } else if (resultRect.width() <= contentBounds.width()
                        && resultRect.height() > contentBounds.height()) {
                    // The assignment inside the condition records in translated whether the
                    // horizontal centre differs.
                    if (translated = resultRect.centerX() != contentBounds.centerX()) {
                        pendingDx = contentBounds.centerX() - resultRect.centerX() + pendingDx;
                    }
                    if (resultRect.top > contentBounds.top) {
                        pendingDy = contentBounds.top - resultRect.top + pendingDy;
                        translated = true;
                    } else if (resultRect.bottom < contentBounds.bottom) {
                        pendingDy = contentBounds.bottom - resultRect.bottom + pendingDy;
                        translated = true;
                    }
                } else if (resultRect.width() > contentBounds.width()
                        && resultRect.height() <= contentBounds.height()) {
                    if (translated = resultRect.centerY() != contentBounds.centerY()) {
                        pendingDy = contentBounds.centerY() - resultRect.centerY() + pendingDy;
                    }
                    if (resultRect.left > contentBounds.left) {
                        pendingDx = contentBounds.left - resultRect.left + pendingDx;
                        translated = true;
                    } else if (resultRect.right < contentBounds.right) {
                        pendingDx = contentBounds.right - resultRect.right + pendingDx;
                        translated = true;
                    }
                } else if (resultRect.width() > contentBounds.width()
                        && resultRect.height() > contentBounds.height()) {
                    if (resultRect.left > contentBounds.left) {
                        pendingDx = contentBounds.left - resultRect.left + pendingDx;
                        translated = true;
                    } else if (resultRect.right < contentBounds.right) {
                        pendingDx = contentBounds.right - resultRect.right + pendingDx;
                        translated = true;
                    }
                    if (resultRect.top > contentBounds.top) {
                        pendingDy = contentBounds.top - resultRect.top + pendingDy;
                        translated = true;
                    } else if (resultRect.bottom < contentBounds.bottom) {
                        pendingDy = contentBounds.bottom - resultRect.bottom + pendingDy;
                        translated = true;
                    }
                }
            }
        }
        // For a restore, only a clamped scale makes this true.
        return scaled || translated;
    }

    /**
     * Picks the scale that fits the whole image inside the area; when the image is relatively
     * wider, its width limits the scale. Example: area 1000x1000 with image 2000x1000 gives ratios
     * 1 < 2, so the scale is 1000/2000 = 0.5; an image of 500x1000 has ratio 0.5, so its height
     * limits it at 1000/1000 = 1.
     */
    private float computeFitScale(int layoutWidth, int layoutHeight, int imageWidth, int imageHeight) {
        float layoutRatio = (float) layoutWidth / layoutHeight;
        float imageRatio = (float) imageWidth / imageHeight;
        float scale =
                layoutRatio < imageRatio ? layoutWidth / (float) imageWidth : layoutHeight
                        / (float) imageHeight;
        return scale;
    }

    /**
     * Resets the view to the fitted state: it sets baseScale, centres the scaled image, computes
     * fitRect and resets scale to 1, discarding any zoom or pan. The fit area can be the custom
     * size or the padded layout, but centring always uses the full layoutWidth and layoutHeight.
     */
    private void layoutImage(boolean force, int layoutWidth, int layoutHeight) {

        if (layoutReady && (needsLayout || force)) {
            needsLayout = false;
            int imageWidth = this.imageWidth;
            int imageHeight = this.imageHeight;
            float scaleValue;
            if (this.customWidth != -1 && this.customHeight != -1) {
                scaleValue = computeFitScale(customWidth, customHeight, imageWidth, imageHeight);
            } else {
                if (this.contentPadding != null) {
                    int contentWidth = layoutWidth - this.contentPadding.left - this.contentPadding.right;
                    int contentHeigt = layoutHeight - this.contentPadding.top - this.contentPadding.bottom;
                    scaleValue = computeFitScale(contentWidth, contentHeigt, imageWidth, imageHeight);
                } else {
                    scaleValue = computeFitScale(layoutWidth, layoutHeight, imageWidth, imageHeight);
                }
            }
            this.baseScale = scaleValue;
            float scaledWidth = imageWidth * scaleValue;
            float scaledHeight = imageHeight * scaleValue;
            imageMatrix.setScale(baseScale, baseScale);
            // Example: a layout of 1000x800 with the image scaled to 1000x500 gives a translation
            // of (0, 150).
            imageMatrix.postTranslate((layoutWidth - scaledWidth) / 2.0f, (layoutHeight - scaledHeight) / 2.0f);
            getContainer().setImageMatrix(imageMatrix);
            if (changeListener != null) {
                changeListener.onImageMatrixChanged(this, imageMatrix);
            }
            // fitRect is offset by the container padding so it matches imageRect, which is
            // measured the same way.
            final int offsetX = getContainer().getPaddingLeft();
            final int offsetY = getContainer().getPaddingTop();
            fitRect.set(0f, 0f, imageWidth, imageHeight);
            imageMatrix.mapRect(fitRect);
            fitRect.offset(offsetX, offsetY);
            scale = 1f;
            if (changeListener != null) {
                changeListener.onImageFitted(this, imageMatrix, baseScale, fitRect);
            }
        }
    }


    /**
     * Accepts a pinch only while isInteractive() holds.
     */
    @Override
    public boolean onScaleBegin(GestureDetectorPro detector) {
        return isInteractive();
    }

    /**
     * Empty; the reset is left to onAnimationEnd, which the platform also calls after a cancel.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    /**
     * Clears the pending change so a later animation starts from nothing, then reports a finished
     * restore once.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        pendingDx = pendingDy = pendingScaleDelta = 0;
        animating = false;
        if (restorePending && restoredListener != null) {
            restoredListener.onImageRestored(this);
        }
        restorePending = false;
        if (filledPending && filledListener != null) {
            filledListener.onImageFilled(this);
        }
        filledPending = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Captures the matrix that the frames will interpolate from.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        startMatrix.set(imageMatrix);
        animating = true;
    }

    /**
     * Rebuilds the matrix each frame: startMatrix is moved by a fraction of the pending offset,
     * then scaled by 1 plus that fraction of the pending change about the moved pivot. Moving
     * first and then scaling about pivot plus offset equals computeZoom's scale-then-move, so the
     * last frame lands on the projected rect. Example: pendingScaleDelta 0.5 at fraction 0.4 gives
     * a factor of 1.2.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animating) {
            float fraction = animation.getAnimatedFraction();
            float scale = 1.0f + pendingScaleDelta * fraction;
            float dx = pendingDx * fraction;
            float dy = pendingDy * fraction;
            imageMatrix.set(startMatrix);
            imageMatrix.postTranslate(dx, dy);
            imageMatrix.postScale(scale, scale, pivotX + dx, pivotY + dy);
            getContainer().setImageMatrix(imageMatrix);
            if (changeListener != null) {
                changeListener.onImageMatrixChanged(this, imageMatrix);

                // The reported dx, dy and scale factor are totals since the animation began, not
                // per-frame steps.
                if (dx != 0 || dy != 0) {
                    changeListener.onImageTranslated(this, dx, dy, true);
                }
                updateScale(imageMatrix);
                changeListener.onImageScaled(this, scale, this.scale, true);
            }
        }
    }

    /**
     * Acts like a finger-up: if a gesture left the image out of bounds, it snaps back.
     */
    @Override
    public void onCancel(PointF focus, MotionEvent e0) {
        if (isInteractive() && needsSnap && !animator.isRunning()) {
            needsSnap = false;
            snapToBounds();
        }
    }

    /**
     * Maps the configured action to a zoom method; each of those methods does nothing while the
     * animator runs.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e0, MotionEvent e1, MotionEvent e2) {
        if (isInteractive()) {
            switch (doubleTapAction) {
                case NONE:
                    break;
                case ZOOM_IN_TO_MAX_SCALE:
                    zoomToMaxScale();
                    break;
                case ZOOM_OUT_TO_MIN_SCALE:
                    zoomToMinScale();
                    break;
                case ZOOM_IN_STEP_BY_STEP:
                    zoomInBy(zoomInStep);
                    break;
                case ZOOM_OUT_STEP_BY_STEP:
                    zoomOutBy(zoomOutStep);
                    break;
                case RESTORE:
                    restoreScale();
                    break;
                case SCALE_MAX_OR_RESTORE:
                    toggleMaxOrRestore();
                    break;
                case SCALE_MIN_OR_RESTORE:
                    toggleMinOrRestore();
                    break;
            }
            // Reported as handled whenever isInteractive() holds, even for NONE.
            return true;
        }
        return false;
    }

    /**
     * Runs the configured action without the isInteractive() check that onDoubleTap makes.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        switch (longPressAction) {
            case NONE:
                break;
            case ZOOM_IN_TO_MAX_SCALE:
                zoomToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                zoomToMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                zoomInBy(zoomInStep);
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                zoomOutBy(zoomOutStep);
                break;
            case RESTORE:
                restoreScale();
                break;
            case SCALE_MAX_OR_RESTORE:
                toggleMaxOrRestore();
                break;
            case SCALE_MIN_OR_RESTORE:
                toggleMinOrRestore();
                break;
        }
    }

    /**
     * Reports the event as handled while interactive, whether or not a snap was needed.
     */
    @Override
    public boolean onMajorFingerUp(MotionEvent event) {
        if (isInteractive()) {
            if (needsSnap && !animator.isRunning()) {
                needsSnap = false;
                snapToBounds();
            }
            return true;
        }
        return false;
    }

    /**
     * Same handling as onMajorFingerUp, for a secondary pointer.
     */
    @Override
    public boolean onMinorFingerUp(MotionEvent event) {
        if (isInteractive()) {
            if (needsSnap && !animator.isRunning()) {
                needsSnap = false;
                snapToBounds();
            }
            return true;
        }
        return false;
    }

    /**
     * NONE falls to the default branch and moves nothing, yet the event is still reported handled
     * while interactive. Example: with SINGLE_POINTER_DRAG, a two-finger drag is ignored.
     */
    @Override
    public boolean onScroll(MotionEvent e0, MotionEvent e1, float distanceX, float distanceY) {
        if (isInteractive()) {
            boolean accept = true;
            switch (scrollAction) {
                case SINGLE_POINTER_DRAG:
                    accept = e1.getPointerCount() == 1;
                    break;
                case MULTIPLE_POINTERS_DRAG:
                    accept = e1.getPointerCount() > 1;
                    break;
                case BOTH_SINGLE_AND_MULTIPLE:
                    accept = true;
                    break;
                default:
                    accept = false;
                    break;
            }
            if (accept) {
                // The image moves by the negated distances.
                translateImage(-distanceX, -distanceY);
            }
            return true;
        }
        return false;
    }

    /**
     * Same action mapping as onLongPress, also without an isInteractive() check.
     */
    @Override
    public void onSingleTap(MotionEvent e0, MotionEvent e1) {
        switch (singleTapAction) {
            case NONE:
                break;
            case ZOOM_IN_TO_MAX_SCALE:
                zoomToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                zoomToMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                zoomInBy(zoomInStep);
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                zoomOutBy(zoomOutStep);
                break;
            case RESTORE:
                restoreScale();
                break;
            case SCALE_MAX_OR_RESTORE:
                toggleMaxOrRestore();
                break;
            case SCALE_MIN_OR_RESTORE:
                toggleMinOrRestore();
                break;
        }
    }

    /**
     * Refreshes contentBounds and forces a fresh fit, so any zoom is dropped on resize. Without a
     * drawable, only contentBounds changes. The size passed on is the view size minus its padding.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        int paddingLeft = getContainer().getPaddingLeft();
        int paddingRight = getContainer().getPaddingRight();
        int paddingTop = getContainer().getPaddingTop();
        int paddingBottom = getContainer().getPaddingBottom();

        int contentWidth = width - paddingLeft - paddingRight;
        int contentHeight = height - paddingTop - paddingBottom;
        contentBounds.set(getContainer().getContentBounds());
        Drawable drawable = getContainer().getDrawable();
        if (drawable != null) {
            setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            layoutImage(true, contentWidth, contentHeight);
        }
    }

    /**
     * Fits against the container's content bounds, truncated to whole pixels; a null bitmap is
     * ignored.
     */
    @Override
    public void onImageBitmapChanged(Bitmap bitmap) {
        if (bitmap != null) {
            setImageSize(bitmap.getWidth(), bitmap.getHeight());
            RectF content = getContainer().getContentBounds();
            layoutImage(false, (int) content.width(), (int) content.height());
        }
    }

    /**
     * Same as onImageBitmapChanged, using the drawable's intrinsic size.
     */
    @Override
    public void onImageDrawableChanged(Drawable drawable) {
        if (drawable != null) {
            setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF content = getContainer().getContentBounds();
            layoutImage(false, (int) content.width(), (int) content.height());
        }
    }

    /**
     * Keeps imageRect and scale in step with the reported matrix.
     */
    @Override
    public void onImageMatrixChanged(Matrix matrix) {
        updateImageRect(matrix);
        updateScale(matrix);
    }

    protected boolean hasImageSize() {
        return imageHeight > 0 && imageWidth > 0;
    }

    /**
     * The tolerance absorbs float error from repeated matrix products; for example, 0.9999999
     * counts as default.
     */
    public boolean isAtDefaultScale() {
        return Math.abs(scale - 1f) < 1e-6f;
    }

    /**
     * Tests the event's view coordinates against imageRect, which includes the padding.
     */
    public boolean isPointInImage(MotionEvent e) {
        return imageRect.contains(e.getX(), e.getY());
    }

    /**
     * For a positive direction it gives false once the image's right edge is at or inside the
     * container width; for a negative one, once its left edge is at or right of 0. Direction 0
     * gives true. It compares with the container's width, not with contentBounds.
     */
    @Override
    public boolean canScrollHorizontally(int directions) {
        if (directions > 0 && imageRect.right <= getContainer().getWidth()) {
            return false;
        }
        return directions >= 0 || !(imageRect.left >= 0f);
    }

    /**
     * Skipped while scale is still 0, that is, before a first layout or matrix update. Otherwise
     * it forces a fresh fit, dropping any zoom.
     */
    public void relayout() {
        if (scale != 0f) {
            RectF content = getContainer().getContentBounds();
            layoutImage(true, (int) content.width(), (int) content.height());
        }
    }

    /**
     * Example: scale 2 gives a factor of 0.5 and a restoring computeZoom, which also recentres the
     * image. The animator starts even when nothing needs to change.
     */
    public void restoreScale() {
        if (!animator.isRunning()) {
            // Scaling by 1/scale restores the target to its initial size
            float scale = 1f / this.scale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeZoom(0f, 0f, scale, true);
            // Makes onAnimationEnd notify restoredListener.
            restorePending = true;
            animator.start();
        }
    }

    /**
     * Negative durations become 0.
     */
    public void setAnimationDuration(int duration) {
        if (duration < 0) {
            duration = 0;
        }
        animator.setDuration(duration);
    }

    /**
     * Applies to every later snap, zoom and restore animation.
     */
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /**
     * When a scaling gesture exceeds max or min scale bounds, or a drag moves the image past the
     * content bounds, the gesture is damped by this value.
     *
     * @param edgeResistance from 1 to 5.
     */
    public void setEdgeResistance(int edgeResistance) {
        // Example: 0 becomes 1 and 8 becomes 5.
        if (edgeResistance < 1) {
            edgeResistance = 1;
        } else if (edgeResistance > 5) {
            edgeResistance = 5;
        }
        this.edgeResistance = edgeResistance;
    }

    public void setDoubleTapAction(DoubleTapAction action) {
        doubleTapAction = action;
    }

    /**
     * Stores the given rect itself, which is read at the next layoutImage; null fits the image to
     * the full layout.
     */
    public void setContentPadding(Rect padding) {
        contentPadding = padding;
    }

    /**
     * Takes effect at the next layout; passing -1 for either value falls back to the padded
     * layout.
     */
    public void setCustomSize(int customWidth, int customHeight) {
        this.customHeight = customHeight;
        this.customWidth = customWidth;
    }

    public void setLongPressAction(LongPressAction action) {
        longPressAction = action;
    }

    /**
     * Values below 1 become 1, so the fitted size always stays within range.
     */
    public void setMaxScale(float maxScale) {
        if (maxScale < 1f)
            maxScale = 1f;
        this.maxScale = maxScale;
    }

    /**
     * Values above 1 or at most 0 become 1; for example, setMinScale(0) gives 1, not 0.
     */
    public void setMinScale(float minScale) {
        if (minScale > 1f || minScale <= 0f)
            minScale = 1f;
        this.minScale = minScale;
    }

    public void setPinchAction(PinchAction action) {
        pinchAction = action;
    }

    public void setScrollAction(ScrollAction action) {
        scrollAction = action;
    }

    public void setSingleTapAction(SingleTapAction action) {
        singleTapAction = action;
    }

    /**
     * Values below 1 become 1, which zoomInBy then ignores because it requires more than 1.
     */
    public void setZoomInStep(float zoomInStep) {
        if (zoomInStep < 1f)
            zoomInStep = 1f;
        this.zoomInStep = zoomInStep;
    }

    /**
     * Values outside (0, 1] become 1, which zoomOutBy ignores because it requires less than 1.
     */
    public void setZoomOutStep(float zoomOutStep) {
        if (zoomOutStep > 1f || zoomOutStep <= 0f)
            zoomOutStep = 1f;
        this.zoomOutStep = zoomOutStep;
    }

    /**
     * Uses isAtDefaultScale, so any zoom away from the fit, in or out, leads to a restore.
     */
    public void toggleMaxOrRestore() {
        if (isAtDefaultScale()) {
            zoomToMaxScale();
        } else {
            restoreScale();
        }
    }

    public void toggleMinOrRestore() {
        if (isAtDefaultScale()) {
            zoomToMinScale();
        } else {
            restoreScale();
        }
    }

    /**
     * Factors of 1 or less are ignored, and the result is clamped to maxScale. Example: scale 2.8,
     * factor 1.1 and max 3 give nextScale 3.08, so the factor becomes 3/2.8.
     */
    public void zoomInBy(float multiplier) {
        if (!animator.isRunning() && multiplier > 1f) {
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeZoom(0f, 0f, multiplier, false);
            animator.start();
        }
    }

    /**
     * Example: scale 1.5 and max 3 give a factor of 2.
     */
    public void zoomToMaxScale() {
        if (!animator.isRunning()) {
            float scaleByMaxScale = maxScale / scale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeZoom(0f, 0f, scaleByMaxScale, false);
            animator.start();
        }
    }

    /**
     * Factors of 1 or more are ignored, and the result is clamped at minScale.
     */
    public void zoomOutBy(float multiplier) {
        if (!animator.isRunning() && multiplier < 1f) {
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeZoom(0f, 0f, multiplier, false);
            animator.start();
        }
    }

    /**
     * Example: scale 2 and min 0.5 give a factor of 0.25.
     */
    public void zoomToMinScale() {
        if (!animator.isRunning()) {
            float scaleByMinScale = minScale / scale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            computeZoom(0f, 0f, scaleByMinScale, false);
            animator.start();
        }
    }

    /**
     * With pinchAction NONE, the pinch is consumed without scaling while interactive.
     */
    @Override
    public boolean onScale(GestureDetectorPro detector) {
        if (isInteractive()) {
            switch (pinchAction) {
                case NONE:
                    break;
                case SCALE:
                    scaleImage(detector.getScaleFactor());
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * valueOf(int) maps stored ints back to constants; unknown values fall through the default
     * branch to NONE, so 9 gives NONE.
     */
    public enum PinchAction {
        NONE(0),
        SCALE(1);


        /**
         * The constructor always sets this, so the initial -1 is never read.
         */
        private int mAction = -1;

        PinchAction(int action) {
            this.mAction = action;
        }

        public static PinchAction valueOf(int value) {
            switch (value) {
                default:
                case 0:
                    return NONE;
                case 1:
                    return SCALE;
            }
        }

        public int value() {
            return this.mAction;
        }
    }

    /**
     * Same int mapping as PinchAction: 0 to 7 in declaration order, with anything else giving
     * NONE.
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

        private int mAction = -1;

        LongPressAction(int action) {
            this.mAction = action;
        }

        public static LongPressAction valueOf(int value) {
            switch (value) {
                default:
                case 0:
                    return NONE;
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
            }
        }

        public int value() {
            return this.mAction;
        }
    }

    /**
     * Same constants and int mapping as LongPressAction.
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

        private int mAction = -1;

        DoubleTapAction(int action) {
            this.mAction = action;
        }

        public static DoubleTapAction valueOf(int value) {
            switch (value) {
                default:
                case 0:
                    return NONE;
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
            }
        }

        public int value() {
            return this.mAction;
        }
    }

    /**
     * Ints 0 to 3 map in declaration order, and any other value gives NONE.
     */
    public enum ScrollAction {
        NONE(0),
        SINGLE_POINTER_DRAG(1),
        MULTIPLE_POINTERS_DRAG(2),
        BOTH_SINGLE_AND_MULTIPLE(3);


        private int mAction = -1;

        ScrollAction(int action) {
            this.mAction = action;
        }

        public static ScrollAction valueOf(int value) {
            switch (value) {
                default:
                case 0:
                    return NONE;
                case 1:
                    return SINGLE_POINTER_DRAG;
                case 2:
                    return MULTIPLE_POINTERS_DRAG;
                case 3:
                    return BOTH_SINGLE_AND_MULTIPLE;
            }
        }

        public int value() {
            return this.mAction;
        }
    }

    /**
     * Same constants and int mapping as LongPressAction.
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

        private int mAction = -1;

        SingleTapAction(int action) {
            this.mAction = action;
        }

        public static SingleTapAction valueOf(int value) {
            switch (value) {
                default:
                case 0:
                    return NONE;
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
            }
        }

        public int value() {
            return this.mAction;
        }
    }

    /**
     * In calls from this class, onImageScaled receives the step factor as deltaFactor and the
     * current zoom as scale.
     */
    public interface OnImageChangeListener {

        /**
         * @param imageMatrix the updated image matrix.
         */
        public void onImageMatrixChanged(@NonNull CustomImageMatrixLayer layer, @NonNull Matrix imageMatrix);

        /**
         * Called when the displayed image rect changes.
         */
        public void onImageRectChanged(@NonNull CustomImageMatrixLayer layer, @NonNull RectF imageRect);

        /**
         * @param isAnimating whether the change comes from the animation.
         */
        public void onImageTranslated(@NonNull CustomImageMatrixLayer layer, float dx, float dy,
                      boolean isAnimating);

        /**
         * @param baseScale the base scale that makes layer content to be scaled to fit by this layer.
         */
        public void onImageFitted(@NonNull CustomImageMatrixLayer layer, @NonNull Matrix imageMatrix,
                      float baseScale, RectF fitRect);

        /**
         * @param scale       current target scale.
         * @param deltaFactor scale factor of this change.
         * @param isAnimating whether the change comes from the animation.
         */
        public void onImageScaled(@NonNull CustomImageMatrixLayer layer, float deltaFactor, float scale,
                      boolean isAnimating);
    }

    /**
     * Called from onAnimationEnd only after restoreScale has started the animation.
     */
    public static interface OnImageRestoredListener {
        /**
         * Called when image is fully restored after scaling.
         */
        public void onImageRestored(@NonNull CustomImageMatrixLayer layer);
    }

    public static interface OnImageFilledListener {
        /**
         * Called when image is filled after scaling.
         */
        public void onImageFilled(@NonNull CustomImageMatrixLayer layer);
    }
}
