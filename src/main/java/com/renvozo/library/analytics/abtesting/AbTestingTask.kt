package com.renvozo.library.analytics.abtesting

import android.content.Context
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * One request of the A/B SDK: whether it can go, the HTTP request, and how its answer is read.
 */
interface AbTestingTask {
    fun isReady(context: Context?): Boolean

    fun createRequest(isTestEnv: Boolean): Request?

    @Throws(IOException::class)
    fun parseResponse(response: Response?): AbTestingCallback.AbTestingResponse
}
