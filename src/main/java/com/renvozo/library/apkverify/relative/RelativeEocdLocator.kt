/*
 * Reads the end-of-central-directory record at a position computed from the file size. It returns
 * the record only when the signature and the central-directory size and offset checks pass.
 */
package com.renvozo.library.apkverify.relative

import com.renvozo.library.apkverify.reader.FileReader2
import com.renvozo.library.apkverify.eocd.EocdLocator
import com.renvozo.library.apkverify.eocd.EocdLocator.EocdRecord
import com.renvozo.library.apkverify.descriptor.FdWrapper

class RelativeEocdLocator : EocdLocator {
    override fun locateEocd(fileSize: Long, fd: FdWrapper): EocdRecord? {
        // The offset argument is fileSize minus 22, for example 978 for a 1000-byte file.
        val buf = FileReader2.readFromEnd(fd, fileSize - 22L, 0, 2) ?: return null
        val magic = buf.getLong(0)
        val cdSize = buf.getInt(12)
        val cdOffset = buf.getInt(16)

        val record = EocdRecord(
            magic = magic,
            cdSize = cdSize,
            cdOffset = cdOffset
        )

        // This constant has the same value as 0x06054b50L; a mismatch, or a size or offset below
        // 32, yields null.
        return if (magic != 0x6054b50L) null else if (cdOffset >= 32 && cdSize >= 32) {
            record
        } else null
    }
}
