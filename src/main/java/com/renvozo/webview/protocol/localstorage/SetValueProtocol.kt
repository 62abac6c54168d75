/*
 * Saves a value into local storage on behalf of a web page and reports the outcome to it.
 * `execute` asks for the call's parameters as a `LocalStorage` model and checks that `scope` and
 * `key` are present. A valid model is saved on a coroutine tied to the web view, so the reply
 * arrives after `execute` has already returned true. The reply is either success, or the
 * `ProtocolException` code and message, with the model echoed back.
 */
package com.renvozo.webview.protocol.localstorage

import android.app.Activity
import android.net.Uri
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.LocalStorage
import com.renvozo.webview.core.LocalStorageManager
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.protocol.exception.ProtocolException
import kotlinx.coroutines.launch

class SetValueProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) :
    MTScript(activity, commonWebView, protocolUri) {

    companion object {}

    override fun execute(): Boolean {
        requestParams(object : MTScript.MTScriptParamsCallback<LocalStorage>(LocalStorage::class.java) {
            override fun onReceiveValue(model: LocalStorage) {
                // If the web view is already gone, no reply is sent at all.
                val commonWebView = webView ?: return
                val scope = model.scope
                val key = model.key
                // `isNullOrEmpty` treats null and "" alike, so `scope = ""` with any key gets the
                // 422 reply and nothing is stored.
                if (scope.isNullOrEmpty() || key.isNullOrEmpty()) {
                    //参数缺失时返回422
                    evaluateJavascript(
                            WebViewResult(handlerCode,
                                    Meta(422, "Invalid Parameter Value", model)
                            )
                    )
                } else {
                    // `viewScope` belongs to the web view, so the save and its reply run
                    // asynchronously in that scope.
                    commonWebView.viewScope.launch {
                        try {
                            // This is set before the save so the stored record marks the web page
                            // as the writer.
                            model.updateBy = "web"
                            LocalStorageManager.setValue(commonWebView.context, model)
                            evaluateJavascript(WebViewResult(handlerCode, Meta(params = model)))
                        } catch (e: ProtocolException) {
                            // Only `ProtocolException` is turned into an error reply carrying its
                            // own code.
                            evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message, model)))
                        }
                    }
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
