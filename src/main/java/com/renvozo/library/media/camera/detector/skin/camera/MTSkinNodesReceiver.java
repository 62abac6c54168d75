/*
 * Skin detection callbacks: an enable query, a hook to set the skin option from the frame's data,
 * and delivery of each skin result.
 */
package com.renvozo.library.media.camera.detector.skin.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult;

/**
 * Receives the AI engine's skin detection (nevus, ...).
 */
public interface MTSkinNodesReceiver extends NodesReceiver {
    boolean isSkinEnabled();

    void configureSkinOption(MTSkinOption option, MTCameraDetectorFrameData frameData);

    void onSkinDetected(MTSkinResult result);
}
