/*
 * Builds each page's address from one host constant and a fixed path, then opens it in
 * WebViewActivity through the private open. The six public methods differ only in the path they
 * append.
 */
package com.renvozo.vchatbeauty.utils

import android.content.Context
import com.renvozo.vchatbeauty.webview.WebViewActivity

/**
 * Opens the app's agreement and help pages in its web screen.
 */
object AboutUrlUtil {

    /**
     * Every page path is appended to this host, so changing it moves all six pages at once.
     */
    private const val H5_HOST = "https://h5.example"

    fun openAgreement(context: Context) = open(context, "$H5_HOST/agreements/index.html")

    fun openUserAgreement(context: Context) = open(context, "$H5_HOST/agreements/user-agreement.html")

    fun openPrivacyPolicy(context: Context) = open(context, "$H5_HOST/agreements/privacy-policy.html")

    fun openVipAgreement(context: Context) = open(context, "$H5_HOST/subscription/agreements/vip-service.html")

    fun openAutoRenewAgreement(context: Context) = open(context, "$H5_HOST/subscription/agreements/auto-renew.html")

    fun openSettingTutorial(context: Context) = open(context, "$H5_HOST/help/setting-tutorial.html")

    /**
     * The single route to WebViewActivity.start, so the way pages open can change in one place.
     */
    private fun open(context: Context, url: String) {
        WebViewActivity.start(context, url)
    }
}
