package com.renvozo.library.analytics.abtesting

/**
 * AB Testing回调
 */
interface AbTestingCallback {

    fun onSuccess(response: AbTestingResponse?)

    fun onFailure(e: Throwable?)

    class AbTestingResponse(val statusCode: Int, val bodyBytes: ByteArray, val aesIv: ByteArray = ByteArray(0))
}
