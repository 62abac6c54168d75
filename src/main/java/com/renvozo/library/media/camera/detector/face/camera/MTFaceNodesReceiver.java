package com.renvozo.library.media.camera.detector.face.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

/**
 * Receives the AI engine's face detection: sets its flags on the pass's face option and gets each
 * result.
 */
public interface MTFaceNodesReceiver extends NodesReceiver {
    /** Whether this receiver wants faces detected now. */
    boolean isFaceOptionEnabled();

    void configureFaceOption(MTFaceOption option, MTCameraDetectorFrameData frameData);

    void onFaceDetected(MTFaceResult result);
}
