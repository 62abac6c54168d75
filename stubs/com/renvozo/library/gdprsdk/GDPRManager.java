// Stand-in for the maker's GDPR SDK (not in the tree, served by no registry): tells whether the user is
// in a region whose data protection rules apply, from the SIM's, the network's or else the locale's country.
package com.renvozo.library.gdprsdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class GDPRManager {
    /**
     * The EU and EEA countries and the UK and Switzerland.
     */
    private static final Set<String> PROTECTED = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    public static boolean isDataProtected(Context context) {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country != null && PROTECTED.contains(country.toUpperCase(Locale.US));
    }
}
