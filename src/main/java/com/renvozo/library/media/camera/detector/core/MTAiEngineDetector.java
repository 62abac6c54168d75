package com.renvozo.library.media.camera.detector.core;

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

/**
 * One detection module of the AI engine (face, segment, skin, ...) as its users see it: its option and
 * the last result it received.
 */
public interface MTAiEngineDetector {
    String getDetectorType();

    /** The engine's module type (the option's detectorType). */
    int getEngineType();

    MTAiEngineOption getOption();

    MTAiEngineResult getLastResult();

    void addResultListener(ResultListener listener);

    void removeResultListener(ResultListener listener);

    interface ResultListener {
        void onDetectResult(MTAiEngineDetector detector, MTAiEngineResult result);
    }
}
