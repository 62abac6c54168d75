package com.renvozo.library.analytics.gid

import com.renvozo.library.analytics.base.content.TeemoConfig
import com.renvozo.library.analytics.base.storage.Persistence
import org.json.JSONObject

/**
 * Asks the gid server what it knows of this device's gid; the answer is given as its JSON text.
 */
class GidInfoRequest(config: TeemoConfig) : BaseGidRequest<String>(config) {

    override fun buildRequestJson(): String? {
        return JSONObject()
            .put("gid", teemoConfig.getStorageManager().get(Persistence.KEY_GID) ?: "")
            .toString()
    }

    override fun parseToken(decryptedJson: String?, code: Short): String? = decryptedJson
}
