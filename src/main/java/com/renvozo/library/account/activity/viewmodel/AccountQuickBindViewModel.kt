package com.renvozo.library.account.activity.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.R
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.bind.AccountSdkBindActivity
import com.renvozo.library.account.activity.model.AccountBindModel
import com.renvozo.library.account.bean.AccountSdkBindDataBean
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.event.AccountSdkBindPhoneResultEvent
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.open.livedata.AccountLiveEvent
import com.renvozo.library.account.protocol.AccountSdkJsFunBindPhone
import com.renvozo.library.account.quicklogin.BaseToken
import com.renvozo.library.account.quicklogin.OnTokenCallback
import com.renvozo.library.account.quicklogin.QuickLoginFactory
import com.renvozo.library.account.util.login.AccountSdkLoginSuccessUtil
import com.renvozo.library.account.widget.AccountSdkLoginBaseDialog
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Binds the SIM's own number (the carrier's one-tap token) to the account; the SMS bind page is
 * the way out when the carrier gives no token.
 */
class AccountQuickBindViewModel(application: Application) : BaseViewModel(application) {
    var uiMode: BindUIMode = BindUIMode.CANCEL_AND_BIND
        private set
    var bindData = AccountSdkBindDataBean()
        private set
    private var handleCode: String? = null
    private var showUnbindOldPhone = true
    private var bindModel = AccountBindModel(application, bindData)

    /** Mode, bind data, the page's handle code and the old-phone flag, from the page's intent. */
    fun initFromIntent(activity: Activity) {
        val intent = activity.intent
        (intent.getSerializableExtra("UiMode") as BindUIMode?)?.let { uiMode = it }
        (intent.getSerializableExtra("bind_data") as AccountSdkBindDataBean?)?.let {
            bindData = it
            bindModel = AccountBindModel(getApplication(), it)
        }
        handleCode = intent.getStringExtra("handle_code")
        showUnbindOldPhone = intent.getBooleanExtra("show_unbind_old_phone", true)
    }

    /** The carrier token for the SIM's number; null when the carrier gave none. */
    fun getToken(activity: BaseAccountSdkActivity, operator: MobileOperator, screenType: String): LiveData<BaseToken?> {
        val data = MutableLiveData<BaseToken?>()
        activity.showLoadingDialog()
        QuickLoginFactory.getQuickLogin(operator).getToken(activity, object : OnTokenCallback<BaseToken> {
            override fun onTokenFailed(operator: MobileOperator) {
                activity.dismissLoadingDialog()
                data.postValue(null)
            }

            override fun onTokenSuccess(operator: MobileOperator, token: BaseToken) {
                activity.dismissLoadingDialog()
                data.postValue(token)
            }
        }, screenType, ScreenName.QUICK_BIND)
        return data
    }

    /**
     * A number that already belongs to another account is refused with the server's word;
     * otherwise it is bound: the signed-in user's page closes with the bind script, a login in
     * progress completes with the bound account.
     */
    fun checkAndBind(activity: BaseAccountSdkActivity, operator: MobileOperator, token: BaseToken, securityPhone: String) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val registered = bindModel.checkPhoneIsRegisteredQuick(operator, token)
            val user = registered.response?.user
            if (registered.isSuccess() && registered.response?.is_registered == 1 && user != null
                && user.uid.toString() != MTAccount.getUserId()) {
                activity.dismissLoadingDialog()
                showErrorDialog(activity, activity.getString(R.string.accountsdk_quick_bind_registered, securityPhone))
                return@launch
            }
            val result = bindModel.bindPhoneByOperator(operator, token)
            activity.dismissLoadingDialog()
            val loginBean = result.response
            if (!result.isSuccess() || loginBean == null) {
                activity.showToast(result.meta.msg)
                return@launch
            }
            if (bindModel.mRegisterToken.isEmpty() && MTAccount.isLogin() && MTAccount.getUserId() == loginBean.uid.toString()) {
                val event = AccountSdkBindPhoneResultEvent(activity, 0, true)
                MTAccount.getAccountLiveData().setValue(AccountLiveEvent(AccountLiveEvent.BIND_PHONE, event))
                EventBus.getDefault().post(event)
                val phone = loginBean.user?.phone
                val data = Intent().putExtra(
                    "js_script",
                    AccountSdkJsFunBindPhone.buildBindScript(activity.intent, loginBean.user?.phoneCc?.toString(), phone)
                )
                activity.setResult(Activity.RESULT_OK, data)
                activity.finish()
            } else {
                AccountSdkLoginSuccessUtil.loginSuccess(activity, bindData.platform, loginBean)
            }
        }
    }

    /** Leaves the bind as the SMS bind page does: listeners are told (live event 3 and EventBus), the page closes. */
    fun exitBindPhone(activity: Activity) = smsBind().exitBindPhone(activity, false)

    /** Skips the bind as the SMS bind page does: a login in progress completes; else listeners are told (live event 4) and the page closes. */
    fun skipBindPhone(activity: BaseAccountSdkActivity) = smsBind().skipBindPhone(activity)

    /** The SMS bind's view model over this page's bind data (its bind model reads the same login data). */
    private fun smsBind() = AccountSdkSmsBindViewModel(getApplication()).apply { setBindData(bindData) }

    /** Binds another number by SMS code on the bind page, in the same mode. */
    fun startSmsBind(activity: Activity) {
        val intent = AccountSdkBindActivity.createIntentWithBindData(
            activity, uiMode, bindData, handleCode, false, showUnbindOldPhone
        )
        activity.startActivityForResult(intent, REQUEST_SMS_BIND)
    }

    /** The carrier refused three times: offer the SMS bind. */
    fun showBindFailDialog(activity: BaseAccountSdkActivity) {
        AccountSdkLoginBaseDialog.Builder(activity)
            .setContent(activity.getString(R.string.accountsdk_quick_bind_fail_dialog))
            .setLeftText(activity.getString(R.string.accountsdk_cancel))
            .setRightText(activity.getString(R.string.accountsdk_quick_bind_use_sms))
            .setOnDialogItemClick(object : AccountSdkLoginBaseDialog.OnDialogItemClick {
                override fun onRightBtnClick() {
                    startSmsBind(activity)
                }
            })
            .build()
            .show()
    }

    private fun showErrorDialog(activity: BaseAccountSdkActivity, content: String) {
        AccountSdkLoginBaseDialog.Builder(activity)
            .setContent(content)
            .setSureText(activity.getString(R.string.accountsdk_sure))
            .build()
            .show()
    }

    companion object {
        const val REQUEST_SMS_BIND = 1
    }
}
