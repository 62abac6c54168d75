package com.renvozo.library.apkverify.whitelist

import com.renvozo.library.apkverify.bytes.ByteOps
import com.renvozo.library.apkverify.matcher.CertificateMatcher

class KnownCertMatcher : CertificateMatcher {

    /**
     * Check whether [certificates] matches any known whitelist entry.
     *
     * This is a lightweight, non-cryptographic digest used only for identity
     * whitelisting. Do NOT rely on it for cryptographic guarantees.
     *
     * @param certificates Raw certificate bytes to hash.
     * @return `true` when whitelist matching succeeds.
     */
    override fun matchesKnown(certificates: ByteArray): Boolean {
        val seed = 567234993L and 0xFFFFFFFFL
        var h1 = seed
        var h2 = seed
        // process 16-byte blocks when possible
        var i = 0
        val words = certificates.size and 0xFFFFFFF0.toInt()
        while (i < words) {
            val w1 = ByteOps.readLong(certificates, i)
            val w2 = ByteOps.readLong(certificates, i + 8)
            h1 = (h1 xor (java.lang.Long.rotateLeft(w1 * -8663945395140668459L, 31) * 5545529020109919103L))
            h1 = java.lang.Long.rotateLeft(h1, 27) + h2
            h1 = h1 * 5 + 1390208809L
            h2 = (h2 xor (java.lang.Long.rotateLeft(w2 * 5545529020109919103L, 33) * -8663945395140668459L))
            h2 = java.lang.Long.rotateLeft(h2, 31) + h1
            h2 = h2 * 5 + 944331445L
            i += 16
        }
        // process tail bytes; each tail length also applies every step below it
        var k1 = 0L
        val tail = certificates.size and 15
        if (tail >= 15) k1 = k1 xor ((certificates[i + 14].toLong() and 0xffL) shl 48)
        if (tail >= 14) k1 = k1 xor ((certificates[i + 13].toLong() and 0xffL) shl 40)
        if (tail >= 13) k1 = k1 xor ((certificates[i + 12].toLong() and 0xffL) shl 32)
        if (tail >= 12) k1 = k1 xor ((certificates[i + 11].toLong() and 0xffL) shl 24)
        if (tail >= 11) k1 = k1 xor ((certificates[i + 10].toLong() and 0xffL) shl 16)
        if (tail >= 10) k1 = k1 xor ((certificates[i + 9].toLong() and 0xffL) shl 8)
        if (tail >= 9) {
            k1 = k1 xor (certificates[i + 8].toLong() and 0xffL)
            h2 = h2 xor (java.lang.Long.rotateLeft(k1 * 5545529020109919103L, 33) * -8663945395140668459L)
        }
        if (tail >= 8) k1 = certificates[i + 7].toLong() shl 56
        if (tail >= 7) k1 = k1 xor ((certificates[i + 6].toLong() and 0xffL) shl 48)
        if (tail >= 6) k1 = k1 xor ((certificates[i + 5].toLong() and 0xffL) shl 40)
        if (tail >= 5) k1 = k1 xor ((certificates[i + 4].toLong() and 0xffL) shl 32)
        if (tail >= 4) k1 = k1 xor ((certificates[i + 3].toLong() and 0xffL) shl 24)
        if (tail >= 3) k1 = k1 xor ((certificates[i + 2].toLong() and 0xffL) shl 16)
        if (tail >= 2) k1 = k1 xor ((certificates[i + 1].toLong() and 0xffL) shl 8)
        if (tail >= 1) {
            k1 = k1 xor (certificates[i].toLong() and 0xffL)
            h1 = h1 xor (java.lang.Long.rotateLeft(k1 * -8663945395140668459L, 31) * 5545529020109919103L)
        }

        // finalize
        // mix lengths into both accumulators
        val len = certificates.size.toLong()
        h1 = h1 xor len
        h2 = h2 xor len
        h1 += h2
        h2 += h1
        h1 = ByteOps.mix(h1)
        h2 = ByteOps.mix(h2)
        h1 += h2
        h2 += h1
        val actual = h2
        // return true if actual matches any known value
        val known = longArrayOf(
            2552005312821224733L,
            7410987211345342428L,
            -1907017254516811075L,
            5826225212908682292L,
            -6554450354752283179L
        )
        for (k in known) if (k == actual) return true
        return false
    }
}
