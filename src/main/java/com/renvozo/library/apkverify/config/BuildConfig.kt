package com.renvozo.library.apkverify.config

/**
 * How this build checks: the EOCD is read where the file's size puts it, and the signing
 * block's signature is matched with the known certificates.
 */
object BuildConfig {
    const val RELATIVE_EOCD = true
    const val LEGACY_MODE = false
}
