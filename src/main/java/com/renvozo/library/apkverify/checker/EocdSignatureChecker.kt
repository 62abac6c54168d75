/*
 * Decides whether the open file's signature data matches a known certificate digest and reports
 * the answer through the callback, which each return path calls once. It stats the descriptor and
 * checks it with FileStatChecker. It then reads the ZIP end-of-central-directory record and hands
 * its central-directory offset to CentralDirFinder. Finally it reads the region that comes back
 * and passes those bytes to KnownCertMatcher.
 */
package com.renvozo.library.apkverify.checker

import android.system.Os
import com.renvozo.library.apkverify.buffer.BufferUtils
import com.renvozo.library.apkverify.reader.FileReader2
import com.renvozo.library.apkverify.eocd.EocdLocator.EocdRecord
import com.renvozo.library.apkverify.whitelist.KnownCertMatcher
import com.renvozo.library.apkverify.descriptor.FdWrapper
import com.renvozo.library.apkverify.centraldir.CentralDirFinder
import com.renvozo.library.apkverify.stat.FileStatChecker
import com.renvozo.library.apkverify.signature.SignatureChecker

class EocdSignatureChecker : SignatureChecker {
    override fun checkSignature(fd: FdWrapper, i: Int, block: (Boolean) -> Unit) {
        // A failing fstat becomes null, so the check reports false instead of throwing.
        val stat = try {
            Os.fstat(fd.fd)
        } catch (e: Exception) {
            null
        }
        if (stat == null) {
            block(false)
            return
        }

        if (!FileStatChecker.check(stat, i)) {
            block(false)
            return
        }

        // The EOCD record is kept only when its signature matches and the central-directory size
        // (byte 12) and offset (byte 16) are each at least 32; otherwise eocd is null.
        val eocd = FileReader2.readFromEnd(fd, -22L, 0, 2)?.let { buf ->
            val sig = buf.getLong(0)
            EocdRecord(
                magic = sig,
                cdSize = buf.getInt(12),
                cdOffset = buf.getInt(16)
            ).takeIf { sig == 0x06054b50L && it.cdOffset >= 32 && it.cdSize >= 32 }
        }

        // Any null along this chain collapses to false: no record, no located region, a failed
        // read or a failed conversion. Only a successful digest match yields true.
        val isValid = eocd?.let { record ->
            CentralDirFinder().locate(fd, record.cdOffset.toLong())?.let { parseResult ->
                FileReader2.readAt(fd, parseResult.offset, parseResult.size)?.let { buffer ->
                    val bytes = BufferUtils.toByteArray(buffer)
                    bytes?.let { payload ->
                        KnownCertMatcher().matchesKnown(payload)
                    } ?: false
                } ?: false
            } ?: false
        } ?: false

        block(isValid)
    }
}
