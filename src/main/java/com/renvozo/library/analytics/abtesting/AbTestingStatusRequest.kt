package com.renvozo.library.analytics.abtesting

import android.content.Context
import android.text.TextUtils
import com.renvozo.library.abtesting.util.AbFileUtil
import com.renvozo.library.analytics.base.content.Switcher
import com.renvozo.library.analytics.base.network.OkHttpNetworkClient
import com.renvozo.library.analytics.sdk.content.TeemoContext
import com.renvozo.library.analytics.sdk.utils.TeemoLog
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class AbTestingStatusRequest(private val appKey: String) : AbTestingTask {

    @Throws(IOException::class)
    override fun parseResponse(response: Response?): AbTestingCallback.AbTestingResponse {
        return if (response != null) AbTestingCallback.AbTestingResponse(response.code(),
                                                                         response.body()?.bytes() ?: byteArrayOf()) else AbTestingCallback.AbTestingResponse(
            -1,
            byteArrayOf())
    }

    override fun createRequest(isTestEnv: Boolean): Request? {
        val requestContent = AbFileUtil.hexToBytes(appKey)
        if (requestContent == null || requestContent.isEmpty()) {
            TeemoLog.error(TAG, "ABT status requestContent=null")
            return null
        }
        val url = if (isTestEnv) {
            "http://test.abtest.example/absdk_status"
        } else {
            "https://abtest.example/absdk_status"
        }
        TeemoLog.debug(TAG, "ABT status url=$url")
        return Request.Builder().url(url).post(RequestBody.create(OkHttpNetworkClient.MEDIA_TYPE,
                                                                     requestContent)).build()
    }

    override fun isReady(context: Context?): Boolean {
        val teemoContext = TeemoContext.instance()
        val result: String? = when {
            teemoContext == null -> "ABTesting teemoContext=null"
            teemoContext.isRefreshBlocked() -> return false
            !teemoContext.isSwitchOn(Switcher.NETWORK) -> "ABTesting cancelled refreshing since current NETWORK switcher is Off"
            TextUtils.isEmpty(appKey) || appKey.length != 16 -> "ABTesting appKey is invalid"
            else -> null
        }
        return if (result == null) {
            true
        } else {
            TeemoLog.info(TAG, result)
            false
        }
    }

    companion object {

        private val TAG = ""
    }
}
