package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.model.AccountAuthModel
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountQrCodeResult
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The logged-in user's answers to another device's login QR code: scanned (the app asking is
 * shown), confirmed, or cancelled.
 */
class AccountAuthLoginViewModel(application: Application) : AndroidViewModel(application) {
    private val model = AccountAuthModel(application)

    private fun scan(qrCode: String, status: String): LiveData<AccountApiResult<AccountQrCodeResult>> {
        val data = MutableLiveData<AccountApiResult<AccountQrCodeResult>>()
        viewModelScope.launch {
            data.value = model.scanQrCode(qrCode, status) ?: AccountApiResult(
                AccountApiResult.MetaBean(msg = getApplication<Application>().getString(R.string.accountsdk_login_request_error_zh))
            )
        }
        return data
    }

    /** Tells the server the code was scanned; the answer names the app asking. */
    fun requestQrCodeInfo(qrCode: String) = scan(qrCode, STATUS_SCANNED)

    /** The user lets the other device log in. */
    fun confirmLogin(qrCode: String) = scan(qrCode, STATUS_CONFIRMED)

    /** The user refused; sent even when the page is closing. */
    fun cancelLogin(qrCode: String) {
        GlobalScope.launch { model.scanQrCode(qrCode, STATUS_CANCELLED) }
    }

    companion object {
        const val STATUS_SCANNED = "1"
        const val STATUS_CONFIRMED = "2"
        const val STATUS_CANCELLED = "3"
    }
}
