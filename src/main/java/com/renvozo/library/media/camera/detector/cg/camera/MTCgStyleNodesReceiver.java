package com.renvozo.library.media.camera.detector.cg.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleOption;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult;

/**
 * Receives the AI engine's CG style image (a stylised picture of the frame and its placement).
 */
public interface MTCgStyleNodesReceiver extends NodesReceiver {
    boolean isCgStyleEnabled();

    void configureCgStyleOption(MTCgStyleOption option, MTCameraDetectorFrameData frameData);

    void onCgStyleDetected(MTCgStyleResult result);
}
