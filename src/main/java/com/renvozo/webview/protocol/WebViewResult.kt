/*
 * Holds a reply to the page, serialized by Gson as handler, meta and response, where response
 * defaults to an empty map.
 */
package com.renvozo.webview.protocol

import com.google.gson.annotations.SerializedName

data class WebViewResult(

    @SerializedName("handler")
    private var handleCode: String,

    @SerializedName("meta")
    private val meta: Meta,

    @SerializedName("response")
    private val response: Any = emptyMap<Any, Any?>()
)
