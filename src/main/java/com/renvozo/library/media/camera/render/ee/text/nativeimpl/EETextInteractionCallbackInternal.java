package com.renvozo.library.media.camera.render.ee.text.nativeimpl;

import com.renvozo.library.media.camera.render.ee.text.interaction.EEEditDrawingInfo;

/**
 * What the touch dispatcher reports of the layers (on the render thread). The dispatcher's event
 * names are defaults that hand each event on to the text component's form of it.
 */
public interface EETextInteractionCallbackInternal {
    void onLayerClick(EELayerNativeImpl layer);

    void onEditDrawingInfoChanged(EETextLayerNativeImpl layer, EEEditDrawingInfo editDrawingInfo, int nImageViewRotation);

    void onEditTextChanged(EETextNativeImpl text, boolean isFingerDown);

    void onEditingStateChanged(EETextLayerNativeImpl textLayer, boolean isEditing);

    void onLayerSelected(EETextLayerNativeImpl layer);

    void onLayerAdsorb(EETextLayerNativeImpl layer, EELayerAdsorbInfoNativeImpl adsorbInfo);

    void onCustomVertex(EETextLayerNativeImpl layer, int controlVertexType, int controlVertexIndex);

    void onLayerTouchMoved(EETextLayerNativeImpl layer);

    void onLayerMovingChanged(boolean isMoving);

    void invalidClickEvent();

    void onTouchStateChanged(boolean touching);

    void onLayerTouchEnd(EETextLayerNativeImpl layer, boolean picWall);

    default void onLayerClicked(EELayerNativeImpl layer) {
        onLayerClick(layer);
    }

    default void onAdsorbInfoChanged(EETextLayerNativeImpl layer, EELayerAdsorbInfoNativeImpl adsorbInfo) {
        onLayerAdsorb(layer, adsorbInfo);
    }

    /** A tap on a vertex: the vertex is the control index, its state the control type. */
    default void onVertexClicked(EETextLayerNativeImpl layer, int vertex, int state) {
        onCustomVertex(layer, state, vertex);
    }

    default void onDragStart(EETextLayerNativeImpl layer) {
        onLayerMovingChanged(true);
    }

    default void onDragging(EETextLayerNativeImpl layer) {
        onLayerTouchMoved(layer);
    }

    default void onDragEnd(EETextLayerNativeImpl layer, boolean rotated) {
        onLayerMovingChanged(false);
        onLayerTouchEnd(layer, rotated);
    }

    /** A tap on a text of the selected layer (or on the layer's text vertex) opens it for editing. */
    default void onTextClicked(EETextNativeImpl text, boolean vertexClicked) {
        onEditTextChanged(text, false);
    }

    /** Selecting a layer starts editing it; releasing it ends that. */
    default void onLayerSelectChanged(EETextLayerNativeImpl layer, boolean selected) {
        if (selected) {
            onLayerSelected(layer);
        }
        onEditingStateChanged(layer, selected);
    }

    /** A touch went down on a layer (or a layer is selected): the layers are being touched. */
    default void onLayerHit(boolean hit) {
        onTouchStateChanged(hit);
    }

    default void onTouchInLayerArea(boolean inArea) {
    }
}
