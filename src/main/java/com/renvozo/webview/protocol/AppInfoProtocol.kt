/*
 * Answers a page's request for app information by filling one map and sending it back under the
 * command's handler code. Version, channel and language come from static helpers. Device details
 * are added only outside basic mode, followed by a data-protection flag. Extra entries from the
 * global command listener come next, and the view's own listener is applied last.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import android.os.Build
import com.renvozo.library.gdprsdk.GDPRManager
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.listener.MTAppCommandScriptManager
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.utils.Utils

/**
 * 获取app信息的协议
 */
class AppInfoProtocol(
    activity: Activity,
    private val webView: CommonWebView,
    protocolUri: Uri
) : MTScript(activity, webView, protocolUri) {

    companion object {}


    override fun execute(): Boolean {
        val resultMap = HashMap<String, Any?>()
        // Always -1 unless a later putAll replaces the key.
        resultMap["build"] = -1
        resultMap["version"] = SystemInfoProtocol.apkVersionName
        // The channel is added only when it is non-null and non-empty.
        CommonWebView.getChannel()?.apply {
            if (isNotEmpty()) {
                resultMap["channel"] = this
            }
        }

        val language = Utils.getLanguage()
        resultMap["language"] = language
        val screenDisplayMetrics = webView.screenDisplayMetrics

        // In basic mode the equipment entry is omitted and dataProtected is forced true. Otherwise
        // equipment reads MANUFACTURER_MODEL,SDK,WxH,maxMB; for example, a maxMemory of 268435456
        // bytes gives 256.
        val dataProtected: Boolean = if (CommonWebView.isBasicMode()) {
            true
        } else {
            resultMap["equipment"] =
                "${Build.MANUFACTURER}_${Build.MODEL},${Build.VERSION.SDK_INT},${screenDisplayMetrics.widthPixels}X${screenDisplayMetrics.heightPixels}," +
                        "${Runtime.getRuntime().maxMemory() / 1024 / 1024}"
            GDPRManager.isDataProtected(webView.context)
        }

        resultMap["dataProtected"] = dataProtected
        MTAppCommandScriptManager.commandListener?.getExtraParams()?.apply {
            if (isNotEmpty()) resultMap.putAll(this)
        }
        // Because this runs last, its keys override the same keys from earlier steps, including
        // the global extras.
        webView.mtCommandScriptListener?.getAppInfoParams()?.apply {
            if (isNotEmpty()) resultMap.putAll(this)
        }
        evaluateJavascript(
            WebViewResult(
                handlerCode,
                Meta(),
                resultMap
            )
        )
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
