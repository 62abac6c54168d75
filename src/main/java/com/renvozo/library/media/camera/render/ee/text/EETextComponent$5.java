package com.renvozo.library.media.camera.render.ee.text;

import com.renvozo.library.media.camera.render.ee.text.interaction.EETextLayer;
import com.renvozo.library.media.camera.render.ee.text.interaction.impl.EETextLayerImpl;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;

/**
 * Changes the dispatcher selection. Anything that is not an EETextLayerImpl, including null,
 * clears the selection. An invalid layer leaves the current selection unchanged.
 */
class EETextComponent$5 extends NamedRunnable {
    EETextLayer layer;
    EETextComponent component;

    @Override
    public void execute() {
        if (layer instanceof EETextLayerImpl) {
            EETextLayerImpl textLayerImpl = (EETextLayerImpl) layer;
            if (!textLayerImpl.isValid()) {
                if (Logger.isEnabled()) {
                    Logger.debug(component.logTag, "select layer ignore, layer is invalid");
                }
                return;
            }
            component.touchDispatcher.setSelectedLayer(textLayerImpl.getNativeLayer());
        } else {
            component.touchDispatcher.setSelectedLayer(null);
        }
    }

    protected EETextComponent$5() {
        super(null);
    }
}
