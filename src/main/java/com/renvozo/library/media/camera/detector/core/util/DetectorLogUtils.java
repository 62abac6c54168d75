/*
 * Turns an engine option or an engine result into short log text. printResult builds that text
 * only while the logger is enabled, so the string work is skipped otherwise.
 */
package com.renvozo.library.media.camera.detector.core.util;

import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption;

import java.util.Map;

/**
 * Text forms of the engine's options and results for the logs.
 */
public final class DetectorLogUtils {
    private static final String TAG = "DetectorLogUtils";

    private DetectorLogUtils() {
    }

    public static String getOptionLog(MTAiEngineEnableOption option) {
        if (option == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        // One line per entry of the enabled map, with the flag bits in hex. For example, key 1
        // with value 5 gives "module 1: 0x5". An empty map gives an empty string.
        for (Map.Entry<Integer, Long> e : option.enabled.entrySet()) {
            sb.append("module ").append(e.getKey()).append(": 0x").append(Long.toHexString(e.getValue())).append('\n');
        }
        return sb.toString();
    }

    public static String getResultLog(MTAiEngineResult result) {
        if (result == null) {
            return "null";
        }
        // The face count falls back to 0 when either the face result or its faces array is null.
        return "result " + result.width + "x" + result.height + " orientation " + result.orientation
                + " faces " + (result.faceResult == null || result.faceResult.faces == null ? 0 : result.faceResult.faces.length);
    }

    public static void printResult(MTAiEngineResult result) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, getResultLog(result));
        }
    }
}
