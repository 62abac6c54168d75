package com.renvozo.library.apkverify.legacy

import com.renvozo.library.apkverify.matcher.CertificateMatcher

/**
 * The older certificate list. No entry of it is in this tree, so it knows no certificate and
 * every signature is refused by it.
 */
class LegacyCertMatcher : CertificateMatcher {
    override fun matchesKnown(certificates: ByteArray): Boolean = false
}
