package com.renvozo.library.media.camera.render.ee.data;

import com.renvozo.library.media.camera.detector.core.camera.InternalAiEngineController;
import com.renvozo.library.media.camera.detector.core.camera.data.MTAiEngineParams;

/**
 * The effects' AI engine parameters for a source (a still image is detected at level 1, camera
 * frames at level 0) or as the AI engine now runs them.
 */
public final class MTEEAiEngineParamsFactory {
    private MTEEAiEngineParamsFactory() {
    }

    public static MTEEAiEngineParams create(String renderSourceType) {
        MTEEAiEngineParams params = new MTEEAiEngineParams();
        params.setDetectLevel("image".equals(renderSourceType) ? 1 : 0);
        return params;
    }

    /** Null without a controller or before it applied any parameters. */
    public static MTEEAiEngineParams from(InternalAiEngineController controller) {
        MTAiEngineParams applied = controller == null ? null : controller.getAppliedParams();
        if (applied == null) {
            return null;
        }
        MTEEAiEngineParams params = new MTEEAiEngineParams();
        params.setDetectLevel(applied.detectLevel);
        params.setFaceDetectEnabled(applied.faceDetectEnabled);
        return params;
    }
}
