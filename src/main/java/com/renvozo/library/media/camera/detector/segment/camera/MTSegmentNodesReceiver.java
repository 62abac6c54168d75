/*
 * Segmentation callbacks: whether masks are wanted, a hook that fills the segment option for a
 * frame, and delivery of the segment result.
 */
package com.renvozo.library.media.camera.detector.segment.camera;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;

/**
 * Receives the AI engine's segmentation (body, hair, skin, sky, cloth masks).
 */
public interface MTSegmentNodesReceiver extends NodesReceiver {
    boolean isSegmentEnabled();

    void configureSegmentOption(MTSegmentOption option, MTCameraDetectorFrameData frameData);

    void onSegmentDetected(MTSegmentResult result);
}
