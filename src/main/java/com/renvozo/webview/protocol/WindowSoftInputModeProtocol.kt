/*
 * Lets the page switch how the host activity's window reacts to the soft keyboard. execute asks
 * the base class for the request parameters as Data and maps mode to a resize or pan flag inside
 * the callback. It then sets that flag on the activity window, notifies commandScriptListener and
 * posts the default reply script. This request opts out of the processing interval.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.utils.UnProguard

class WindowSoftInputModeProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) :
    MTScript(activity, commonWebView, protocolUri) {

    override fun execute(): Boolean {
        requestParams(object : MTScriptParamsCallback<Data>(Data::class.java) {
            override fun onReceiveValue(model: Data) {
                // mode 1 resizes the window for the keyboard, anything else pans it
                val softInputMode = if (model.mode == 1) {
                    SOFT_INPUT_ADJUST_RESIZE
                } else {
                    SOFT_INPUT_ADJUST_PAN
                }
                // The activity is nullable: without one the window is left unchanged, but the
                // listener and the page are still notified.
                activity?.apply {
                    window?.setSoftInputMode(softInputMode)
                }
                // Runs after the window update, so the listener sees the mode already applied when
                // an activity exists.
                commandScriptListener.onSoftInputModeChanged(softInputMode)
                evaluateJavascript(defaultCmdJsPost)
            }
        })

        return true
    }

    override fun isNeedProcessInterval() = false

    companion object

    /**
     * A missing mode stays 0, which selects pan rather than resize.
     */
    data class Data(
        @SerializedName("mode")
        val mode: Int = 0
    ) : UnProguard
}
