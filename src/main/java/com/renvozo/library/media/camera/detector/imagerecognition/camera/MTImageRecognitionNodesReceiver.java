/*
 * Callbacks for scene recognition, with per-frame control.
 */
package com.renvozo.library.media.camera.detector.imagerecognition.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;

/**
 * Receives the AI engine's image (scene) recognition of the camera's frames.
 */
public interface MTImageRecognitionNodesReceiver extends NodesReceiver {
    /**
     * Decides per frame, given that frame's data, whether recognition runs, unlike the plain
     * on/off flags of the other receivers.
     */
    boolean shouldDetect(MTCameraDetectorFrameData frameData);

    void configureOption(MTImageRecognitionOption option, MTCameraDetectorFrameData frameData);

    /**
     * The result arrives together with the frame data it came from.
     */
    void onDetectResult(MTImageRecognitionResult detectResult, MTCameraDetectorFrameData frameData);
}
