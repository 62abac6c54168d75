/*
 * Shows a web page at vipUrl in a dialog that the user either agrees to or closes. show inflates
 * the layout, loads the page and starts the enter animation. The close icon, the rll layout and
 * the submit button all go through dismissWithDelay, which plays a 300 ms exit animation and then
 * calls dismiss on the main scope. The overridden dismiss reports a close click unless agree was
 * tapped, then calls callback.onClose, so an agree produces onAgree followed by onClose.
 * isDismissing keeps repeated taps from starting a second exit, and show clears it.
 */
package com.renvozo.library.mtsubxml.widget

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.RelativeLayout
import com.renvozo.library.mtsub.core.io.backgroundScope
import com.renvozo.library.mtsub.core.io.mainScope
import com.renvozo.library.mtsub.core.log.StatisticsUtils
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog
import com.renvozo.library.mtsubxml.ui.VipSubFragmentPartOfAnimator
import com.renvozo.library.mtsubxml.util.ResourcesUtils
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.CommonWebViewClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ServiceAgreementDialog(
    private val activity: Activity,
    private val themeResId: Int,
    private val vipUrl: String,
    private val customParams:Map<String,String>,
    private val callback: ServiceAgreementDialogCallback
) : SecureDialog(activity, themeResId) {


    /**
     * Set by the submit button before dismissing, so the overridden dismiss does not also report a
     * close click.
     */
    private var isAgreeClicked: Boolean = false

    /**
     * Set once an exit animation has started, so further taps do not queue another dismiss.
     */
    private var isDismissing: Boolean = false

    private fun initView(): View {
        val rootView: View = ((context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater)
            .cloneInContext(ContextThemeWrapper(context, themeResId)).inflate(R.layout.mtsub_vip__fragment_vip_sub_agreement, null)
        rootView.findViewById<CommonWebView>(R.id.mtsub_vip__ll_vip_sub_product_webview).setBackgroundColor(ResourcesUtils.getColor(activity,R.attr.mtsub_color_backgroundPrimary))
        // The exposure event goes out each time the view is built, which happens on every show.
        StatisticsUtils.reportEvent("vip_halfwindow_agreement_pop_exp", customParams = customParams)

        val ivBack = rootView.findViewById<View>(R.id.mtsub_vip__iv_vip_sub_back)
        val ivClose2 = rootView.findViewById<View>(R.id.mtsub_vip__iv_vip_sub_close2)
        val webView = rootView.findViewById<CommonWebView>(R.id.mtsub_vip__ll_vip_sub_product_webview)
        webView.webViewClient = object : CommonWebViewClient() {

            // The back and second close icons are hidden only on the agreement page itself
            private fun setTitleIconVisibility(url: String?) {
                // TextUtils.equals treats two nulls as equal and a null against vipUrl as
                // different, and the match is exact, so any url that differs from vipUrl even
                // slightly shows the icons.
                val visibility = if (TextUtils.equals(url, vipUrl)) View.GONE else View.VISIBLE
                ivBack.visibility = visibility
                ivClose2.visibility = visibility
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                setTitleIconVisibility(url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Error callbacks use the WebView's current url, not the failed request's, so the
                // icons follow the page being shown.
                setTitleIconVisibility(view?.url)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                setTitleIconVisibility(view?.url)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                setTitleIconVisibility(view?.url)
            }
        }
        webView.loadUrl(vipUrl)
        rootView.findViewById<FontIconView>(R.id.mtsub_vip__iv_vip_sub_close).setOnClickListener {
            dismissWithDelay(rootView)
        }
        ivBack.setOnClickListener  {
            webView.goBack()
        }
        rootView.findViewById<RelativeLayout>(R.id.mtsub_vip__ll_vip_sub_product_rll).setOnClickListener {
            dismissWithDelay(rootView)
        }
        rootView.findViewById<MtSubGradientBackgroundLayout>(R.id.mtsub_vip__ll_vip_sub_product_submit).setOnClickListener {
            callback.onAgree()
            isAgreeClicked = true
            // Copies customParams into a new HashMap so that adding click_type leaves the
            // constructor's map unchanged.
            val params = HashMap(customParams)
            params["click_type"] = "agree"
            StatisticsUtils.reportEvent("vip_halfwindow_agreement_pop_click", customParams = params)
            dismissWithDelay(rootView)
        }
        val llVipSubProduct = rootView.findViewById<RelativeLayout>(R.id.mtsub_vip__ll_vip_sub_product_rl)
        VipSubFragmentPartOfAnimator.startEnterAnimation(rootView, llVipSubProduct, llVipSubProduct)
        return rootView
    }

    private fun dismissWithDelay(rootView: View) {
        // Any tap after the first during the same exit returns here, so dismiss is scheduled once
        // per exit.
        if (isDismissing) return
        isDismissing = true
        val llVipSubProduct = rootView.findViewById<RelativeLayout>(R.id.mtsub_vip__ll_vip_sub_product_rl)
        animateDialogCard(llVipSubProduct, llVipSubProduct)
        // Wait for the exit animation before dismissing
        backgroundScope().launch {
            delay(300)
            mainScope().launch {
                dismiss()
            }
        }
    }

    /**
     * Runs a value from 1 to 0 over 300 ms: the mask's alpha follows it and the card slides down
     * by its height times one minus the value. With a 600 px card, at 0.5 the card is half
     * transparent and 300 px down, and at 0 it is fully transparent and 600 px down. Here both
     * arguments are the same view, so it fades and slides at once.
     */
    private fun animateDialogCard(mask: View, dialogCard: View) {
        val cardHeight = dialogCard.height.toFloat()
        ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener { animation ->
                (animation.animatedValue as? Float)?.let {
                    mask.alpha = it
                    dialogCard.translationY = cardHeight * (1 - it)
                }
            }
            duration = 300L
            start()
        }
    }

    private fun setTransparentBackground() {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        setTransparentBackground()
        super.show()
        // Cleared after super.show so that a dialog shown again can run its exit animation.
        isDismissing = false
        setContentView(initView())
    }

    override fun dismiss() {
        super.dismiss()
        if (!isAgreeClicked) {
            val params = HashMap(customParams)
            params["click_type"] = "close"
            StatisticsUtils.reportEvent("vip_halfwindow_agreement_pop_click", customParams = params)
        }
        callback.onClose()
    }


    interface ServiceAgreementDialogCallback {
        fun onAgree()
        /**
         * onClose forwards to onDisagree by default, and onDisagree does nothing, so implementers
         * may override either one. Overriding onClose bypasses onDisagree.
         */
        fun onClose() = onDisagree()

        /** Closing without agreeing, under the meidou window's name. */
        fun onDisagree() {}
    }
}
