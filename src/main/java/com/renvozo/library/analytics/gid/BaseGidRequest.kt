package com.renvozo.library.analytics.gid

import com.renvozo.library.analytics.base.content.TeemoConfig
import org.json.JSONObject

/**
 * A request to the gid server: UTF-8 JSON out; the answer is JSON whose "state" is the result
 * code.
 */
abstract class BaseGidRequest<T>(protected val teemoConfig: TeemoConfig) {

    abstract fun buildRequestJson(): String?

    /** The result for the answer's JSON and its state code. */
    abstract fun parseToken(decryptedJson: String?, code: Short): T?

    fun buildRequestData(): ByteArray? = buildRequestJson()?.toByteArray(Charsets.UTF_8)

    val body: ByteArray
        get() = buildRequestData() ?: ByteArray(0)

    fun parseResponse(response: ByteArray): T? {
        val json = String(response, Charsets.UTF_8)
        val code = JSONObject(json).optInt("state", 0).toShort()
        return parseToken(json, code)
    }

    /** Null when there is no answer or it is not JSON. */
    fun parse(response: ByteArray?): T? {
        if (response == null || response.isEmpty()) return null
        return try {
            parseResponse(response)
        } catch (e: Exception) {
            null
        }
    }
}
