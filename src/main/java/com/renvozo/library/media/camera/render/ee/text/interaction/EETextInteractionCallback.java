/*
 * Callbacks the app implements to follow the editing of text layers. Every method receives the
 * EETextController it came from, so one listener can tell several controllers apart, and most also
 * receive the layer or text concerned.
 */
package com.renvozo.library.media.camera.render.ee.text.interaction;

import java.util.List;

/**
 * What the app hears of the text layers being edited by touch. A true result from a click,
 * drawing-info, edit-text or vertex event ends the current gesture.
 */
public interface EETextInteractionCallback {
    boolean onLayerClick(EETextController controller, EETextLayer layer);

    boolean onEditDrawingInfoChanged(EETextController controller, EETextLayer layer, EEEditDrawingInfo info, int rotation);

    boolean onEditTextChanged(EETextController controller, EEText text, boolean isFingerDown);

    boolean onCustomVertex(EETextController controller, EETextLayer layer, int controlVertexType, int controlVertexIndex);

    void onLayerTouchFinished(EETextController controller, EETextLayer layer);

    void onEditingStateChanged(EETextController controller, EETextLayer layer, boolean isEditing);

    void onLayerSelected(EETextController controller, EETextLayer layer);

    void onLayerAdsorb(EETextController controller, EETextLayer layer, EELayerAdsorbInfo adsorbInfo);

    void onLayerTouchMoved(EETextController controller, EETextLayer layer);

    void onLayerTouchEnd(EETextController controller, EETextLayer layer, boolean picWall);

    void onInvalidClick(EETextController controller);

    /**
     * Asked, not told: the answer decides whether layer positions are reset when the aspect ratio
     * changes.
     */
    boolean shouldResetPositionOnRatioChange(EETextController controller);

    void onLayerPositionReset(EETextController controller);

    void onTextCleared(EETextController controller);

    void onTextInitialized(EETextController controller);

    /**
     * Hands over the layer list as a whole, for callers that need every layer rather than just the
     * first.
     */
    void onInitTextLayers(EETextController controller, List<EETextLayer> layers);
}
