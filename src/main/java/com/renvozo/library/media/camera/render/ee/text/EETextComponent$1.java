package com.renvozo.library.media.camera.render.ee.text;

import com.renvozo.library.media.camera.render.ee.text.interaction.EEText;
import com.renvozo.library.media.camera.render.ee.text.interaction.impl.EETextImpl;
import com.renvozo.library.media.camera.render.ee.text.interaction.impl.EETextLayerImpl;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;

/**
 * Queued task that applies one text's edits. An invalid text is skipped without a refresh. A text
 * that is not an EETextImpl still triggers a refresh.
 */
class EETextComponent$1 extends NamedRunnable {
    EEText text;
    EETextComponent component;

    @Override
    public void execute() {
        if (this.text instanceof EETextImpl) {
            if (!((EETextImpl) this.text).isValid()) {
                if (Logger.isEnabled()) {
                    Logger.debug(component.logTag, "update text ignore, text is invalid");
                }
                return;
            }
            ((EETextImpl) this.text).applyChanges();
            if (this.text.getLayer() instanceof EETextLayerImpl) {
                component.touchDispatcher.updateDrawingInfo(((EETextLayerImpl) this.text.getLayer()).getNativeLayer());
            }
        }
        component.refreshCanvas();
    }

    protected EETextComponent$1() {
        super(null);
    }
}
