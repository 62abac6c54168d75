/*
 * Callbacks for the deep-learning 3D module: a flag for whether its data is wanted, a hook to fill
 * that module's option for a frame, and the result delivery.
 */
package com.renvozo.library.media.camera.detector.dl3d.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DOption;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DResult;

/**
 * Receives the AI engine's deep-learning 3D face reconstruction.
 */
public interface MTDL3DNodesReceiver {
    boolean needsDL3DData();

    void configureDL3DOption(MTDL3DOption option, MTCameraDetectorFrameData frameData);

    void onDL3DResult(MTDL3DResult result);
}
