/*
 * Gives code access to the web screen's page data: from(owner) asks InterfaceImplProvider for
 * owner's implementation, and getWebViewData may return null.
 */
package com.renvozo.vchatbeauty.callback

import com.renvozo.vchatbeauty.webview.WebViewData

/**
 * The web screen's page data.
 */
interface WebViewActivityCallback {

    fun getWebViewData(): WebViewData?

    companion object {
        fun from(owner: Any?): WebViewActivityCallback? = InterfaceImplProvider.find(owner, WebViewActivityCallback::class.java)
    }
}
