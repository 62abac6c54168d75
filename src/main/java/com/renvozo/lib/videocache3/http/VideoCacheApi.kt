package com.renvozo.lib.videocache3.http

import android.net.Uri
import org.json.JSONObject
import okhttp3.Request

/**
 * The dispatch server's URL refresh: a 403'd (expired) CDN URL is exchanged for a freshly signed
 * one. The API address is a setting; without it nothing is refreshed.
 */
object VideoCacheApi {
    @Volatile
    @JvmStatic
    var refreshApi: String? = null

    /** The refreshed URL, or null when no API is set or the server has none. */
    @JvmStatic
    fun requestRefreshUrl(playUrl: String): String? {
        val api = refreshApi ?: return null
        val url = Uri.parse(api).buildUpon().appendQueryParameter("url", playUrl).build().toString()
        FileDownloadHttpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (!response.isSuccessful) return null
            val body = response.body()?.string() ?: return null
            return JSONObject(body).optString("url").takeIf { it.isNotEmpty() }
        }
    }
}
