/*
 * Base for one layer of a layered image. It holds a container reference and an interactive flag,
 * and gives no-op defaults for every gesture, image change and size change the container forwards,
 * so a subclass overrides only what it needs. The gesture defaults return false, which leaves the
 * container's OR over its layers unchanged. canScrollHorizontally returns false unless a subclass
 * says otherwise.
 */
package com.renvozo.widget.layeredimageview.layer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.GestureDetectorPro;

/**
 * One layer of a layered image view: it hears the container's gestures and image changes, and
 * answers whether it can scroll. The defaults do nothing.
 */
public abstract class AbsLayer<T extends AbsLayerContainer> implements GestureDetectorPro.OnGestureListener {
    private T container;
    private boolean interactive = true;

    /**
     * The container given here is replaced by attachContainer when the layer is added through
     * AbsLayerContainer.addLayer.
     */
    protected AbsLayer(T container) {
        this.container = container;
    }

    public T getContainer() {
        return container;
    }

    /** Whether the layer answers gestures. */
    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** Called when the layer is added to a container. */
    @SuppressWarnings("unchecked")
    public void attachContainer(AbsLayerContainer container) {
        // Because of erasure the cast is unchecked at runtime; a container of another type is only
        // caught where getContainer's result is used as T.
        this.container = (T) container;
    }

    @Override
    public boolean onScaleBegin(GestureDetectorPro detector) {
        return false;
    }

    @Override
    public boolean onScale(GestureDetectorPro detector) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onSingleTap(MotionEvent first, MotionEvent second) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent down, MotionEvent first, MotionEvent second) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onCancel(PointF focal, MotionEvent e) {
    }

    public void onSizeChanged(int width, int height, int oldw, int oldh) {
    }

    public void onImageBitmapChanged(Bitmap bitmap) {
    }

    public void onImageDrawableChanged(Drawable drawable) {
    }

    public void onImageMatrixChanged(Matrix matrix) {
    }

    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
