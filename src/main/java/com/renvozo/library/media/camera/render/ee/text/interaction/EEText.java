package com.renvozo.library.media.camera.render.ee.text.interaction;

/**
 * One editable text of a text layer of the loaded effect.
 */
public interface EEText {
    String getId();

    String getText();

    void setText(String text);

    boolean isEditable();

    /** The layer this text belongs to. */
    EETextLayer getLayer();
}
