/*
 * Checks whether the signing data inside the open file matches a known certificate digest and
 * reports the result through the callback. After the fstat and FileStatChecker gate, BuildConfig
 * flags choose how the EOCD record is found and how the region at its central-directory offset is
 * located. That region is trimmed to its inner part and scanned as length-prefixed ID-value pairs
 * for the entry whose ID equals MagicProvider(). The entry's value bytes then go to
 * LegacyCertMatcher or KnownCertMatcher. Every early failure calls the callback with false and
 * returns.
 */
package com.renvozo.library.apkverify.checker

import android.system.Os
import com.renvozo.library.apkverify.legacy.LegacyCertMatcher
import com.renvozo.library.apkverify.search.CentralDirSearcher
import com.renvozo.library.apkverify.buffer.BufferUtils
import com.renvozo.library.apkverify.buffer.MagicProvider
import com.renvozo.library.apkverify.reader.FileReader2
import com.renvozo.library.apkverify.fixed.FixedEocdLocator
import com.renvozo.library.apkverify.relative.RelativeEocdLocator
import com.renvozo.library.apkverify.whitelist.KnownCertMatcher
import com.renvozo.library.apkverify.descriptor.FdWrapper
import com.renvozo.library.apkverify.centraldir.CentralDirFinder
import com.renvozo.library.apkverify.config.BuildConfig
import com.renvozo.library.apkverify.stat.FileStatChecker
import com.renvozo.library.apkverify.signature.SignatureChecker
import java.nio.ByteBuffer

class SigningBlockChecker : SignatureChecker {
    override fun checkSignature(
        fd: FdWrapper,
        i: Int,
        block: (Boolean) -> Unit
    ) {
        val stat = try {
            Os.fstat(fd.fd)
        } catch (e: Exception) {
            null
        }
        if (stat == null) {
            block(false)
            return
        }

        val size = stat.st_size
        val isFresh = FileStatChecker.check(stat, i)
        if (!isFresh) {
            block(false)
            return
        }

        // RELATIVE_EOCD chooses between reading the record at a position derived from the file
        // size and the fixed end-relative read.
        val eocd = if (BuildConfig.RELATIVE_EOCD) {
            RelativeEocdLocator().locateEocd(size, fd)
        } else {
            FixedEocdLocator().locateEocd(size, fd)
        }

        if (eocd == null) {
            block(false)
            return
        }

        // CentralDirSearcher is used only when the fixed locator ran and LEGACY_MODE is set; every
        // other flag combination uses CentralDirFinder.
        val cdParse = if (!BuildConfig.RELATIVE_EOCD && BuildConfig.LEGACY_MODE) {
            CentralDirSearcher().locate(fd, eocd.cdOffset.toLong())
        } else {
            CentralDirFinder().locate(fd, eocd.cdOffset.toLong())
        }

        if (cdParse == null) {
            block(false)
            return
        }

        val buffer = FileReader2.readAt(fd, cdParse.offset, cdParse.size) ?: run {
            block(false)
            return
        }

        // keep only the region between the leading 8 bytes and the trailing 24 bytes
        var block16k = run {
            // For a 100-byte buffer the window runs from position 8 to limit 76. A buffer under 32
            // bytes gives eocdPos below 8 and fails.
            val eocdPos = buffer.capacity() - 24
            if (eocdPos < 8 || eocdPos > buffer.capacity()) return@run null
            buffer.position(0)
            buffer.limit(eocdPos)
            buffer.position(8)
            buffer
        }

        if (block16k == null) {
            block(false)
            return
        }

        var signatureBuf: ByteBuffer? = null

        // Each pair is an 8-byte length followed by a 4-byte ID and length minus 4 value bytes.
        // For example, length 12 means an ID plus 8 value bytes, and nextPos lands 12 bytes past
        // the length field.
        while (block16k.hasRemaining() && block16k.remaining() >= 8) {
            val blobSize = block16k.long
            // Lengths below 4 cannot hold the ID, and lengths above Int.MAX_VALUE cannot be
            // converted, so the scan stops here.
            if (blobSize < 4 || blobSize > 0x7fffffff) {
                break
            }

            val blobSizeInt = blobSize.toInt()
            val nextPos = block16k.position() + blobSizeInt

            // A pair claiming more bytes than remain ends the scan, which keeps nextPos inside the
            // window.
            if (blobSizeInt > block16k.remaining()) {
                break
            }

            val sigId = block16k.int
            val sigLen = blobSizeInt - 4

            if (sigId == MagicProvider()) {
                if (sigLen < 0) break

                val limit = block16k.limit()
                val pos = block16k.position()
                val candidatePos = pos + sigLen
                if (candidatePos < pos || candidatePos > limit) {
                    break
                }

                // Narrowing the limit makes slice() cover only the value bytes; the finally block
                // restores the old limit even if slicing throws.
                block16k.limit(candidatePos)
                try {
                    // A slice starts in big-endian order whatever its parent uses, so the parent's
                    // order is copied to keep multi-byte reads consistent.
                    signatureBuf = block16k.slice().apply {
                        order(block16k.order())
                    }
                    block16k.position(candidatePos)
                } finally {
                    block16k.limit(limit)
                }
                // Only the first pair with the matching ID is used.
                break
            }

            block16k.position(nextPos)
        }

        // No matching pair, or a failed conversion to bytes, reports false.
        val sigBytes = signatureBuf?.let { BufferUtils.toByteArray(it) } ?: run {
            block(false)
            return
        }

        // LEGACY_MODE also selects the digest matcher, whatever RELATIVE_EOCD is set to.
        val engine: com.renvozo.library.apkverify.matcher.CertificateMatcher = if (BuildConfig.LEGACY_MODE) {
            LegacyCertMatcher()
        } else {
            KnownCertMatcher()
        }

        val hit = engine.matchesKnown(sigBytes)
        block(hit)
    }
}
