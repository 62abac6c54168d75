/*
 * Builds a request with the stored gid (or "") and the requested types as a JSON array, then maps
 * the answer's JSON onto GidExtendResult.
 */
package com.renvozo.library.analytics.gid

import com.renvozo.library.analytics.base.content.TeemoConfig
import com.renvozo.library.analytics.base.utils.GsonHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Asks the gid server for the extra jobs of the given types.
 */
class GidExtendRequest(config: TeemoConfig, private val types: Array<out String>) :
    BaseGidRequest<GidExtendResult>(config) {

    override fun buildRequestJson(): String? {
        return JSONObject()
            .put("gid", teemoConfig.getStorageManager().get(com.renvozo.library.analytics.base.storage.Persistence.KEY_GID) ?: "")
            .put("types", JSONArray(types.toList()))
            .toString()
    }

    override fun parseToken(decryptedJson: String?, code: Short): GidExtendResult? {
        // The state code is not used here, and a null answer text gives a null result.
        return decryptedJson?.let { GsonHelper.fromJson(it, GidExtendResult::class.java) }
    }
}
