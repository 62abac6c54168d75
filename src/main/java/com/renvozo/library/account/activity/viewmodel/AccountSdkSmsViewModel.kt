/*
 * Serves as the base view model for SMS login and registration. Subclasses implement code
 * requests, login and register actions, and this class holds the shared sessions, the linked rule
 * view model and the LiveData the page observes. A CountDownTimer drives the resend countdown: it
 * posts the remaining milliseconds to countdownLiveData and posts -1 when it ends or is cancelled.
 * Starting a new countdown cancels the old one, so only one timer is active. canShowOneKey
 * combines the login session with the scene type and the full-screen-only setting.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import android.os.CountDownTimer
import android.text.SpannableString
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.login.BindFailLiveData
import com.renvozo.library.account.bean.AccountSdkPhoneExtra
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountsdkLoginSmsInputFragmentBinding
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.login.LoginSession

abstract class AccountSdkSmsViewModel(application: Application) :
    BaseLoginRegisterViewModel(application) {

    abstract fun setPolicyAgreed(isChecked: Boolean)

    abstract fun onLoginClick(baseActivity: BaseAccountSdkActivity)

    abstract fun onRegisterClick(baseActivity: BaseAccountSdkActivity)

    /**
     * Returns null by default, so only subclasses that override it supply agreement text.
     */
    open fun createAgreementText(baseActivity: BaseAccountSdkActivity): SpannableString? = null

    open fun onBindingCreated(
        baseActivity: BaseAccountSdkActivity,
        dataBinding: AccountsdkLoginSmsInputFragmentBinding
    ) {
    }

    open fun onAreaPhoneChanged(areaCode: String, phoneNumber: String) {

    }

    /** Asks the server to send the code to the phone typed on the input page. */
    abstract fun requestSmsCode(
        baseActivity: BaseAccountSdkActivity,
        areaCode: String,
        phone: String, onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    )

    var loginSession: LoginSession? = null
    /**
     * This link to the policy view model is optional, and nothing in this class reads it.
     */
    var ruleViewModel: AccountSdkRuleViewModel? = null
    var phoneExtra: AccountSdkPhoneExtra? = null
    var adLoginSession: AdLoginSession? = null

    abstract fun bindFragment(fragment: Fragment)

    /**
     * Values are posted with postValue, so they may be set from any thread and are delivered on
     * the main thread. A value of -1 means no countdown is running.
     */
    val countdownLiveData = MutableLiveData<Long>()
    val enableLiveData = MutableLiveData<Boolean>()
    private var countDownTimer: CountDownTimer? = null

    fun startCountdown(duration: Long) {
        countDownTimer?.cancel()
        setCodeSendable(true)
        // The duration is in seconds. Example: startCountdown(60) builds a 60000 ms timer that
        // ticks every 1000 ms. It posts values near 60000, 59000 and so on, then -1 from onFinish.
        countDownTimer = object : CountDownTimer(duration * 1000L, 1000L) {
            override fun onFinish() {
                setCodeSendable(false)
                countdownLiveData.postValue(-1L)
            }

            override fun onTick(millisUntilFinished: Long) {
                countdownLiveData.postValue(millisUntilFinished)
            }
        }
        countDownTimer?.start()
    }

    /**
     * A cancelled CountDownTimer does not call onFinish, so -1 is posted here directly.
     * codeSendable is left unchanged.
     */
    fun cancelCountdown() {
        countDownTimer?.cancel()
        countdownLiveData.postValue(-1L)
    }

    val verifyPhoneLiveData = MutableLiveData<AccountSdkVerifyPhoneDataBean>()

    /** The code typed on the verify step; cleared when the step is shown again. */
    val smsCodeLiveData = MutableLiveData<String>()

    val bindFailLiveData = BindFailLiveData()

    fun postVerifyPhoneData(verifyPhoneDataBean: AccountSdkVerifyPhoneDataBean) {
        verifyPhoneLiveData.postValue(verifyPhoneDataBean)
    }

    /**
     * Marked volatile so reads through isCodeSendable see writes from other threads without
     * locking.
     */
    @Volatile
    private var codeSendable = true

    var isEnabled = true

    private fun setCodeSendable(codeSendable: Boolean) {
        this.codeSendable = codeSendable
    }

    // 验证类型
    var verifyType = 1
    abstract val isAdLogin: Boolean
    open val needPolicyCheck: Boolean = true
    abstract fun prepareSmsInput()
    abstract fun sendCaptchaCode(
        baseActivity: BaseAccountSdkActivity, phone: String, isVoice: Boolean,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    )

    abstract fun loginWithSession(activity: FragmentActivity, loginSession: LoginSession?)
    val hintLiveData = MutableLiveData<String>()
    val isCodeSendable get() = codeSendable

    /**
     * Example: with a session present and a sceneType other than FULL_SCREEN, the one-key option
     * shows only if AccountSdkConfig.isFullScreenOnly() returns false. Without a session it never
     * shows.
     */
    fun canShowOneKey(): Boolean {
        return loginSession != null && (sceneType == SceneType.FULL_SCREEN || !AccountSdkConfig.isFullScreenOnly())
    }
}
