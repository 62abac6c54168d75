/*
 * Callbacks for 3D face reconstruction. Unlike the segment and skin receivers, it does not extend
 * NodesReceiver.
 */
package com.renvozo.library.media.camera.detector.threedface.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceOption;
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceResult;

/**
 * Receives the AI engine's 3D face (2.5D/3D reconstruction).
 */
public interface MT3DFaceNodesReceiver {
    boolean needsFace2DReconstructor();

    void configure3DFaceOption(MT3DFaceOption option, MTCameraDetectorFrameData frameData);

    void onFace3DResult(MT3DFaceResult result);
}
