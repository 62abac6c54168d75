package com.renvozo.library.apkverify.centraldir

import com.renvozo.library.apkverify.descriptor.FdWrapper
import com.renvozo.library.apkverify.reader.FileReader2

/**
 * Finds the APK Signing Block, which ends right before the central directory:
 * its last 24 bytes are its size (uint64) and the magic "APK Sig Block 42".
 */
open class CentralDirFinder {

    /** Where the block is (from its leading size field) and how long; null when there is none. */
    open fun locate(fd: FdWrapper, cdOffset: Long): ParseResult? {
        if (cdOffset < 32) return null
        val footer = FileReader2.readAt(fd, cdOffset - 24, 24) ?: return null
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) return null
        val blockSize = footer.getLong(0)
        if (blockSize < 24 || blockSize > Int.MAX_VALUE - 8) return null
        val offset = cdOffset - blockSize - 8
        if (offset < 0) return null
        val header = FileReader2.readAt(fd, offset, 8) ?: return null
        if (header.getLong(0) != blockSize) return null
        return ParseResult(offset, (blockSize + 8).toInt())
    }

    data class ParseResult(val offset: Long, val size: Int)

    companion object {
        /** "APK Sig Block 42" as two little-endian longs. */
        const val MAGIC_LO = 0x20676953204b5041L
        const val MAGIC_HI = 0x3234206b636f6c42L
    }
}
