/*
 * Turns the app's pre-assignment bundles into AbTestingCode entries. It stamps the creation time
 * and a zero timeout.
 */
package com.renvozo.library.abtesting;

import com.renvozo.library.analytics.sdk.content.TeemoContext;

/**
 * The app's pre-assigned codes as cache entries.
 */
class AbTestingConfig {
    final AbTestingCode[] codes;
    final long lastAccessTime;
    final long timeout;

    AbTestingConfig(TeemoContext teemoContext, PreAssignmentBundle[] bundles) {
        // Null bundles give an empty codes array rather than null.
        int n = bundles == null ? 0 : bundles.length;
        codes = new AbTestingCode[n];
        for (int i = 0; i < n; i++) {
            // Each code gets an ins flag of 0 and is not entered, the same as a code built from a
            // bundle.
            codes[i] = new AbTestingCode(bundles[i].code, 0, bundles[i].value, bundles[i].type);
        }
        lastAccessTime = System.currentTimeMillis();
        timeout = 0;
    }
}
