/*
 * Builds once, when the class loads, a read-only map from each engine result part's canonical
 * class name to a detector type number from 1 to 9. Code that holds a result part can then look up
 * which module produced it by its class alone. There are nine entries, one per imported result
 * class.
 */
package com.renvozo.library.media.camera.detector.core.config;

import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult;
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DResult;
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Which detector type made each part of an AI engine result: the part's class name to the module's
 * detector type (the option's detectorType()).
 */
public final class MTDetectorResultModuleMapping {
    /**
     * Keyed by getCanonicalName(), so lookups must use that form and not getName(). For a nested
     * class the two differ. An unlisted class name gets null from get.
     */
    public static final Map<String, Integer> detectorTypeMap;

    static {
        Map<String, Integer> map = new HashMap<>();
        // These numbers must match the detectorType() that each module's option reports. Types 1
        // and 2 are also the ones that needCombine accepts.
        map.put(MTFaceResult.class.getCanonicalName(), 1);
        map.put(MTSegmentResult.class.getCanonicalName(), 2);
        map.put(MTSkinResult.class.getCanonicalName(), 3);
        map.put(MTShoulderResult.class.getCanonicalName(), 4);
        map.put(MTCgStyleResult.class.getCanonicalName(), 5);
        map.put(MTDL3DResult.class.getCanonicalName(), 6);
        map.put(MT3DFaceResult.class.getCanonicalName(), 7);
        map.put(MTEyelidRealtimeResult.class.getCanonicalName(), 8);
        map.put(MTImageRecognitionResult.class.getCanonicalName(), 9);
        // Wrapped as unmodifiable, so callers can read entries but cannot put or remove any.
        detectorTypeMap = Collections.unmodifiableMap(map);
    }

    /**
     * Only static members; no instance is ever made.
     */
    private MTDetectorResultModuleMapping() {
    }
}
