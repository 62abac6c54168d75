package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.library.media.camera.detector.core.camera.nodes.MTRenderDetectorFrameData;

/**
 * The renderer that the AI engine's camera component tells about the frame its results belong to.
 */
public interface MTAIEngineRenderComponentProxy {
    void updatePrimaryDetectFrameInfo(MTRenderDetectorFrameData frameData);
}
