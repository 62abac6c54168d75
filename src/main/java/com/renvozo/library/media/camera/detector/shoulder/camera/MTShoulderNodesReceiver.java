/*
 * Shoulder detection callbacks: an enable query, per-frame configuration of the shoulder option
 * with the frame's data, and the detected result.
 */
package com.renvozo.library.media.camera.detector.shoulder.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderOption;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult;

/**
 * Receives the AI engine's shoulder detection.
 */
public interface MTShoulderNodesReceiver extends NodesReceiver {
    boolean isShoulderEnabled();

    void configureShoulderOption(MTShoulderOption option, MTCameraDetectorFrameData frameData);

    void onShoulderDetected(MTShoulderResult result);
}
