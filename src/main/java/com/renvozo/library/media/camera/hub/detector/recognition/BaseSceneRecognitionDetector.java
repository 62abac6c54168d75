package com.renvozo.library.media.camera.hub.detector.recognition;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;

/**
 * The hub's scene recognition: the app's listener says which frames to recognize and gets each
 * frame's recognition result.
 */
public abstract class BaseSceneRecognitionDetector extends BaseNodesObject implements BaseController {

    public interface SceneRecognitionListener {
        /** Whether this frame is to be recognized. */
        boolean shouldDetect(MTCameraDetectorFrameData frameData);

        /** The recognition of a frame (null when the engine gave none). */
        void onResult(MTImageRecognitionResult result, MTCameraDetectorFrameData frameData);
    }

    public volatile SceneRecognitionListener listener;
    protected volatile boolean asyncDetectEnabled = true;

    public void setSceneRecognitionListener(SceneRecognitionListener listener) {
        this.listener = listener;
    }

    public void setAsyncDetectEnabled(boolean asyncDetectEnabled) {
        this.asyncDetectEnabled = asyncDetectEnabled;
    }
}
