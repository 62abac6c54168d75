package com.renvozo.library.apkverify.matcher

/**
 * Whether signing data belongs to one of the known certificates.
 */
interface CertificateMatcher {
    fun matchesKnown(certificates: ByteArray): Boolean
}
