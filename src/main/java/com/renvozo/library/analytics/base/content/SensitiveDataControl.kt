/*
 * Pairs each encoding mode with its key string, returned by getName.
 */
package com.renvozo.library.analytics.base.content

enum class SensitiveDataControl(private val key: String) {
    ORIGINAL("enc_original"),
    MD5("enc_md5");

    fun getName(): String {
        return key
    }
}
