package com.renvozo.webview.protocol

import com.google.gson.annotations.SerializedName
import com.renvozo.webview.utils.UnProguard

/**
 * What the page set to be shared: title, description, image and link.
 */
class ShareEntity : UnProguard {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("link")
    var link: String? = null
}
