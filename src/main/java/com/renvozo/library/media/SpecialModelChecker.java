/*
 * Reports whether Build.MODEL matches, ignoring case, one of a fixed list of device models,
 * caching the answer in a volatile static so the list is scanned once.
 */
package com.renvozo.library.media;

import android.os.Build;

public class SpecialModelChecker {

    private static final String[] blockedModels = new String[]{"vivo X9", "vivo Y79A",
            "vivo X9L", "vivo Y66I A", "vivo X9I", "KOZ-AL00", "JLH-AN00",
            "KOZ-AL40", "ANG-AN00", "ARS-AL00"};

    private volatile static Boolean cachedBlocked = null;

    public static boolean isBlockedModel() {
        if (cachedBlocked == null) {
            synchronized (SpecialModelChecker.class) {
                // The second check inside the lock keeps a thread that waited on the lock from
                // scanning again after another thread filled the cache.
                if (cachedBlocked == null) {
                    String model = Build.MODEL;
                    for (int i = 0; i < blockedModels.length; i++) {
                        if (blockedModels[i].equalsIgnoreCase(model)) {
                            cachedBlocked = true;
                            return true;
                        }
                    }
                    cachedBlocked = false;
                }
            }
        }
        return cachedBlocked;
    }
}
