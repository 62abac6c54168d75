package com.renvozo.webview.protocol

import com.google.gson.annotations.SerializedName

/**
 * The status part of a reply to the page: code 0 is success; params echoes what the page sent.
 */
data class Meta @JvmOverloads constructor(
    @SerializedName("code")
    val code: Int = 0,

    @SerializedName("msg")
    val msg: String? = "",

    @SerializedName("params")
    val params: Any? = null
)
