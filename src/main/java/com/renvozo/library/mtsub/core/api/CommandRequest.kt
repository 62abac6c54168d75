package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.CommandRequestData

/** A request the web page asks the SDK to make for it: the page names the URL and the data. */
class CommandRequest(private val requestData: CommandRequestData) : SubRequest(requestData.url) {

    override fun getParams(): Map<String, String> = HashMap(requestData.data).apply {
        if (requestData.uid.isNotEmpty()) put("uid", requestData.uid)
    }
}
