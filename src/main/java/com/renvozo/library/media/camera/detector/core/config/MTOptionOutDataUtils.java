package com.renvozo.library.media.camera.detector.core.config;

import androidx.collection.SparseArrayCompat;

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption;

/**
 * The per-pass option of the engine: cleared before the detectors fill it, and trimmed afterwards to
 * the modules that asked (optionOutData) so that nothing from an earlier pass stays enabled.
 */
public final class MTOptionOutDataUtils {
    private MTOptionOutDataUtils() {
    }

    public static void resetOption(MTAiEngineEnableOption option) {
        option.enabled.clear();
        option.option = 0;
    }

    public static void applyOutData(SparseArrayCompat<Boolean> optionOutData, MTAiEngineEnableOption option,
                                    MTAiEngineResult lastResult) {
        java.util.Iterator<Integer> it = option.enabled.keySet().iterator();
        while (it.hasNext()) {
            Boolean asked = optionOutData.get(it.next());
            if (asked == null || !asked) {
                it.remove();
            }
        }
    }
}
