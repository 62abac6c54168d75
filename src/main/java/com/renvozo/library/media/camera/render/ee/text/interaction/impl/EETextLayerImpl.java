/*
 * Wraps an EETextLayerNativeImpl for the app, caching its centre, scale and rotation at
 * construction and at each syncState, so the getters report the state at the last sync.
 * setProperty stores one pending property, and a newer call replaces an older one that has not yet
 * been applied. applyChanges takes the pending property, forgets it, and hands its non-null parts
 * to the native layer. applyChanges does not refresh the cache, so syncState must run again to
 * read the result.
 */
package com.renvozo.library.media.camera.render.ee.text.interaction.impl;

import android.graphics.PointF;

import com.renvozo.library.media.camera.render.ee.text.interaction.EELayerSerializableProperty;
import com.renvozo.library.media.camera.render.ee.text.interaction.EEText;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextLayer;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EETextLayerNativeImpl;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EETextNativeImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of one engine text layer: its texts and its placement. syncState reads the
 * placement back from the layer; a property set here reaches the layer at applyChanges.
 */
public class EETextLayerImpl implements EETextLayer {
    private final EETextLayerNativeImpl nativeLayer;
    private final PointF center = new PointF();
    private float scale = 1f;
    private float rotation;
    /**
     * Latest property not yet handed over; null means nothing is pending.
     */
    private EELayerSerializableProperty pendingProperty;

    public EETextLayerImpl(EETextLayerNativeImpl nativeLayer) {
        this.nativeLayer = nativeLayer;
        // Syncing here makes the getters valid from the moment the wrapper exists.
        syncState();
    }

    public EETextLayerNativeImpl getNativeLayer() {
        return nativeLayer;
    }

    @Override
    public String getId() {
        return nativeLayer.getLayerId();
    }

    @Override
    public List<EEText> getTexts() {
        // A new list is built on each call in the native layer's order, so changing it does not
        // change the layer.
        List<EEText> texts = new ArrayList<>();
        List<EETextNativeImpl> natives = nativeLayer.getTexts();
        for (int i = 0; i < natives.size(); i++) {
            texts.add(natives.get(i).getText());
        }
        return texts;
    }

    public boolean isValid() {
        return nativeLayer.getInteraction() != null;
    }

    /** Reads the layer's current placement. */
    public void syncState() {
        // Without an engine layer the centre falls back to the middle of the canvas, (0.5, 0.5).
        center.set(nativeLayer.getInteraction() == null ? 0.5f : nativeLayer.getInteraction().centerX,
                nativeLayer.getInteraction() == null ? 0.5f : nativeLayer.getInteraction().centerY);
        scale = nativeLayer.getScale();
        rotation = nativeLayer.getRotation();
    }

    public void setProperty(EELayerSerializableProperty property) {
        pendingProperty = property;
    }

    /** Hands a property set since the last call to the layer. */
    public void applyChanges() {
        EELayerSerializableProperty property = pendingProperty;
        // Taken and cleared before use, so each property is applied only once.
        pendingProperty = null;
        if (property == null) {
            return;
        }
        if (property.centerX != null || property.centerY != null) {
            // A missing coordinate keeps the cached one: centerX 0.2 with centerY null and cached
            // centre (0.5, 0.7) gives (0.2, 0.7), as of the last syncState.
            nativeLayer.setPosition(new PointF(property.centerX == null ? center.x : property.centerX,
                    property.centerY == null ? center.y : property.centerY));
        }
        if (property.scale != null) {
            nativeLayer.setScale(property.scale);
        }
        if (property.rotation != null) {
            nativeLayer.setRotation(property.rotation);
        }
    }

    public PointF getCenter() {
        // Returns the cached PointF itself, so a caller that changes it alters the cache.
        return center;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }
}
