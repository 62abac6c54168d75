package com.renvozo.library.account.util

import android.app.Activity
import android.net.Uri
import com.renvozo.library.account.activity.AccountSdkWebViewActivity
import com.renvozo.library.account.open.MTAccount

/**
 * The account H5 pages the native pages lead to.
 */
object AccountSdkH5Router {
    private const val DISPATCH = "/index.html#/client/dispatch?action="

    /** The page of the bound phone's verification. */
    @JvmStatic
    fun getVerifyBindPhoneFunctionUrl(): String = DISPATCH + "verify_bind_phone"

    /** The page of unbinding the phone. */
    @JvmStatic
    fun getUnbindPhoneFunctionUrl(): String = DISPATCH + "unbind_phone"

    /** Opens the H5 page of the carrier's terms for the one-tap login or bind. */
    @JvmStatic
    fun openOperatorAgreement(activity: Activity, operatorName: String?) {
        AccountSdkWebViewActivity.start(activity, MTAccount.getClientId(), DISPATCH + "operator_agreement", "&operator=" + (operatorName ?: ""))
    }

    /**
     * Opens the H5 page of a help-centre step (from: the source, page: the step) for the account
     * found by id or nickname.
     */
    @JvmStatic
    fun openPage(activity: Activity, from: Int, page: Int, accountId: String?, accountName: String?) {
        val params = StringBuilder("&from=$from&page=$page")
        if (!accountId.isNullOrEmpty()) params.append("&uid=").append(accountId)
        if (!accountName.isNullOrEmpty()) params.append("&screen_name=").append(Uri.encode(accountName))
        AccountSdkWebViewActivity.start(activity, MTAccount.getClientId(), DISPATCH + "help", params.toString())
    }
}
