package com.renvozo.library.apkverify.eocd

import com.renvozo.library.apkverify.descriptor.FdWrapper

/**
 * Finds the ZIP end-of-central-directory record of an APK.
 */
interface EocdLocator {
    fun locateEocd(fileSize: Long, fd: FdWrapper): EocdRecord?

    data class EocdRecord(val magic: Long, val cdSize: Int, val cdOffset: Int)
}
