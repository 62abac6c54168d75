package com.renvozo.library.mtsub.core.api

/** /v2/config/all.json: the SDK's configuration groups, with the etag the client last saw. */
class GetConfigAllRequest(
    private val orgId: String,
    private val appId: String,
    private val etag: String,
    private val sceneBizCode: String
) : SubRequest("/v2/config/all.json") {

    interface GetConfigAllRequestCallback {
        fun onFinish()
    }

    override fun getParams(): Map<String, String> =
        hashMapOf("org_id" to orgId, "app_id" to appId, "etag" to etag, "scene_biz_code" to sceneBizCode)
}
