package com.renvozo.library.apkverify.signature

import com.renvozo.library.apkverify.descriptor.FdWrapper

/**
 * Checks an APK's signature; the answer goes to [block] (true: signed by a known certificate).
 */
interface SignatureChecker {
    fun checkSignature(fd: FdWrapper, i: Int, block: (Boolean) -> Unit)
}
