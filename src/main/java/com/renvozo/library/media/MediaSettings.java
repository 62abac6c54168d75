package com.renvozo.library.media;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Settings of the media stack that follow the device's region.
 */
public final class MediaSettings {
    /**
     * Regions whose mains run at 60 Hz; elsewhere lights flicker at 50 Hz.
     */
    private static final String[] REGIONS_60HZ = {"US", "CA", "MX", "BR", "TW", "KR", "PH", "SA", "CO", "VE", "PE"};

    private MediaSettings() {
    }

    public static boolean prefers50HzAntibanding() {
        String country = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
        for (String region : REGIONS_60HZ) {
            if (region.equals(country)) {
                return false;
            }
        }
        return !TimeZone.getDefault().getID().startsWith("America/");
    }
}
