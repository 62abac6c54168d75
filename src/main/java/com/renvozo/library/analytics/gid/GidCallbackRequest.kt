/*
 * Sends the stored gid (or ""), the app id and the data object (or {}) to the gid server.
 */
package com.renvozo.library.analytics.gid

import com.renvozo.library.analytics.base.content.TeemoConfig
import com.renvozo.library.analytics.base.storage.Persistence
import org.json.JSONObject

/**
 * Tells the gid server the result of an extra job for an app.
 */
class GidCallbackRequest(config: TeemoConfig, private val appId: String, private val data: JSONObject?) :
    BaseGidRequest<GidBaseResult>(config) {

    override fun buildRequestJson(): String? {
        return JSONObject()
            .put("gid", teemoConfig.getStorageManager().get(Persistence.KEY_GID) ?: "")
            .put("app_id", appId)
            .put("data", data ?: JSONObject())
            .toString()
    }

    /**
     * The answer and its state code are ignored; the result is a new GidBaseResult whose HTTP code
     * stays 0.
     */
    override fun parseToken(decryptedJson: String?, code: Short): GidBaseResult? = GidBaseResult()
}
