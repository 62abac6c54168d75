package com.renvozo.library.account.camera.library.basecamera;

import com.renvozo.library.account.camera.library.MTCamera.FlashMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps flash modes to and from the flash mode names of the camera parameters.
 */
public class FlashMapping {
    /**
     * Flash names corresponding with flash modes. Accessible by specifying required flash mode. For
     * example: <code>modeNames.get(FlashMode.AUTO)</code> returns "auto" flash name.
     */
    private static final Map<FlashMode, String> modeNames = new HashMap<>();
    /**
     * Flash modes corresponding with flash names. Accessible by specifying required flash name. For
     * example: <code>modesByName.get("auto")</code> returns flash mode for "auto" flash name.
     */
    private static final Map<String, FlashMode> modesByName = new HashMap<>();

    static {
        // The two maps must stay exact inverses. A new mode needs an entry in both, or parse and
        // format stop round-tripping.
        modeNames.put(FlashMode.ON, "on");
        modeNames.put(FlashMode.OFF, "off");
        modeNames.put(FlashMode.AUTO, "auto");
        modeNames.put(FlashMode.RED_EYE, "red-eye");
        modeNames.put(FlashMode.TORCH, "torch");

        modesByName.put("on", FlashMode.ON);
        modesByName.put("off", FlashMode.OFF);
        modesByName.put("auto", FlashMode.AUTO);
        modesByName.put("red-eye", FlashMode.RED_EYE);
        modesByName.put("torch", FlashMode.TORCH);
    }

    /**
     * Gets {@link FlashMode} enum element based on the corresponding flash name.
     *
     * @param flashName Flash name, key of {@link #modesByName} map.
     * @return Corresponding {@link FlashMode} for the given flash name.
     */
    public static FlashMode parseFlashMode(String flashName) {
        // Unmapped names, and null, return null. readFlashModes relies on this to skip modes it
        // does not know.
        return modesByName.get(flashName);
    }

    /**
     * Get flash name corresponding with the given {@link FlashMode}.
     *
     * @param flashMode {@link FlashMode} for which corresponding flash name is required.
     * @return Corresponding flash name for the given flash mode.
     */
    public static String formatFlashMode(FlashMode flashMode) {
        // Returns null for a mode that has no name in the map.
        return modeNames.get(flashMode);
    }
}
