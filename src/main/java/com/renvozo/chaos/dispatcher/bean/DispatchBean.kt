package com.renvozo.chaos.dispatcher.bean

import org.json.JSONArray
import org.json.JSONObject

/**
 * A dispatch answer: the CDN addresses (url, its prefix, time to live, when given) and the files
 * of the video, the file picked as optimal, and the source URL it answers. The server sends it
 * under the source URL as key; stored, it is the bean itself.
 */
class DispatchBean(
    var urls: Array<UrlBean>? = null,
    var files: Array<FileBean>? = null,
    var optimalFile: FileBean? = null,
    var sourceUrl: String? = null
) {
    companion object {
        @JvmStatic
        fun parse(json: String, sourceUrl: String): DispatchBean = parse(JSONObject(json), sourceUrl)

        @JvmStatic
        fun parse(json: JSONObject, sourceUrl: String): DispatchBean {
            val body = if (json.has("urls") || json.has("files")) json else json.getJSONObject(sourceUrl)
            val urls = body.optJSONArray("urls")?.let { array ->
                Array(array.length()) { i ->
                    val o = array.getJSONObject(i)
                    UrlBean(o.optString("url").ifEmpty { null }, if (o.has("ttl")) o.getLong("ttl") else null,
                        o.optString("url_prefix").ifEmpty { null },
                        if (o.has("updateTime")) o.getLong("updateTime") else System.currentTimeMillis())
                }
            }
            val files = body.optJSONArray("files")?.let { array -> Array(array.length()) { i -> file(array.getJSONObject(i)) } }
            return DispatchBean(urls, files, body.optJSONObject("optimalFile")?.let { file(it) },
                body.optString("sourceUrl").ifEmpty { sourceUrl })
        }

        private fun file(o: JSONObject) = FileBean(o.optString("filename").ifEmpty { null },
            o.optString("codec").ifEmpty { null }, o.optInt("bitrate", -1), o.optInt("resolution", 0))

        @Suppress("unused")
        private fun JSONArray.isEmpty() = length() == 0
    }
}
