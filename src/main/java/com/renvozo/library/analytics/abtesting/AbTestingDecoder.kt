package com.renvozo.library.analytics.abtesting

import com.renvozo.library.abtesting.util.AbFileUtil
import com.renvozo.library.analytics.base.crypto.cipher.AesCipher
import com.renvozo.library.analytics.sdk.utils.TeemoLog

/**
 * Reads the codes answer: AES/CBC with the app's A/B key and the request's IV, UTF-8 JSON inside.
 * An answer that does not decrypt gives "".
 */
class AbTestingDecoder(private val body: ByteArray?, private val aesIv: ByteArray?) {

    fun decode(): String {
        if (body == null || body.isEmpty() || aesIv == null || aesIv.isEmpty()) {
            return ""
        }
        val key = AbFileUtil.hexToBytes(AbTestingRequester.currentAesKey) ?: return ""
        val plain = AesCipher.decrypt(key, body, aesIv)
        if (plain == null) {
            TeemoLog.error("AbTestingDecoder", "answer does not decrypt")
            return ""
        }
        return String(plain, Charsets.UTF_8)
    }
}
