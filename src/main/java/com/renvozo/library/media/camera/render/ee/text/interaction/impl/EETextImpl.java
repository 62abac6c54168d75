package com.renvozo.library.media.camera.render.ee.text.interaction.impl;

import com.renvozo.library.media.camera.render.ee.text.interaction.EEText;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextLayer;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EETextNativeImpl;

/**
 * The app's side of one engine text: setText keeps the new text until applyChanges hands it to the
 * engine (on the render thread).
 */
public class EETextImpl implements EEText {
    private final EETextNativeImpl nativeText;
    private String text;
    private boolean dirty;

    public EETextImpl(EETextNativeImpl nativeText) {
        this.nativeText = nativeText;
        this.text = nativeText.getString();
    }

    public EETextNativeImpl getNativeText() {
        return nativeText;
    }

    @Override
    public String getId() {
        return nativeText.getId();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        dirty = true;
    }

    @Override
    public boolean isEditable() {
        return nativeText.isEditable();
    }

    @Override
    public EETextLayer getLayer() {
        return nativeText.getLayer() == null ? null : nativeText.getLayer().getTextLayer();
    }

    /** The engine still holds this text. */
    public boolean isValid() {
        return nativeText.getInteraction() != null;
    }

    public void applyChanges() {
        if (dirty) {
            nativeText.setString(text);
            dirty = false;
        }
    }
}
