/*
 * Sends a scanned QR code and its scan status to the account API, returning the parsed result or
 * null. The request carries the common parameters plus these two fields. It goes through a service
 * created for the current API host and runs inside executeApiRequest under a fixed log tag and a
 * true flag.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import com.renvozo.library.account.api.AccountApiService
import com.renvozo.library.account.api.RetrofitService
import com.renvozo.library.account.api.executeApiRequest
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountQrCodeResult
import com.renvozo.library.account.http.AccountSdkHttpUtils
import com.renvozo.library.account.open.MTAccount

/**
 * 授权相关操作
 */
class AccountAuthModel(private val application: Application) {
    /**
     * 扫描二维码
     *
     * @param qrCode 二维码
     * @param status 扫描状态
     */
    suspend fun scanQrCode(qrCode: String, status: String): AccountApiResult<AccountQrCodeResult>? {
        // Unlike the email registration requests, these parameters are sent without
        // addSignatureParams.
        val param = AccountSdkHttpUtils.getCommonParams()
        param["qr_code"] = qrCode
        param["status"] = status

        val accountService = RetrofitService.createService(
            MTAccount.getCurrentApiHost(),
            AccountApiService::class.java
        )
        return executeApiRequest(
            application,
            "AccountCommonModel#scanQrCode",
            true
        ) {
            accountService.scanQrCode(param)
        }
    }
}
