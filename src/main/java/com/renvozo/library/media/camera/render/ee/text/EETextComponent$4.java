package com.renvozo.library.media.camera.render.ee.text;

import android.text.TextUtils;

import com.renvozo.library.media.camera.render.ee.text.interaction.EELayerSerializableProperty;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextLayer;
import com.renvozo.library.media.camera.render.ee.text.interaction.impl.EETextLayerImpl;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;

import java.util.List;

/**
 * Finds the first layer whose id matches and applies a serialized property to it. A null property
 * or an empty id does nothing. The layer is synced from native before setProperty, so the property
 * takes precedence. updateLayer then queues a separate task instead of applying the change inline.
 */
class EETextComponent$4 extends NamedRunnable {
    EELayerSerializableProperty property;
    EETextComponent component;

    @Override
    public void execute() {
        if (property == null || TextUtils.isEmpty(property.id)) {
            return;
        }

        if (Logger.isEnabled()) {
            Logger.debug(component.logTag, "update layer property:" + property);
        }
        List<EETextLayer> layers = component.layerContainer.getLayers();
        int i = 0;
        for (int size = layers.size(); i < size; i++) {
            EETextLayer layer = layers.get(i);
            if (layer.getId().equals(property.id)) {
                if (layer instanceof EETextLayerImpl) {
                    EETextLayerImpl textLayerImpl = (EETextLayerImpl) layer;
                    if (!textLayerImpl.isValid()) {
                        if (Logger.isEnabled()) {
                            Logger.debug(component.logTag, "update layer property ignore, layer is invalid");
                        }
                        return;
                    }
                    textLayerImpl.syncState();

                    textLayerImpl.setProperty(property);
                }
                component.updateLayer(layer, false);
                break;
            }
        }
    }

    protected EETextComponent$4() {
        super(null);
    }
}
