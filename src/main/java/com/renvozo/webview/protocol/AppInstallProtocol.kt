/*
 * Tells the page whether a given package is installed on the device. In basic mode it replies at
 * once with code 401001 and never reads parameters. Otherwise it parses the package name and asks
 * the PackageManager. It then replies with a status map plus a Meta that carries code 0 and the
 * request model.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.utils.UnProguard

/**
 * 查询手机上的第三方App是否已安装
 */
class AppInstallProtocol(
    activity: Activity,
    commonWebView: CommonWebView,
    protocol: Uri
) : MTScript(activity, commonWebView, protocol) {
    companion object {}

    override fun execute(): Boolean {
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(
                WebViewResult(
                    handlerCode,
                    Meta(401001, "Disagree Privacy Policy")
                )
            )
            return true
        }
        requestParams(object :
            MTScriptParamsCallback<Model>(Model::class.java) {
            override fun onReceiveValue(model: Model) {
                // If the view or its context is gone, no reply is ever sent.
                val pm = (webView?.context ?: return).packageManager ?: return
                val packageName = model.packageName
                var meta: Meta
                val map: HashMap<String, Boolean>
                // A null or empty name yields status false without any lookup.
                if (packageName.isNullOrEmpty()) {
                    map = hashMapOf("status" to false)
                    meta = Meta(0, "\u5305\u540d\u4e3a\u7a7a", model)
                } else {
                    // getPackageInfo throws for an unknown package, and any exception here is
                    // treated the same as not installed.
                    val packageInfo = try {
                        pm.getPackageInfo(packageName, 0)
                    } catch (e: Exception) {
                        null
                    }
                    if (packageInfo == null) {
                        map = hashMapOf("status" to false)
                        meta = Meta(0, "\u5e94\u7528\u672a\u5b89\u88c5", model)
                    } else {
                        map = hashMapOf("status" to true)
                        meta = Meta(0, "\u5e94\u7528\u5df2\u5b89\u88c5", model)
                    }
                }
                evaluateJavascript(
                    WebViewResult(
                        handlerCode,
                        meta, response = map
                    )
                )
            }
        })
        return true
    }

    class Model : UnProguard {
        /**
         * Read from the JSON field "package". It stays null when that field is absent, which leads
         * to the empty-name branch.
         */
        @SerializedName("package")
        var packageName: String? = null
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
