package com.renvozo.library.media.camera.render.ee.text.interaction;

/**
 * A callback that is also offered the first editable text and the first layer when a text effect
 * loads (isOnlyOne tells whether that layer is the only one).
 */
public interface EETextInteractionCallbackCompatibility extends EETextInteractionCallback {
    void onInitText(EETextController controller, EEText text, boolean isOnlyOne);

    void onInitTextLayer(EETextController controller, EETextLayer layer, boolean isOnlyOne);
}
