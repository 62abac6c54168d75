package com.renvozo.library.media.camera.detector.core.camera;

/**
 * A part of the camera that asks the AI engine to detect (named in the engine's logs and traces).
 */
public interface MTAIEngineComponent {
    String getComponentName();
}
