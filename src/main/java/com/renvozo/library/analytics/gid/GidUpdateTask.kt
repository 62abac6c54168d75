/*
 * Refreshes the gid: it reads the stored gid info and the current one, posts both to the refresh
 * URL, and writes the answer to storage. Storage and the file cache change only when the answer is
 * a 200 with state 1 or 2 and a non-empty id. The finally block clears GidHelper.pendingRefresh
 * and calls markFinished on every path, including early returns and exceptions.
 */
package com.renvozo.library.analytics.gid

import android.os.Build
import com.renvozo.library.analytics.base.content.TeemoConfig
import com.renvozo.library.analytics.base.logging.BaseLog
import com.renvozo.library.analytics.base.network.NetworkFactory
import com.renvozo.library.analytics.base.storage.Persistence
import com.renvozo.library.analytics.sdk.content.TeemoContext
import org.json.JSONObject

/**
 * Sends the stored and the current identifiers to the gid server and keeps the gid it answers
 * (storage and the quick file cache). Only states 1 and 2 carry a gid.
 */
class GidUpdateTask(private val config: TeemoConfig) : Runnable {

    override fun run() {
        try {
            update()
        } catch (e: Exception) {
            BaseLog.error(TAG, "gid update failed", e)
        } finally {
            GidHelper.pendingRefresh = false
            GidRefreshController.getInstance().markFinished()
        }
    }

    private fun update() {
        val local = GidHelper.getGidInfo(config)
        val current = GidInfo(config)
        // A null body ends the run with no request sent; run's finally block still resets the
        // pending flag.
        val body = GidRequestBody(config, current, local).buildRequestData() ?: return
        val response = NetworkFactory.getNetworkClient(config.networkConfig).post(GidApi.getRefreshUrl(config), body)
        val answer = response.getBody()
        // A missing body or any code other than 200 leaves the stored gid as it is.
        if (answer == null || response.getCode() != 200) {
            BaseLog.warn(TAG, "gid refresh: no answer, ${response.getCode()}")
            return
        }
        // Text that is not a JSON object makes the constructor throw JSONException, which run
        // catches and logs.
        val json = JSONObject(String(answer, Charsets.UTF_8))
        // The whole answer is reported before its state is checked, so answers that are then
        // rejected are reported too.
        GidHelper.reportGid(json.toString())
        val state = json.optInt("state")
        val gid = json.optString("id")
        // optInt gives 0 and optString gives "" when the key is missing. So state 0, or state 1
        // with an empty id, returns here with nothing stored.
        if ((state != 1 && state != 2) || gid.isEmpty()) {
            BaseLog.warn(TAG, "gid refresh: state $state")
            return
        }
        val storage = config.getStorageManager()
        storage.put(Persistence.KEY_GID, gid)
        storage.put(Persistence.KEY_GID_STATUS, json.optInt("status").toString())
        storage.put(Persistence.KEY_GID_UPDATE_TIME, System.currentTimeMillis())
        storage.put(Persistence.KEY_GID_MODEL, Build.MODEL)
        // An empty current Android ID does not overwrite the one already stored.
        if (current.mAndroidId.isNotEmpty()) storage.put(Persistence.ANDROID_ID, current.mAndroidId)
        config.context?.let { GidFileCache.writeGid(it, gid) }
        // The info cache is cleared before the callback below, which calls getGidInfo again.
        GidHelper.clearInfoCache()
        BaseLog.info(TAG, "gid updated")
        (config as? TeemoContext)?.getGidChangedCallback()?.onGidChanged(GidHelper.getGidInfo(config))
    }

    companion object {
        private const val TAG = "GidUpdateTask"
    }
}
