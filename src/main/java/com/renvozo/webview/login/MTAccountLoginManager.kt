/*
 * Holds one global, nullable listener through which web view code passes login, logout and
 * authorization requests to the host app, which reports back through onResult.
 */
package com.renvozo.webview.login

import android.app.Activity
import android.content.Context

object MTAccountLoginManager {

    var listener: MTAccountLoginListener? = null

    interface MTAccountLoginListener {
        fun loginFromActivity(activity: Activity, callback: MTAccountCallback)
        fun login(callback: MTAccountCallback)
        fun logout(callback: MTAccountCallback)
        fun authorize(activity: Context, platform: String, callback: MTAccountCallback)
    }

    interface MTAccountCallback {
        /**
         * 结果回调
         */
        fun onResult(code: Int, message: String, data: Any?)
    }
}
