/*
 * Builds the plain JSON body for a gid token request and turns a decrypted response into a
 * GidToken, as the two overrides of BaseGidRequest. The constructor captures device details and
 * the stored update count once. buildRequestJson then combines them with the old identifier set
 * (localInfo) and the current one (currentInfo). parseToken maps the response code and payload to
 * a token whose state the caller branches on.
 */
package com.renvozo.library.analytics.gid

import com.renvozo.library.analytics.base.content.TeemoConfig
import com.renvozo.library.analytics.base.storage.Persistence
import com.renvozo.library.analytics.base.utils.DeviceUtil
import com.renvozo.library.analytics.base.utils.JsonUtil
import com.renvozo.library.analytics.sdk.content.TeemoContext
import org.json.JSONObject

/**
 * Gt 请求协议的实现
 */
class GidRequestBody(
    teemoContext: TeemoConfig,
    private val currentInfo: GidInfo?,
    private val localInfo: GidInfo?
) : BaseGidRequest<GidToken>(teemoContext) {

    /**
     * 设备信息
     */
    private val deviceInfo: JSONObject = buildDeviceInfo(teemoContext)
    /**
     * Read once when the object is built; when nothing is stored under this key the body sends
     * "0".
     */
    private val updateCount: String =
        teemoContext.storageManager.get(Persistence.KEY_ANDROID_UPDATE_COUNT) ?: "0"

    /**
     * Returns an empty object when the config or its context is missing, so the request always
     * carries a device_info object, possibly empty.
     */
    private fun buildDeviceInfo(config: TeemoConfig?): JSONObject {
        if (config == null) {
            return JSONObject()
        }
        val context = config.context ?: return JSONObject()
        return JsonUtil.with(JSONObject())
            .putString("device_model", DeviceUtil.HardwareUtil.getModel(config))
            .putString("brand", DeviceUtil.HardwareUtil.getBrand(config))
            .putString("os_type", "Android")
            .putString("os_version", DeviceUtil.HardwareUtil.getOsVersion(config))
            .putString("carrier", DeviceUtil.NetworkUtil.getOperatorNameIfAllowed(context, null, config))
            .putString("network", DeviceUtil.NetworkUtil.getNetworkTypeIfAllowed(context, null, config))
            .putString("cpu_processor", DeviceUtil.CpuUtil.getCpuModelIfAllowed(context, config))
            .putString("cpu_abis", DeviceUtil.CpuUtil.getSupportedAbisIfAllowed(config))
            .get()
    }

    override fun buildRequestJson(): String? {
        val local: JSONObject
        val gid: String
        // old_info and the top-level gid both come from localInfo; with no local info the body
        // sends an empty old_info object and an empty gid string.
        if (localInfo != null) {
            local = JsonUtil.with(JSONObject())
                .putString("imei", localInfo.mImei)
                .putString("iccid", localInfo.mIccId)
                .putString("android_id", localInfo.mAndroidId)
                .putString("mac_addr", localInfo.mMac)
                .putString("advertising_id", localInfo.mAdsId)
                .putString("g_uuid", localInfo.mGuuId)
                .putString("vaid", localInfo.mVaid)
                .putString("oaid", localInfo.mOaid)
                .putString("aaid", localInfo.mAaid)
                .putString("model", localInfo.mDeviceModel)
                .get()
            gid = localInfo.id
        } else {
            local = JSONObject()
            gid = ""
        }
        // current_info uses the same ten keys as old_info, filled from currentInfo, and is an
        // empty object when currentInfo is null.
        val current: JSONObject = if (currentInfo != null) {
            JsonUtil.with(JSONObject())
                .putString("imei", currentInfo.mImei)
                .putString("iccid", currentInfo.mIccId)
                .putString("android_id", currentInfo.mAndroidId)
                .putString("mac_addr", currentInfo.mMac)
                .putString("advertising_id", currentInfo.mAdsId)
                .putString("g_uuid", currentInfo.mGuuId)
                .putString("vaid", currentInfo.mVaid)
                .putString("oaid", currentInfo.mOaid)
                .putString("aaid", currentInfo.mAaid)
                .putString("model", currentInfo.mDeviceModel)
                .get()
        } else {
            JSONObject()
        }
        // The top-level body holds the gid, SDK version, both identifier sets, the device details
        // and the update count captured at construction.
        return JsonUtil.with(JSONObject())
            .putString("gid", gid)
            .putString("sdk_version", TeemoContext.SDK_VERSION_NAME)
            .putJSONObject("old_info", local)
            .putJSONObject("current_info", current)
            .putJSONObject("device_info", deviceInfo)
            .putString("android_update_count", updateCount)
            .get().toString()
    }

    /**
     * Only codes 1 and 2 can give a usable token. Code 1 with {"expires":3600,"token":"abc"} gives
     * GidToken(1, 3600000, "abc"), because expires is multiplied by 1000. A null body, an empty
     * token or expires of 0 or less gives GidToken(0, 0, ""). Any other code is kept as the state
     * with an empty token, so requestToken can branch on values such as 100 or 202.
     */
    override fun parseToken(decryptedJson: String?, code: Short): GidToken? {
        return if (code == 1.toShort() || code == 2.toShort()) {
            if (decryptedJson == null) {
                GidToken(0, 0, "")
            } else {
                val result = JsonUtil.parse(decryptedJson)
                // The -1 default makes a missing expires fail the positive check below.
                val expires = result.getLong("expires", -1L)
                val token = result.getString("token", "")
                if (token.isNotEmpty() && expires > 0) {
                    GidToken(
                        code,
                        expires * 1000,
                        token
                    )
                } else {
                    GidToken(0, 0, "")
                }
            }
        } else {
            GidToken(code, 0, "")
        }

    }

}
