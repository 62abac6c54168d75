/*
 * Builds a fresh list of five detectors, always in the same order: face, segment, skin, shoulder,
 * then image recognition. The first four are InternalAiEngineDetectors. Each takes its module type
 * number from a new option object of that module. Image recognition uses its own detector class.
 */
package com.renvozo.library.media.camera.detector.core.camera.detector;

import com.renvozo.library.media.camera.detector.core.InternalAiEngineDetector;
import com.renvozo.library.media.camera.detector.imagerecognition.MTImageRecognitionDetector;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderOption;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the detectors of the modules the camera uses, one per module, keyed by the module's name.
 */
public class MTCameraDetectorComponentFactoryReflectImpl {
    public static final String FACE = "face";
    public static final String SEGMENT = "segment";
    public static final String SKIN = "skin";
    public static final String SHOULDER = "shoulder";
    /**
     * These names are also the keys the camera component uses for app flags and engine options.
     */
    public static final String IMAGE_RECOGNITION = "[MTHubAi]imageRecognitionDetector";

    public List<InternalAiEngineDetector> getDetectors() {
        List<InternalAiEngineDetector> detectors = new ArrayList<>();
        // Face is the only detector created with the last flag set to true.
        detectors.add(create(FACE, new MTFaceOption(), true));
        detectors.add(create(SEGMENT, new MTSegmentOption(), false));
        detectors.add(create(SKIN, new MTSkinOption(), false));
        detectors.add(create(SHOULDER, new MTShoulderOption(), false));
        detectors.add(new MTImageRecognitionDetector(IMAGE_RECOGNITION, false, false));
        return detectors;
    }

    private static InternalAiEngineDetector create(String type, MTAiEngineOption option, boolean retain) {
        // The option object is used only for its detectorType(). The third argument is false for
        // all four.
        return new InternalAiEngineDetector(type, option.detectorType(), false, retain);
    }
}
