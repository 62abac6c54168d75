package com.renvozo.library.analytics.abtesting

import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import com.renvozo.library.abtesting.ABTestingManager
import com.renvozo.library.abtesting.AbStatusUtil
import com.renvozo.library.abtesting.util.AbFileUtil
import com.renvozo.library.analytics.Teemo
import com.renvozo.library.analytics.base.content.SensitiveData
import com.renvozo.library.analytics.base.crypto.cipher.AesCipher
import com.renvozo.library.analytics.base.db.EventDeviceInfoHelper
import com.renvozo.library.analytics.base.network.OkHttpNetworkClient
import com.renvozo.library.analytics.base.utils.AppUtil
import com.renvozo.library.analytics.base.utils.HexUtil
import com.renvozo.library.analytics.base.utils.RandomUtil
import com.renvozo.library.analytics.sdk.content.TeemoContext
import com.renvozo.library.analytics.sdk.utils.TeemoLog
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.nio.charset.Charset
import java.util.HashMap

/**
 * AB Testing的参数
 */
class AbTestingRequest(private val appKey: String, private val abSdkAesKey: String, private val appKeyVersion: Byte) : AbTestingTask {

    private val aesIv = HexUtil.hexToBytes(RandomUtil.randomHexString(32))

    private fun buildEncryptedPayload(): ByteArray? {
        return try {
            val tc = TeemoContext.instance()
            val requestMap = HashMap<String, String>()
            val gid = Teemo.getGid()
            if (!TextUtils.isEmpty(gid)) {
                tc.getSensitiveDataControl(SensitiveData.GID)
                requestMap[""] = gid
            }
            val accountId = EventDeviceInfoHelper.getAccountId()
            if (!TextUtils.isEmpty(accountId)) {
                requestMap["meitu_account"] = accountId
            }
            requestMap["imei"] = EventDeviceInfoHelper.getHandledAndroidId(tc)[0]
            val pType = extras["p_type"] ?: "0"
            requestMap["p_type"] = pType
            requestMap["app_version"] = AppUtil.getVersionName(tc.getContext())

            val json = JSONObject(requestMap as Map<*, *>).toString()
            TeemoLog.debug("ABTestingRequest", json)
            val cipher: ByteArray? = AesCipher.encrypt(AbFileUtil.hexToBytes(abSdkAesKey),
                                                       json.toByteArray(Charset.forName("utf-8")),
                                                       aesIv)
            if (cipher == null) {
                null
            } else AbFileUtil.concat(byteArrayOf(0x05), AbFileUtil.intToBytes(
                30 + cipher.size, true), AbFileUtil.hexToBytes(
                appKey), byteArrayOf(appKeyVersion), aesIv, cipher)
        } catch (e: Exception) {
            TeemoLog.error("ABTestingRequest", e.toString())
            null
        }
    }

    @Throws(IOException::class)
    override fun parseResponse(response: Response?): AbTestingCallback.AbTestingResponse {
        return if (response != null) AbTestingCallback.AbTestingResponse(response.code(),
                                                                         response.body()?.bytes() ?: byteArrayOf(),
                                                                         aesIv) else AbTestingCallback.AbTestingResponse(
            -1,
            byteArrayOf())
    }

    override fun createRequest(isTestEnv: Boolean): Request? {
        val requestContent: ByteArray? = buildEncryptedPayload()
        if (requestContent == null || requestContent.isEmpty()) {
            TeemoLog.error("ABTestingRequest", "ABTesting requestContent=null")
            return null
        }
        val url = if (isTestEnv) {
            "http://test.abtest.example/ab_allot"
        } else {
            "https://abtest.example/ab_allot"
        }
        TeemoLog.debug("ABTestingRequest", "requestABTestingCode url=$url")
        return Request.Builder().url(url).post(RequestBody.create(OkHttpNetworkClient.MEDIA_TYPE,
                                                                     requestContent)).build()
    }

    override fun isReady(context: Context?): Boolean {
        val result: String = if (TextUtils.isEmpty(appKey) || appKey.length != 16) {
            "ABTesting appKey is invalid"
        } else if (TextUtils.isEmpty(abSdkAesKey) || abSdkAesKey.length != 32) {
            "ABTesting encryptKey is invalid"
        } else if (appKeyVersion < 1) {
            "ABTesting appKeyVersion input error"
        } else {
            return ABTestingManager.isEnabled() && AbStatusUtil.isEnabled(context)
        }
        TeemoLog.info("ABTestingRequest", result)
        return false
    }

    companion object {

        private val extras = ArrayMap<String, String>(2)

        @JvmStatic
        fun putExtra(key: String, value: String) {
            extras[key] = value
        }
    }
}
