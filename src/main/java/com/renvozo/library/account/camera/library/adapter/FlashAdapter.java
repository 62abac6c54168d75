/*
 * Decides from the running device's build properties whether a flash mode may be used. Both checks
 * follow one pattern: pick the block list for the mode, then report false when Build.MODEL matches
 * an entry, ignoring case. While its static switch is set, isFlashModeAvailable skips its lists
 * and answers from the board and manufacturer strings alone. isFlashModeSupported always uses its
 * own lists, which are all empty, so it returns true for every mode.
 */
package com.renvozo.library.account.camera.library.adapter;

import android.os.Build;

import com.renvozo.library.account.camera.library.MTCamera;

public class FlashAdapter {
    /**
     * Used for AUTO in isFlashModeAvailable. The ON, OFF, RED_EYE and TORCH lists below hold the
     * same 23 names, so when the switch is off a listed model loses all five modes at once.
     */
    private static final String[] legacyBlockedModelsForMode = {"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    /**
     * Block lists for isFlashModeSupported, one per mode; all are empty, so no model is refused
     * there.
     */
    private static final String[] autoBlockedModels = new String[0];
    private static final String[] onBlockedModels = new String[0];
    private static final String[] offBlockedModels = new String[0];
    private static final String[] redEyeBlockedModels = new String[0];
    private static final String[] torchBlockedModels = new String[0];
    private static final String[] legacyBlockedModelsOn = {"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    private static final String[] legacyBlockedModelsOff = {"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    private static final String[] legacyBlockedModelsRedEye = {"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    private static final String[] legacyBlockedModelsTorch = {"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    // When set, flash is only allowed on devices whose board or manufacturer is "Meitu".
    private static boolean useDeviceBoardCheck = true;

    public static boolean isFlashModeAvailable(MTCamera.FlashMode flashMode) {
        // While the switch is set, the mode argument plays no part and every mode gets the same
        // answer.
        if (useDeviceBoardCheck) {
            // Calling equalsIgnoreCase on the literal tolerates a null Build field and any letter
            // case.
            return "Meitu".equalsIgnoreCase(Build.BOARD) || "Meitu".equalsIgnoreCase(Build.MANUFACTURER);
        }
        String[] blockedModels;
        switch (flashMode) {
            case AUTO:
                blockedModels = legacyBlockedModelsForMode;
                break;
            case ON:
                blockedModels = legacyBlockedModelsOn;
                break;
            case OFF:
                blockedModels = legacyBlockedModelsOff;
                break;
            case RED_EYE:
                blockedModels = legacyBlockedModelsRedEye;
                break;
            case TORCH:
                blockedModels = legacyBlockedModelsTorch;
                break;
            // A mode not handled by the switch counts as available.
            default:
                return true;
        }
        for (String model : blockedModels) {
            // The list entry is the receiver, so a null Build.MODEL simply fails to match instead
            // of throwing.
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFlashModeSupported(MTCamera.FlashMode flashMode) {
        String[] blockedModels;
        switch (flashMode) {
            case AUTO:
                blockedModels = autoBlockedModels;
                break;
            case ON:
                blockedModels = onBlockedModels;
                break;
            case OFF:
                blockedModels = offBlockedModels;
                break;
            case RED_EYE:
                blockedModels = redEyeBlockedModels;
                break;
            case TORCH:
                blockedModels = torchBlockedModels;
                break;
            default:
                // A mode not handled by the switch counts as supported.
                return true;
        }
        for (String model : blockedModels) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }
}
