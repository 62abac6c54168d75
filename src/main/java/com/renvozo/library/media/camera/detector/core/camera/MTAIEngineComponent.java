package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.library.media.camera.detector.core.camera.detector.cachData.MTCacheDataUpdateManager;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A part of the camera that asks the AI engine to detect (named in the engine's logs and traces).
 * A pipeline stage (the image hub's detector node) drives it a pass at a time: options from the
 * receivers, the engine run on a frame, the result handed back to the receivers.
 */
public interface MTAIEngineComponent extends Nodes {
    String getComponentName();

    /** Detection may run again (the stage started). */
    void onResumeDetect();

    /** The frame data the receivers see while they set their options. */
    MTCameraDetectorFrameData getDetectorFrameData();

    /**
     * Sets each detector's option from what the receivers ask for, less what the cached result
     * already holds (when a cache manager and a cache are given); returns whether any detector has
     * something left to detect.
     */
    boolean configureOptions(List<? extends NodesReceiver> receivers, MTCacheDataUpdateManager cacheManager,
                             MTCameraDetectorResult cache, MTCameraDetectorFrameData frameData,
                             long frameTime, boolean isCapture);

    /** The engine frame that the stage fills with the image to detect. */
    MTAiEngineFrame getEngineFrame();

    /** The result the detectors may build on in the next pass (null for none). */
    void setCachedResult(MTCameraDetectorResult cache);

    /** Runs the engine on the frame with the options set last. */
    DetectResult detect(MTAiEngineFrame frame, boolean syncLock);

    /** Hands each receiver its part of the result. */
    void dispatchResult(List<? extends NodesReceiver> receivers, MTCameraDetectorResult result, boolean isCapture);

    /** Frees the engine's detection modules (and its GPU environment when asked). */
    void releaseEngine(boolean needUnregisterGpu);

    /** Frees the engine with its GPU environment. */
    void release();

    /** What a pass detected and the option each detector type ran with. */
    final class DetectResult {
        private final MTAiEngineResult result;
        private final Map<Integer, Object> detectorTypeOptions;

        public DetectResult(MTAiEngineResult result, Map<Integer, Object> detectorTypeOptions) {
            this.result = result;
            this.detectorTypeOptions = new HashMap<>(detectorTypeOptions);
        }

        public MTAiEngineResult getResult() {
            return result;
        }

        public Map<Integer, Object> getDetectorTypeOptions() {
            return detectorTypeOptions;
        }
    }
}
