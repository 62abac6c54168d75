package com.renvozo.library.media.camera.render.ee.text.interaction;

import java.util.List;

/**
 * The text layers of the loaded effect, and the way to change their texts.
 */
public interface EETextController {
    List<EETextLayer> getLayers();

    /** Hands changed texts to the engine (on the render thread). */
    void updateTexts(List<EEText> texts);
}
