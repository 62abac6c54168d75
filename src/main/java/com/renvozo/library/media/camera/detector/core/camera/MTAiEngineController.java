package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;

/**
 * What the app may do with the camera's AI engine: switch detections on (option flags by detector)
 * and read the last result.
 */
public interface MTAiEngineController extends BaseController {
    MTAiEngineManager getAiEngine();

    void setDetectOption(String detectorType, long option);

    MTAiEngineResult getLastResult();
}
