/*
 * Reports whether Build.BRAND matches, ignoring case, an entry in a fixed brand list, and caches
 * the answer in a static field so the comparison runs only on the first call.
 */
package com.renvozo.library.media;

import android.os.Build;

public class DeviceBrandChecker {
    private static final String[] honorBrands = new String[]{"HONOR"};


    private static Boolean cachedResult;

    public static boolean isHonor() {
        if (cachedResult != null) {
            return cachedResult;
        }
        String brand = Build.BRAND;

        for (int i = 0; i < honorBrands.length; i++) {
            if (honorBrands[i].equalsIgnoreCase(brand)) {
                cachedResult = true;
                return true;
            }
        }
        cachedResult = false;
        return false;
    }
}
