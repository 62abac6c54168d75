/*
 * Asks the host app to check for an update and tells the page whether the app is on the latest
 * version. execute needs a FragmentActivity and passes it to
 * appCommandScriptListener.checkAppUpdate. The callback sends an empty Meta when the result is
 * true, and NOT_LASTEST_APP_VERSION_CODE with a message when it is false. UpdateDialogFragment is
 * a confirm dialog that offers to open the app market for this package.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.utils.Utils

class UpdateApp(activity: Activity,
                private val commonWebView: CommonWebView,
                protocol: Uri) : MTScript(activity, commonWebView, protocol) {

    companion object {
        /**
         * Result code sent to the page when the update check reports false.
         */
        private const val NOT_LASTEST_APP_VERSION_CODE = 410
    }

    /**
     * Reuses the confirm dialog layout with its title hidden; confirm opens the market listing for
     * the running app's package and closes the dialog, while cancel only closes it.
     */
    class UpdateDialogFragment : DialogFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val contentView = inflater.inflate(R.layout.webview_confirm_dialog, container, false)
            val titleTextView = contentView.findViewById<TextView>(R.id.tv_title)
            titleTextView.visibility = View.GONE
            val contentTextView = contentView.findViewById<TextView>(R.id.tv_content)
            contentTextView.text = getString(R.string.webivew_upgrade_content)
            val confirmView = contentView.findViewById<TextView>(R.id.tv_confirm)
            confirmView.text = getString(R.string.webivew_goto_upgrade)
            confirmView.setTextColor(Color.WHITE)
            confirmView.setOnClickListener {
                Utils.openAppMarket(it.context, it.context.packageName)
                dismissAllowingStateLoss()
            }

            val cancelView = contentView.findViewById<TextView>(R.id.tv_cancel)
            // The layout may have no cancel view, so it is configured only when one is found.
            cancelView?.run {
                cancelView.text = getString(R.string.webivew_not_upgrade)
                cancelView.setOnClickListener {
                    dismissAllowingStateLoss()
                }
            }
            return contentView
        }

        override fun onStart() {
            super.onStart()
            dialog?.window?.run {
                val attributes = this.attributes
                // The dialog is 280/360 of the system display width, multiplying before dividing
                // to keep integer precision; for example, 1080 px gives 302400 / 360 = 840 px.
                attributes.width = Resources.getSystem().displayMetrics.widthPixels * 280 / 360
                this.attributes = attributes
                this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    override fun execute(): Boolean {
        // Returns false only when no activity is available. For an activity that is not a
        // FragmentActivity, the return inside run leaves execute with true and the page gets no
        // callback.
        val currentActivity = activity ?: return false
        currentActivity.run {
            if (this !is FragmentActivity) {
                return true
            }
            appCommandScriptListener.checkAppUpdate(this, { result ->
                if (!result) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(NOT_LASTEST_APP_VERSION_CODE, "Lastest app version")))
                } else {
                    evaluateJavascript(WebViewResult(handlerCode, Meta()))
                }
            })
        }
        return true
    }
}
