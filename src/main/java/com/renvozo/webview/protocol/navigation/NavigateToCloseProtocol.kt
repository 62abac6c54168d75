/*
 * Closes the web page's screen. A registered `mtCommandScriptListener` handles the close if
 * present; otherwise the activity is finished directly.
 */
package com.renvozo.webview.protocol.navigation

import android.app.Activity
import android.net.Uri
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult

class NavigateToCloseProtocol(activity: Activity, val commonWebView: CommonWebView, protocol: Uri) :
    MTScript(activity, commonWebView, protocol) {

    companion object {}

    override fun execute(): Boolean {
        activity?.let { activity ->
            commonWebView.mtCommandScriptListener?.onClose(activity) ?: activity.finish()
        }
        // The reply goes out even if the activity was null and nothing was closed.
        evaluateJavascript(WebViewResult(handlerCode, Meta()))
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
