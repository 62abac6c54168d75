package com.renvozo.library.media.camera.render.ee.text.interaction;

import java.util.List;

/**
 * The text layers of the loaded effect, and the way to change their texts.
 */
public interface EETextController {
    List<EETextLayer> getLayers();

    /** Hands changed texts to the engine (on the render thread). */
    void updateTexts(List<EEText> texts);

    /** A finger went down, moved or went up at (x, y), 0..1 of the display area. */
    void onTouchBegin(float x, float y, int touchId);

    void onTouchMove(float x, float y, int touchId);

    void onTouchEnd(float x, float y, int touchId);
}
