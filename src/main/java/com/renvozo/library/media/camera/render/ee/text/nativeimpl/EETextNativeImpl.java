package com.renvozo.library.media.camera.render.ee.text.nativeimpl;

import com.renvozo.library.media.camera.render.ee.text.interaction.impl.EETextImpl;
import com.renvozo.mtee.interaction.MTEETextInteraction;

/**
 * One text of an engine text layer; the app sees it as its EETextImpl.
 */
public class EETextNativeImpl {
    private final String id;
    private final EETextLayerNativeImpl layer;
    private MTEETextInteraction interaction;
    private final EETextImpl text;

    public EETextNativeImpl(String id, EETextLayerNativeImpl layer, MTEETextInteraction interaction) {
        this.id = id;
        this.layer = layer;
        this.interaction = interaction;
        this.text = new EETextImpl(this);
    }

    public EETextImpl getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public EETextLayerNativeImpl getLayer() {
        return layer;
    }

    public void setInteraction(MTEETextInteraction interaction) {
        this.interaction = interaction;
    }

    public MTEETextInteraction getInteraction() {
        return interaction;
    }

    public boolean isEditable() {
        return interaction != null && interaction.editable;
    }

    public String getString() {
        return interaction == null ? null : interaction.text;
    }

    public void setString(String text) {
        if (interaction != null) {
            interaction.text = text;
        }
    }
}
