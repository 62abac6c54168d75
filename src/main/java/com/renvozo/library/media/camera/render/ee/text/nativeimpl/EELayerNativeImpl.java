/*
 * Keeps a local copy of an engine layer's transform (centre as 0..1 of the canvas, scale,
 * rotation) for touch handling to edit. Each edit that really changes a value marks the layer
 * changed. setInteraction loads the copy from the engine layer, and applyToInteraction writes it
 * back and clears the mark. getPosition, getVertex and contains convert the copy to canvas pixels
 * using the size from setCanvasSize, so until that is set every centre maps to 0.
 */
package com.renvozo.library.media.camera.render.ee.text.nativeimpl;

import android.graphics.Point;
import android.graphics.PointF;

import com.renvozo.mtee.interaction.MTEELayerInteraction;

/**
 * A layer of the effect engine as the touch dispatcher moves it, in canvas pixels: its centre,
 * box (the engine's size times scale) and rotation (radians). Changes are kept here and handed to
 * the engine's layer by applyToInteraction (the container's refresh).
 */
public class EELayerNativeImpl {
    /**
     * May be null: the transform is then kept only here, and the box counts as 0 by 0.
     */
    protected MTEELayerInteraction interaction;
    private final EELayerAdsorbInfoNativeImpl adsorbInfo = new EELayerAdsorbInfoNativeImpl();
    /**
     * Package-visible so the container can set the size on every layer.
     */
    int canvasWidth;
    int canvasHeight;
    /** Centre as 0..1 of the canvas. */
    float centerX;
    float centerY;
    private float scale = 1f;
    private float rotation;
    private boolean selected;
    private boolean touchEnabled = true;
    private boolean selectable = true;
    private boolean changed;

    public EELayerNativeImpl(MTEELayerInteraction interaction) {
        setInteraction(interaction);
    }

    /** Takes the engine's layer and its current transform. */
    public void setInteraction(MTEELayerInteraction interaction) {
        this.interaction = interaction;
        // A null engine layer keeps the transform values already held.
        if (interaction != null) {
            centerX = interaction.centerX;
            centerY = interaction.centerY;
            scale = interaction.scale;
            rotation = interaction.rotation;
        }
    }

    public MTEELayerInteraction getInteraction() {
        return interaction;
    }

    void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    /** Hands the transform to the engine's layer and clears the changed mark. */
    void applyToInteraction() {
        // Without an engine layer only the changed mark is cleared.
        if (interaction != null) {
            interaction.centerX = centerX;
            interaction.centerY = centerY;
            interaction.scale = scale;
            interaction.rotation = rotation;
        }
        changed = false;
    }

    public Point getPosition() {
        // Example: centre 0.25 on a 1080-wide canvas gives x = 270.
        return new Point(Math.round(centerX * canvasWidth), Math.round(centerY * canvasHeight));
    }

    public void translate(PointF delta) {
        // A zero canvas would divide by zero, and a zero delta changes nothing, so neither marks
        // the layer changed.
        if (canvasWidth <= 0 || canvasHeight <= 0 || (delta.x == 0 && delta.y == 0)) {
            return;
        }
        // The delta is in canvas pixels: 54 px on a 1080-wide canvas moves centerX by 0.05.
        centerX += delta.x / canvasWidth;
        centerY += delta.y / canvasHeight;
        changed = true;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        // Exact float comparison: setting the same value leaves the changed mark as it was.
        if (this.scale != scale) {
            this.scale = scale;
            changed = true;
        }
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        if (this.rotation != rotation) {
            this.rotation = rotation;
            changed = true;
        }
    }

    /** Corner i of the rotated box in canvas pixels: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
    public PointF getVertex(int index) {
        // The box is the engine's size times scale: width 200 at scale 1.5 gives halfW 150.
        float halfW = (interaction == null ? 0 : interaction.width) * scale / 2f;
        float halfH = (interaction == null ? 0 : interaction.height) * scale / 2f;
        // Corners 0 and 2 lie on the left, and corners 0 and 1 on top.
        float dx = (index == 0 || index == 2) ? -halfW : halfW;
        float dy = index < 2 ? -halfH : halfH;
        // The corner offset is rotated about the centre by the rotation in radians; at rotation 0,
        // corner 0 is the centre minus (halfW, halfH).
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        return new PointF((float) (centerX * canvasWidth + dx * cos - dy * sin),
                (float) (centerY * canvasHeight + dx * sin + dy * cos));
    }

    /** Whether a canvas point lies inside the rotated box. */
    public boolean contains(PointF point) {
        float halfW = (interaction == null ? 0 : interaction.width) * scale / 2f;
        float halfH = (interaction == null ? 0 : interaction.height) * scale / 2f;
        double px = point.x - centerX * canvasWidth;
        double py = point.y - centerY * canvasHeight;
        // Rotating the point by minus the rotation brings it into the box's own frame, where an
        // axis-aligned test suffices; points on an edge count as inside.
        double cos = Math.cos(-rotation);
        double sin = Math.sin(-rotation);
        double lx = px * cos - py * sin;
        double ly = px * sin + py * cos;
        return Math.abs(lx) <= halfW && Math.abs(ly) <= halfH;
    }

    public boolean hasChanged() {
        return changed;
    }

    void markChanged() {
        // Package-only, so code here can force a write-back without changing a value.
        changed = true;
    }

    public EELayerAdsorbInfoNativeImpl getAdsorbInfo() {
        return adsorbInfo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        // A layer without an engine layer is treated as visible.
        return interaction == null || interaction.visible;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
