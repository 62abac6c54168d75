/*
 * Translates focus modes in both directions between the library's MTCamera.FocusMode enum and the
 * focus-mode strings of android.hardware.Camera.Parameters. Two static maps are filled once in the
 * static initializer; parseFocusMode reads a string reported by the camera into an enum value, and
 * formatFocusMode gives the string to set for an enum value.
 */
package com.renvozo.library.account.camera.library.basecamera;

import android.hardware.Camera;

import com.renvozo.library.account.camera.library.MTCamera;

import java.util.HashMap;
import java.util.Map;

public class FocusMapping {

    private static final Map<MTCamera.FocusMode, String> modeToName;

    private static final Map<String, MTCamera.FocusMode> nameToMode;

    static {
        // The two maps mirror each other pair for pair, so a mode added to one must also be added
        // to the other, or the conversion works in one direction only.
        modeToName = new HashMap<>();
        nameToMode = new HashMap<>();

        modeToName.put(MTCamera.FocusMode.AUTO, Camera.Parameters.FOCUS_MODE_AUTO);
        modeToName.put(MTCamera.FocusMode.EDOF, Camera.Parameters.FOCUS_MODE_EDOF);
        modeToName.put(MTCamera.FocusMode.FIXED, Camera.Parameters.FOCUS_MODE_FIXED);
        modeToName.put(MTCamera.FocusMode.INFINITY, Camera.Parameters.FOCUS_MODE_INFINITY);
        modeToName.put(MTCamera.FocusMode.MACRO, Camera.Parameters.FOCUS_MODE_MACRO);
        modeToName.put(MTCamera.FocusMode.CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        modeToName.put(MTCamera.FocusMode.CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        nameToMode.put(Camera.Parameters.FOCUS_MODE_AUTO, MTCamera.FocusMode.AUTO);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_EDOF, MTCamera.FocusMode.EDOF);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_FIXED, MTCamera.FocusMode.FIXED);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_INFINITY, MTCamera.FocusMode.INFINITY);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_MACRO, MTCamera.FocusMode.MACRO);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, MTCamera.FocusMode.CONTINUOUS_PICTURE);
        nameToMode.put(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, MTCamera.FocusMode.CONTINUOUS_VIDEO);
    }

    public static MTCamera.FocusMode parseFocusMode(String modeName) {
        // Returns null for any string outside the seven mapped ones, such as a device-specific
        // mode, and for a null argument.
        return nameToMode.get(modeName);
    }

    public static String formatFocusMode(MTCamera.FocusMode mode) {
        // Returns null for any enum value with no entry above.
        return modeToName.get(mode);
    }
}
