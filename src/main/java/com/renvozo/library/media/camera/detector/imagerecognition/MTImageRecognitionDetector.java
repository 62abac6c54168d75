package com.renvozo.library.media.camera.detector.imagerecognition;

import com.renvozo.library.media.camera.detector.core.InternalAiEngineDetector;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;

/**
 * The engine's image (scene) recognition module: its option is created on first request and kept, so
 * the caller changes it and hands it back.
 */
public class MTImageRecognitionDetector extends InternalAiEngineDetector {
    public MTImageRecognitionDetector(String detectorType, boolean gpuDetector, boolean retainModule) {
        super(detectorType, new MTImageRecognitionOption().detectorType(), gpuDetector, retainModule);
    }

    public MTImageRecognitionOption getDetectOption() {
        if (getOption() == null) {
            updateOption(new MTImageRecognitionOption());
        }
        return (MTImageRecognitionOption) getOption();
    }

    public void setDetectOption(MTImageRecognitionOption option) {
        updateOption(option);
    }
}
