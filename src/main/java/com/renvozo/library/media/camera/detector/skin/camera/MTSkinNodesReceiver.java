package com.renvozo.library.media.camera.detector.skin.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult;

/**
 * Receives the AI engine's skin detection (nevus, ...).
 */
public interface MTSkinNodesReceiver {
    boolean isSkinEnabled();

    void configureSkinOption(MTSkinOption option, MTCameraDetectorFrameData frameData);

    void onSkinDetected(MTSkinResult result);
}
