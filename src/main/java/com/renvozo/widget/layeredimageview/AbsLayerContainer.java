/*
 * Hosts a list of layers over an image and passes all input on to them. Touch events go through
 * one GestureDetectorPro whose callbacks land here and are forwarded to each layer in the order
 * the layers were added. Size, bitmap, drawable and matrix changes are passed on after ImageView
 * has applied them. Gesture results are OR-ed over the layers without short-circuiting, so every
 * layer hears each gesture and one layer answering true is enough to report it handled.
 */
package com.renvozo.widget.layeredimageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renvozo.widget.layeredimageview.layer.AbsLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView (matrix scale type) whose layers handle the gestures and follow the image: each
 * touch goes through one {@link GestureDetectorPro} to every layer, and image, matrix and size
 * changes are told to them.
 */
public class AbsLayerContainer extends ImageView implements GestureDetectorPro.OnGestureListener {
    /**
     * Kept in add order, which is the order in which every callback reaches the layers.
     */
    private final List<AbsLayer<?>> layers = new ArrayList<>();
    private final GestureDetectorPro gestureDetector;
    private final RectF contentBounds = new RectF();

    public AbsLayerContainer(Context context) {
        this(context, null);
    }

    public AbsLayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetectorPro(context, this);
    }

    public GestureDetectorPro getGestureDetector() {
        return gestureDetector;
    }

    public void addLayer(AbsLayer<?> layer) {
        // The layer is bound to this container before it gets any callback; removeLayer takes it
        // off the list but leaves that binding as it is.
        layer.attachContainer(this);
        layers.add(layer);
    }

    public void removeLayer(AbsLayer<?> layer) {
        layers.remove(layer);
    }

    public List<AbsLayer<?>> getLayers() {
        return layers;
    }

    /** The area inside the padding. */
    public RectF getContentBounds() {
        // Recomputed on each call into one shared RectF, so a caller that keeps the result sees it
        // change on the next call.
        contentBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        return contentBounds;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // Claiming ACTION_DOWN even when no layer wants it keeps the MOVE and UP events of that
        // gesture coming to this view; other unhandled events fall back to ImageView.
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports that it can scroll in a direction when any layer can; parents consult this
        // before taking a horizontal swipe.
        for (AbsLayer<?> layer : layers) {
            if (layer.canScrollHorizontally(direction)) return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (AbsLayer<?> layer : layers) layer.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The null check is needed because ImageView's constructor can call these setters before
        // this class's field initializers have run.
        if (layers != null) for (AbsLayer<?> layer : layers) layer.onImageBitmapChanged(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (layers != null) for (AbsLayer<?> layer : layers) layer.onImageDrawableChanged(drawable);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        if (layers != null) for (AbsLayer<?> layer : layers) layer.onImageMatrixChanged(matrix);
    }

    @Override
    public boolean onScaleBegin(GestureDetectorPro detector) {
        boolean handled = false;
        // The detector enters scaling only when this OR is true, and every layer still sees
        // onScaleBegin after one has already returned true.
        for (AbsLayer<?> layer : layers) handled |= layer.onScaleBegin(detector);
        return handled;
    }

    @Override
    public boolean onScale(GestureDetectorPro detector) {
        boolean handled = false;
        for (AbsLayer<?> layer : layers) handled |= layer.onScale(detector);
        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
        boolean handled = false;
        for (AbsLayer<?> layer : layers) handled |= layer.onScroll(down, e, distanceX, distanceY);
        return handled;
    }

    @Override
    public void onSingleTap(MotionEvent first, MotionEvent second) {
        for (AbsLayer<?> layer : layers) layer.onSingleTap(first, second);
    }

    @Override
    public boolean onDoubleTap(MotionEvent down, MotionEvent first, MotionEvent second) {
        boolean handled = false;
        for (AbsLayer<?> layer : layers) handled |= layer.onDoubleTap(down, first, second);
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (AbsLayer<?> layer : layers) layer.onLongPress(e);
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent e) {
        boolean handled = false;
        for (AbsLayer<?> layer : layers) handled |= layer.onMajorFingerUp(e);
        return handled;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent e) {
        boolean handled = false;
        for (AbsLayer<?> layer : layers) handled |= layer.onMinorFingerUp(e);
        return handled;
    }

    @Override
    public void onCancel(PointF focal, MotionEvent e) {
        for (AbsLayer<?> layer : layers) layer.onCancel(focal, e);
    }
}
