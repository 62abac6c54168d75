/*
 * Holds one longitude/latitude pair and converts it to and from the text "longitude,latitude".
 */
package com.renvozo.library.analytics.base.entry;

import androidx.annotation.Nullable;

/**
 * A location: longitude and latitude.
 */
public class LocationEntity {
    public final double longitude;
    public final double latitude;

    public LocationEntity(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /** From "longitude,latitude"; null when the text is not that or out of range. */
    @Nullable
    public static LocationEntity parse(@Nullable String text) {
        if (text == null) {
            return null;
        }
        // Exactly one comma is needed: "116.4,39.9" gives two parts, while "1,2,3" gives three and
        // "1," gives one (split drops the trailing empty part), and both return null.
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lon = Double.parseDouble(parts[0].trim());
            double lat = Double.parseDouble(parts[1].trim());
            // The bounds are inclusive: 180 and -90 pass, 180.5 gives null.
            if (Math.abs(lon) > 180 || Math.abs(lat) > 90) {
                return null;
            }
            return new LocationEntity(lon, lat);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // The same format parse reads.
        return longitude + "," + latitude;
    }
}
