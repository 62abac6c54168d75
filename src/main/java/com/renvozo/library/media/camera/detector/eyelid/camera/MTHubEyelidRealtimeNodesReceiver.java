/*
 * Callbacks for realtime eyelid detection: an on/off query, a hook that sets the eyelid option
 * using the current frame's data, and delivery of each result.
 */
package com.renvozo.library.media.camera.detector.eyelid.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeOption;
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeResult;

/**
 * Receives the AI engine's realtime eyelid detection.
 */
public interface MTHubEyelidRealtimeNodesReceiver {
    boolean isEyelidRealtimeEnabled();

    /**
     * Gets the frame data along with the option, so the settings can depend on the frame.
     */
    void configureEyelidRealtimeOption(MTEyelidRealtimeOption option, MTCameraDetectorFrameData frameData);

    void onEyelidRealtimeDetected(MTEyelidRealtimeResult result);
}
