/*
 * Answers whether a focus mode may be used on the running device by checking Build.MODEL against a
 * block list chosen per mode. Each of the two checks has its own set of eight lists, one for each
 * mode its switch handles. Every list is empty, so both methods return true for every mode, and a
 * mode outside the switch also returns true. Adding a model name to a list makes the matching
 * method return false for that mode on that device.
 */
package com.renvozo.library.account.camera.library.adapter;

import android.os.Build;

import com.renvozo.library.account.camera.library.MTCamera;

public class FocusAdapter {
    /**
     * Lists prefixed legacy feed isFocusModeAvailable, and the unprefixed ones feed
     * isFocusModeSupported.
     */
    private static final String[] legacyAutoBlockedModels = new String[0];
    private static final String[] autoBlockedModels = new String[0];
    private static final String[] legacyContinuousPictureBlockedModels = new String[0];
    private static final String[] continuousPictureBlockedModels = new String[0];
    private static final String[] legacyContinuousVideoBlockedModels = new String[0];
    private static final String[] continuousVideoBlockedModels = new String[0];
    private static final String[] legacyInfinityBlockedModels = new String[0];
    private static final String[] infinityBlockedModels = new String[0];
    private static final String[] legacyFixedBlockedModels = new String[0];
    private static final String[] fixedBlockedModels = new String[0];
    private static final String[] legacyEdofBlockedModels = new String[0];
    private static final String[] edofBlockedModels = new String[0];
    private static final String[] legacyOffBlockedModels = new String[0];
    private static final String[] offBlockedModels = new String[0];
    private static final String[] legacyMacroBlockedModels = new String[0];
    private static final String[] macroBlockedModels = new String[0];

    /**
     * Returns false only when the mode's list holds a name equal to Build.MODEL, ignoring case.
     */
    public static boolean isFocusModeAvailable(MTCamera.FocusMode focusMode) {
        String[] blockedModels;
        // A switch on an enum throws NullPointerException for a null value, so callers must pass a
        // real mode.
        switch (focusMode) {
            case AUTO:
                blockedModels = legacyAutoBlockedModels;
                break;
            case CONTINUOUS_PICTURE:
                blockedModels = legacyContinuousPictureBlockedModels;
                break;
            case CONTINUOUS_VIDEO:
                blockedModels = legacyContinuousVideoBlockedModels;
                break;
            case FIXED:
                blockedModels = legacyFixedBlockedModels;
                break;
            case EDOF:
                blockedModels = legacyEdofBlockedModels;
                break;
            case INFINITY:
                blockedModels = legacyInfinityBlockedModels;
                break;
            case OFF:
                blockedModels = legacyOffBlockedModels;
                break;
            case MACRO:
                blockedModels = legacyMacroBlockedModels;
                break;
            default:
                return true;
        }
        // Linear scan that returns false at the first match; the entry is the receiver, so a null
        // Build.MODEL does not throw.
        for (String model : blockedModels) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same logic as isFocusModeAvailable but reads the unprefixed lists, so the two answers differ
     * only if those lists differ.
     */
    public static boolean isFocusModeSupported(MTCamera.FocusMode focusMode) {
        String[] blockedModels;
        switch (focusMode) {
            case AUTO:
                blockedModels = autoBlockedModels;
                break;
            case CONTINUOUS_PICTURE:
                blockedModels = continuousPictureBlockedModels;
                break;
            case CONTINUOUS_VIDEO:
                blockedModels = continuousVideoBlockedModels;
                break;
            case FIXED:
                blockedModels = fixedBlockedModels;
                break;
            case EDOF:
                blockedModels = edofBlockedModels;
                break;
            case INFINITY:
                blockedModels = infinityBlockedModels;
                break;
            case OFF:
                blockedModels = offBlockedModels;
                break;
            case MACRO:
                blockedModels = macroBlockedModels;
                break;
            default:
                return true;
        }
        // The same match rule as the other check: ignore case, first hit returns false.
        for (String model : blockedModels) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }
}
