/*
 * Reads the end-of-central-directory record through a fixed end-relative read. It returns the
 * record only when the signature and the central-directory size and offset pass basic checks.
 */
package com.renvozo.library.apkverify.fixed

import com.renvozo.library.apkverify.reader.FileReader2
import com.renvozo.library.apkverify.eocd.EocdLocator
import com.renvozo.library.apkverify.eocd.EocdLocator.EocdRecord
import com.renvozo.library.apkverify.descriptor.FdWrapper

class FixedEocdLocator : EocdLocator {
    override fun locateEocd(fileSize: Long, fd: FdWrapper): EocdRecord? {
        val buf = FileReader2.readFromEnd(fd, -22L, 0, 2) ?: return null

        // Masking to the low 32 bits keeps the signature non-negative, so it can equal the
        // positive long constant.
        val magic = buf.getInt(0).toLong() and 0xFFFFFFFFL
        val cdSize = buf.getInt(12)
        val cdOffset = buf.getInt(16)

        val record = EocdRecord(
            magic = magic,
            cdSize = cdSize,
            cdOffset = cdOffset
        )

        // A wrong signature, or a size or offset below 32, yields null.
        return if (magic != 0x06054b50L) null else if (cdOffset >= 32 && cdSize >= 32) {
            record
        } else null
    }
}
