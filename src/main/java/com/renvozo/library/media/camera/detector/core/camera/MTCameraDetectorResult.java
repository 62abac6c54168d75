package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;

import java.util.HashMap;

/**
 * An AI engine result kept with the options it was detected with (option flags by detector type),
 * so that a later pass can reuse the parts it already holds.
 */
public class MTCameraDetectorResult {
    public MTAiEngineResult aiEngineResult;
    /** The option flags (Long) each detector type ran with. */
    public final HashMap<Integer, Object> detectorTypeOptions = new HashMap<>();
}
