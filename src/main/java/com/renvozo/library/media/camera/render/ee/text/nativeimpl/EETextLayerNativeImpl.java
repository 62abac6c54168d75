package com.renvozo.library.media.camera.render.ee.text.nativeimpl;

import android.graphics.PointF;

import com.renvozo.library.media.camera.render.ee.text.interaction.impl.EETextLayerImpl;
import com.renvozo.mtee.interaction.MTEELayerInteraction;

import java.util.ArrayList;
import java.util.List;

/**
 * A text layer of the engine: its texts (stacked top to bottom in the box) and the default
 * position (0..1 of the canvas) the material gives it; the app sees it as its EETextLayerImpl.
 */
public class EETextLayerNativeImpl extends EELayerNativeImpl {
    private final List<EETextNativeImpl> texts = new ArrayList<>();
    private final EETextLayerImpl textLayer;
    private final PointF defaultPosition;

    public EETextLayerNativeImpl(MTEELayerInteraction interaction) {
        super(interaction);
        defaultPosition = new PointF(interaction.defaultCenterX, interaction.defaultCenterY);
        textLayer = new EETextLayerImpl(this);
    }

    public EETextLayerImpl getTextLayer() {
        return textLayer;
    }

    public String getLayerId() {
        return interaction == null ? "" : interaction.id;
    }

    public void addText(EETextNativeImpl text) {
        texts.add(text);
    }

    public List<EETextNativeImpl> getTexts() {
        return texts;
    }

    public EETextNativeImpl getText(int index) {
        return index >= 0 && index < texts.size() ? texts.get(index) : null;
    }

    /** The text whose band of the box holds the canvas point, or null. */
    public EETextNativeImpl findTextAt(PointF point) {
        if (texts.isEmpty() || !contains(point)) {
            return null;
        }
        PointF top = getVertex(0);
        PointF bottom = getVertex(2);
        float height = (float) Math.hypot(bottom.x - top.x, bottom.y - top.y);
        // Distance of the point from the top edge, along the box's own vertical axis.
        double along = ((point.x - top.x) * (bottom.x - top.x) + (point.y - top.y) * (bottom.y - top.y)) / (height == 0 ? 1 : height);
        int index = height == 0 ? 0 : (int) Math.min(texts.size() - 1, Math.max(0, along * texts.size() / height));
        EETextNativeImpl text = texts.get(index);
        return text.isEditable() ? text : null;
    }

    public PointF getDefaultPosition() {
        return defaultPosition;
    }

    public boolean isDefaultPosition() {
        return centerX == defaultPosition.x && centerY == defaultPosition.y;
    }

    /** Puts the centre at a position given as 0..1 of the canvas. */
    public void setPosition(PointF position) {
        if (centerX != position.x || centerY != position.y) {
            centerX = position.x;
            centerY = position.y;
            markChanged();
        }
    }

    /** The box size at scale 1 and the canvas it is placed on, in pixels. */
    public int[] getCanvas() {
        return new int[]{interaction == null ? 0 : interaction.width, interaction == null ? 0 : interaction.height,
                canvasWidth, canvasHeight};
    }
}
