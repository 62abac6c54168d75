/*
 * Node receiver that forwards image-recognition hooks to the listener. shouldDetect defers to the
 * listener, results are passed through, and configureOption applies listener-dependent settings.
 * With no listener, detection is declined and results are dropped.
 */
package com.renvozo.library.media.camera.hub.base;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.imagerecognition.camera.MTImageRecognitionNodesReceiver;
import com.renvozo.library.media.camera.hub.detector.recognition.BaseSceneRecognitionDetector;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 场景识别结果接收节点，转发给监听
 */
public final class SceneRecognitionReceiver extends BaseSceneRecognitionDetector implements MTImageRecognitionNodesReceiver {
    @Override
    public final boolean shouldDetect(@NotNull MTCameraDetectorFrameData frameData) {
        // The listener is read once into a local, so the null check and the call always see the
        // same listener.
        final SceneRecognitionListener listener = this.listener;
        return listener != null && listener.shouldDetect(frameData);
    }

    @Override
    public final void onDetectResult(@Nullable MTImageRecognitionResult detectResult, @NotNull MTCameraDetectorFrameData frameData) {
        final SceneRecognitionListener listener = this.listener;
        if (listener != null) {
            listener.onResult(detectResult, frameData);
        }
    }

    @Override
    public final void configureOption(@NotNull MTImageRecognitionOption option, @NotNull MTCameraDetectorFrameData frameData) {
        if (this.listener != null) {
            // These are the same settings SceneDetectTask applies: 1L is OR-ed into option.option
            // and deviceType is set to 1. Without a listener, the option is left as given.
            option.option |= 1L;
            option.deviceType = 1;
        }
    }
}
