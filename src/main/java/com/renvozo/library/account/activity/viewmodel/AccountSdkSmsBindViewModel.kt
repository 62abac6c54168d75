/*
 * Runs the SMS step for binding, verifying, unbinding or changing a phone number, with the flow
 * picked by bindUiMode. loginWithSession reads that mode and the bind data from the activity
 * intent, so it has to run before any request. User actions from the SMS input screen arrive
 * through the overridden hooks. Each hook launches a coroutine on viewModelScope that calls
 * AccountBindModel, then shows a hint through hintLiveData, opens a captcha dialog that retries
 * the same request with a signed captcha, opens a conflict dialog, or finishes the activity with a
 * result. Finished flows are announced on both MTAccount's account live data and EventBus, and web
 * callers get a "js_script" extra in the result intent. The bean in verifyPhoneLiveData is the
 * phone being worked on, and bindFailLiveData receives 1 or 2 from the dialog handlers.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.Spanned
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountSdkWebViewActivity
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginSmsActivity
import com.renvozo.library.account.activity.model.AccountBindModel
import com.renvozo.library.account.activity.screen.AccountSdkLoginScreenActivity
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkBindDataBean
import com.renvozo.library.account.bean.AccountSdkIsRegisteredBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkPhoneExtra
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountsdkLoginSmsInputFragmentBinding
import com.renvozo.library.account.event.AccountSdkBindPhoneResultEvent
import com.renvozo.library.account.event.AccountSdkExitBindPhoneEvent
import com.renvozo.library.account.event.AccountSdkSkipBindPhoneEvent
import com.renvozo.library.account.event.inner.AccountSdkLoginOtherEvent
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.open.livedata.AccountLiveEvent
import com.renvozo.library.account.protocol.AccountSdkJsFunBindPhone
import com.renvozo.library.account.protocol.AccountSdkJsFunChangePhone
import com.renvozo.library.account.protocol.AccountSdkJsFunUnbindPhone
import com.renvozo.library.account.statistics.from.CheckPhoneRegisterFrom
import com.renvozo.library.account.util.AccountSdkCaptchaUtil
import com.renvozo.library.account.util.AccountSdkH5Router
import com.renvozo.library.account.util.AccountSdkRefreshUserUtil
import com.renvozo.library.account.util.login.AccountSdkLoginSuccessUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.AccountSdkBaseDialog
import com.renvozo.library.account.widget.AccountSdkBindPhoneNewDialog
import com.renvozo.library.account.widget.AccountSdkClickableBaseSpan
import com.renvozo.library.account.widget.AccountSdkLoginBaseDialog
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 单独的绑定、（忽略绑定并绑定）手机号入口
 */
class AccountSdkSmsBindViewModel(application: Application) :
    AccountSdkSmsViewModel(application) {

    /**
     * Starts as CANCEL_AND_BIND until setUiMode or loginWithSession replaces it. Every mode-based
     * getter below reads it again on each access, so a mode change shows up in the next request.
     */
    private var bindUiMode = BindUIMode.CANCEL_AND_BIND
    /**
     * Replaced by setBindData. Its platform is passed to every login-success call, and its
     * loginData decides which login screen onUnbindHistoryDialogClick opens.
     */
    private var bindData = AccountSdkBindDataBean()

    /**
     * Built on first access from whatever bindData holds at that moment. A later setBindData swaps
     * this.bindData but not the bean the model was given, so the intent setup in loginWithSession
     * has to come before the first request.
     */
    private val smsBindModel by lazy {
        AccountBindModel(
            application,
            bindData
        )
    }

    /**
     * Always returns the single lazy model. Every request in this class therefore shares its
     * state, such as mLoginData, mRegisterToken and mRegisterProcess.
     */
    private val bindModel: AccountBindModel
        get() = smsBindModel

    /**
     * Comes from the "show_unbind_old_phone" intent extra and defaults to true. In the non-change
     * conflict dialog, it decides whether the second button for logging in with the phone's
     * existing account is added.
     */
    private var showUnbindOldPhone = true

    /**
     * Given by the host through setClickListener. onBindingCreated attaches whatever value it
     * holds at that moment to tvIgnoreBind in IGNORE_AND_BIND mode.
     */
    private var clickListener: View.OnClickListener? = null

    /**
     * Sent with SMS and voice code requests and with service analytics. The when is used as an
     * expression with no else, so a new BindUIMode value won't compile until it is mapped here.
     */
    val bindTypeName: String
        get() = when (bindUiMode) {
            BindUIMode.VERIFY_BIND_PHONE, BindUIMode.UNBIND_PHONE -> "unbind_phone"
            BindUIMode.IGNORE_AND_BIND, BindUIMode.CANCEL_AND_BIND, BindUIMode.CHANGE_PHONE -> "bind_phone"
        }

    /**
     * True only for the two plain bind modes. It gates the click statistics sent by the input
     * hooks, so verify, unbind and change flows send none of them.
     */
    val isBindMode: Boolean
        get() = bindUiMode == BindUIMode.IGNORE_AND_BIND || bindUiMode == BindUIMode.CANCEL_AND_BIND

    /**
     * Copied into the from field of the verify bean in requestSmsCode and compared in
     * reportBindStatistics. For example, UNBIND_PHONE yields 7 and IGNORE_AND_BIND yields 2.
     */
    @get:CheckPhoneRegisterFrom
    val registerFrom: Int
        get() = when (bindUiMode) {
            BindUIMode.VERIFY_BIND_PHONE, BindUIMode.CHANGE_PHONE -> 8
            BindUIMode.UNBIND_PHONE -> 7
            BindUIMode.IGNORE_AND_BIND, BindUIMode.CANCEL_AND_BIND -> 2
        }

    override val analyticsScreenName: ScreenName
        get() = ScreenName.SMS_BIND

    /**
     * The page opened by the tap-here span built in onBindingCreated. Only the two modes that
     * build that span get a URL; every other mode gets an empty string.
     */
    private val functionUrl: String
        get() = when (bindUiMode) {
            BindUIMode.VERIFY_BIND_PHONE -> AccountSdkH5Router.getVerifyBindPhoneFunctionUrl()
            BindUIMode.UNBIND_PHONE -> AccountSdkH5Router.getUnbindPhoneFunctionUrl()
            else -> ""
        }

    override val isAdLogin: Boolean
        get() = false


    /**
     * 选择手机号区号
     */
    override fun bindFragment(fragment: Fragment) {
        // The statistic goes out only in bind modes. The area code picker is then started for a
        // result under request code 17, which the fragment receives in its own result callback.
        if (isBindMode) AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            "C12A2L1S5"
        )
        fragment.startActivityForResult(
            Intent(
                fragment.context,
                AccountSdkMobilePhoneCodeActivity::class.java
            ),
            17
        )
    }

    /**
     * The same event object is set on account live data and posted to EventBus before the activity
     * closes. RESULT_OK with an empty intent is set only when confirm is true; otherwise the
     * activity's existing result stays.
     */
    fun exitBindPhone(activity: Activity, confirm: Boolean) {
        val event = AccountSdkExitBindPhoneEvent(activity)
        MTAccount.getAccountLiveData().setValue(
            AccountLiveEvent(
                AccountLiveEvent.EXIT_BIND_PHONE,
                event
            )
        )
        EventBus.getDefault().post(event)
        if (confirm) {
            activity.setResult(Activity.RESULT_OK, Intent())
        }
        activity.finish()
    }

    /**
     * 中转界面交互，跳过绑定
     */
    fun skipBindPhone(activity: BaseAccountSdkActivity) {
        // If the model already holds login data, skipping completes the login with it through
        // AccountSdkLoginSuccessUtil. Otherwise a skip event goes to both live data and EventBus,
        // and the activity closes without a login.
        val loginData = bindModel.mLoginData
        if (loginData != null) {
            AccountSdkLoginSuccessUtil.loginSuccess(
                activity,
                bindData.platform,
                loginData
            )
        } else {
            val event = AccountSdkSkipBindPhoneEvent(activity, true)
            MTAccount.getAccountLiveData().setValue(
                AccountLiveEvent(
                    AccountLiveEvent.SKIP_BIND_PHONE,
                    event
                )
            )
            EventBus.getDefault().post(event)
            activity.finish()
        }
    }

    /**
     * 解绑手机（发请求）
     */
    fun unbindPhone(
        activity: BaseAccountSdkActivity,
        verifyPhoneDataBean: AccountSdkVerifyPhoneDataBean?,
        inputCode: String
    ) {
        // Loading is hidden before the result is checked, so both branches start without a
        // spinner. On success finishUnbindPhone sets the result and closes the screen; on failure
        // the server message goes to hintLiveData and the screen stays. A null bean is passed to
        // the model unchanged.
        viewModelScope.launch {
            activity.showLoading()
            val result = bindModel.unbindPhone(verifyPhoneDataBean, inputCode)
            activity.hideLoading()
            if (result.isSuccess()) {
                activity.showToast(R.string.account_sdk_verify_success_the_phone_is_unbind)
                finishUnbindPhone(activity)
            } else {
                hintLiveData.setValue(result.meta.msg)
            }
        }
    }

    override fun prepareSmsInput() {}

    /**
     * 设置 bind data：用在绑定页面
     */
    fun setBindData(bindData: AccountSdkBindDataBean) {
        // Only swaps this field. If smsBindModel already exists, it keeps the bean it was created
        // with.
        this.bindData = bindData
    }

    fun getBindData() = bindData

    /**
     * 设置 ui mode：用在绑定页面
     */
    fun setUiMode(mode: BindUIMode) {
        // Takes effect on the next read of any mode-based getter, including bindTypeName,
        // registerFrom and functionUrl. Views already set up by onBindingCreated are not rebuilt.
        bindUiMode = mode
    }

    fun getBindUiMode() = bindUiMode

    /**
     * SMS输入页
     */
    override fun onBindingCreated(
        baseActivity: BaseAccountSdkActivity,
        dataBinding: AccountsdkLoginSmsInputFragmentBinding
    ) {
        // Verify and unbind modes append a clickable tap-here link to the phone-unavailable text.
        // IGNORE_AND_BIND shows the ignore button. The other modes leave the binding untouched.
        when (bindUiMode) {
            BindUIMode.VERIFY_BIND_PHONE, BindUIMode.UNBIND_PHONE -> {
                val phoneUnavailable =
                    baseActivity.getString(R.string.accountsdk_dialog_phone_unavailable)
                val clickToJump = baseActivity.getString(R.string.account_sdk_tap_here)
                val fullText = phoneUnavailable + clickToJump
                // The link covers only the appended text. With a 20-character prefix and an
                // 8-character link, start is 20 and end is 28. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                // inserted at either edge out of the span.
                val clickTextStart = phoneUnavailable.length
                val clickTextEnd = clickTextStart + clickToJump.length
                val spannableString = SpannableString(fullText)
                val client = MTAccount.getUIClient()
                // The client's link color is passed to ContextCompat.getColor, so it is used as a
                // color resource id. If there is no UI client or its value is 0, color3F66FF is
                // used instead.
                val textColor = ContextCompat.getColor(
                    baseActivity,
                    if (client != null && client.getLinkColor() != 0) client.getLinkColor() else R.color.color3F66FF
                )
                spannableString.setSpan(
                    AccountSdkClickableBaseSpan(
                        textColor,
                        ClickableBaseSpanClickListener(baseActivity, functionUrl)
                    ), clickTextStart, clickTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Without LinkMovementMethod the TextView would not send the span's click. The
                // view is then made visible and given the spanned text.
                dataBinding.tvPhoneUnavailable.movementMethod = LinkMovementMethod.getInstance()
                dataBinding.tvPhoneUnavailable.visibility = View.VISIBLE
                dataBinding.tvPhoneUnavailable.text = spannableString
            }
            BindUIMode.IGNORE_AND_BIND -> {
                dataBinding.tvIgnoreBind.visibility = View.VISIBLE
                // This attaches the listener stored at this moment. Calling setClickListener later
                // does not reach this view.
                dataBinding.tvIgnoreBind.setOnClickListener(this.clickListener)
            }
            else -> {
            }
        }
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * 上报绑定数据统计
     */
    private fun reportBindStatistics() {
        // registerFrom is read once into a local, so every comparison uses the same value, and
        // mRegisterProcess picks the event set. For example, CHANGE_PHONE gives 8, so outside a
        // register process the else branch sends "C3A3L1". A bind mode gives 2 and sends "C12A3L1"
        // in both branches.
        val registerFrom = registerFrom
        if (bindModel.mRegisterProcess) {
            if (registerFrom == 2) {
                AccountStatisApi.sendEvent(
                    sceneType,
                    "12",
                    "3",
                    "C12A3L1"
                )
            } else {
                AccountStatisApi.sendEvent(
                    sceneType,
                    "4",
                    "3",
                    "C4A3L2"
                )
            }
        } else {
            when (registerFrom) {
                0 -> {
                    AccountStatisApi.sendEvent(
                        sceneType,
                        "4",
                        "3",
                        "C4A3L1"
                    )
                }
                2 -> {
                    AccountStatisApi.sendEvent(
                        sceneType,
                        "12",
                        "3",
                        "C12A3L1"
                    )
                }
                else -> {
                    AccountStatisApi.sendEvent(
                        sceneType,
                        "3",
                        "3",
                        "C3A3L1"
                    )
                }
            }
        }
    }

    override fun requestSmsCode(
        activity: BaseAccountSdkActivity,
        areaCode: String,
        phoneNum: String,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    ) {
        //统计
        if (isBindMode) AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            "C12A2L1S1"
        )
        // The bean carries the mode-based registerFrom plus the entered area code and number. It
        // is sent with isPhoneNumUI true and no signed captcha, so on success it is published to
        // the UI instead of starting a countdown.
        val dataBean = AccountSdkVerifyPhoneDataBean().apply {
            from = registerFrom
            phoneCC = areaCode
            this.phoneNum = phoneNum
        }
        requestSmsVerifyCode(activity, true, dataBean, null, onKeyboardCallback)
    }

    /**
     * Used both for the first request from the phone screen (isPhoneNumUI true) and for resends
     * from the code screen (false). When a captcha is required, it shows the captcha dialog and
     * calls itself again with the signed captcha and the same bean and flag, so a retry keeps the
     * original screen's handling.
     */
    private fun requestSmsVerifyCode(
        activity: BaseAccountSdkActivity,
        isPhoneNumUI: Boolean,
        dataBean: AccountSdkVerifyPhoneDataBean,
        captchaSigned: String?,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback?
    ) {
        viewModelScope.launch {
            activity.showLoading()
            val result = bindModel.requestSmsVerifyCode(
                sceneType, bindTypeName, dataBean, captchaSigned
            )
            // Every response code is reported with the mode's bind type name before branching,
            // including the code from each captcha retry.
            AccountAnalytics.reportService(
                result.meta.code, 0, bindTypeName, false
            )
            if (result.isSuccess()) {
                activity.hideKeyboard()
                // On the phone screen, success hands the bean to postVerifyPhoneData. On the code
                // screen the bean is already stored, so only the 60-second countdown restarts.
                if (isPhoneNumUI) {
                    postVerifyPhoneData(dataBean)
                } else {
                    startCountdown(60L)
                }
                showMessage(activity, activity.getString(R.string.account_verification_code_sent))
            } else {
                val metaBean = result.meta
                if (isCaptchaRequired(metaBean.code, metaBean.msg)) {
                    AccountSdkCaptchaUtil.showCaptchaDialog(
                        activity,
                        metaBean.code,
                        metaBean.msg,
                        onKeyboardCallback
                    ) { captcha, _ ->
                        requestSmsVerifyCode(
                            activity,
                            isPhoneNumUI,
                            dataBean,
                            AccountSdkLoginUtil.signCaptcha(captcha),
                            onKeyboardCallback
                        )
                    }
                } else {
                    // Errors that need no captcha hide the keyboard through the callback, when one
                    // was given; resends pass null. The error then goes to showMetaError on the
                    // phone screen or to hintLiveData on the code screen.
                    onKeyboardCallback?.onHideKeyboard()
                    if (isPhoneNumUI) {
                        showMetaError(activity, metaBean)
                    } else {
                        hintLiveData.setValue(result.meta.msg)
                    }
                }
            }
            // Runs after the captcha dialog has been opened. A retry from that dialog launches a
            // new coroutine that shows and hides its own loading.
            activity.hideLoading()
        }
    }

    /**
     * 重新获取短信验证码
     */
    override fun onLoginClick(activity: BaseAccountSdkActivity) {
        if (isBindMode) AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            "C12A2L2S4"
        )
        // With no bean stored in verifyPhoneLiveData there is nothing to resend, so the click
        // stops here after the statistic. Otherwise the stored bean is reused with isPhoneNumUI
        // false and no keyboard callback.
        val dataBean: AccountSdkVerifyPhoneDataBean =
            verifyPhoneLiveData.value ?: return
        requestSmsVerifyCode(activity, false, dataBean, null, null)
    }

    /**
     * 语音验证码入口
     */
    override fun onRegisterClick(activity: BaseAccountSdkActivity) {
        // Returns before the statistic, unlike onLoginClick, which sends its statistic even when
        // no phone is stored.
        val dataBean: AccountSdkVerifyPhoneDataBean =
            verifyPhoneLiveData.value ?: return
        //统计
        if (isBindMode) AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            "C12A2L2S7"
        )
        requestVoiceVerifyCode(activity, dataBean, null)
    }

    /**
     * Follows the SMS resend path: success hides the keyboard and restarts the 60-second
     * countdown, and a failure that needs a captcha retries with the signed captcha. Any other
     * failure goes to hintLiveData. There is no phone-screen branch because its only caller is
     * onRegisterClick.
     */
    private fun requestVoiceVerifyCode(
        activity: BaseAccountSdkActivity,
        dataBean: AccountSdkVerifyPhoneDataBean,
        captchaSigned: String?
    ) {
        viewModelScope.launch {
            activity.showLoading()
            val result = bindModel.requestVoiceVerifyCode(
                sceneType, bindTypeName, dataBean, captchaSigned
            )
            AccountAnalytics.reportService(
                result.meta.code, 0, bindTypeName, false
            )
            if (result.isSuccess()) {
                activity.hideKeyboard()
                startCountdown(60L)
            } else {
                val metaBean = result.meta
                if (isCaptchaRequired(metaBean.code, metaBean.msg)) {
                    AccountSdkCaptchaUtil.showCaptchaDialog(
                        activity,
                        metaBean.code,
                        metaBean.msg,
                        null
                    ) { captcha, _ ->
                        requestVoiceVerifyCode(
                            activity,
                            dataBean,
                            AccountSdkLoginUtil.signCaptcha(captcha)
                        )
                    }
                } else {
                    hintLiveData.setValue(result.meta.msg)
                }
            }
            activity.hideLoading()
        }
    }

    /**
     * The session argument is not used. Mode, bind data and the unbind-option flag come from the
     * intent extras "UiMode", "bind_data" and "show_unbind_old_phone". If the first two are
     * absent, the current values stay, while the flag falls back to true.
     */
    override fun loginWithSession(
        activity: FragmentActivity,
        session: LoginSession?
    ) {
        val uiMode =
            activity.intent.getSerializableExtra("UiMode") as BindUIMode?
        uiMode?.let { setUiMode(it) }
        val bindData =
            activity.intent.getSerializableExtra("bind_data") as AccountSdkBindDataBean?
        bindData?.let { setBindData(it) }
        showUnbindOldPhone =
            activity.intent.getBooleanExtra("show_unbind_old_phone", true)
    }

    /**
     * 绑定手机号（发请求）
     */
    private suspend fun bindPhone(
        activity: BaseAccountSdkActivity,
        verifyPhoneDataBean: AccountSdkVerifyPhoneDataBean,
        sms: String
    ) {
        // Called from the coroutine in sendCaptchaCode while loading is still showing, so loading
        // is hidden here before branching. On failure only the server message is shown.
        val result = bindModel.bindPhone(verifyPhoneDataBean, sms)
        activity.hideLoading()
        if (result.isSuccess()) {
            val loginBean = result.response!!
            reportBindStatistics()
            val lastUid = MTAccount.getUserId()
            // With an empty register token, a signed-in user whose id equals the returned uid
            // means the current account was bound, so finishBindPhone returns a JS script. A
            // different or missing login completes a login with the returned bean instead. A
            // non-empty token always goes straight to loginSuccess.
            if (bindModel.mRegisterToken.isEmpty()) {
                // 绑定之后，返回登录授权成功
                if (MTAccount.isLogin() && lastUid == loginBean.uid.toString()) {
                    // 用户登陆，绑定当前登录手机号
                    finishBindPhone(activity, verifyPhoneDataBean)
                } else {
                    // 新结果没有webview_token时，沿用当前登录数据中的webview_token
                    val webviewToken = loginBean.webview_token
                    // Empty and null count the same on both sides, so an empty stored token never
                    // overwrites anything.
                    if (webviewToken.isNullOrEmpty() && !bindModel.mLoginData?.webview_token.isNullOrEmpty()) {
                        loginBean.webview_token = bindModel.mLoginData?.webview_token
                    }
                    AccountSdkLoginSuccessUtil.loginSuccess(
                        activity,
                        bindData.platform,
                        loginBean
                    )
                }
            } else {
                AccountSdkLoginSuccessUtil.loginSuccess(
                    activity,
                    bindData.platform,
                    loginBean
                )
            }
        } else {
            hintLiveData.setValue(result.meta.msg)
        }
    }

    /**
     * 展示手机号已被绑定，是否需要绑定的弹窗
     *
     * @param activity      当前手机注册界面的activity
     * @param sceneType 场景化类型
     * @param phoneNumberBean 完整的手机号信息
     */
    private fun showBindPhoneDialog(
        activity: BaseAccountSdkActivity,
        sceneType: SceneType,
        dataUser: AccountSdkIsRegisteredBean.UserData,
        bindUser: AccountSdkIsRegisteredBean.UserData?,
        phoneNumberBean: AccountSdkVerifyPhoneDataBean,
        sms: String
    ) {
        // The change style needs both MTAccount's switch and IGNORE_AND_BIND mode. In that style,
        // continue associates the phone and the second button clears the number. Otherwise the
        // dialog says the phone belongs to another account, offers cancel and, when
        // showUnbindOldPhone is set, a button to log in with that account. The sceneType parameter
        // hides the property of the same name.
        val isDialogShowChangeStyle = MTAccount.isShowChangePhoneStyle()
                && this.bindUiMode === BindUIMode.IGNORE_AND_BIND
        // Built as non-cancelable, so each path ends in one of the click handlers. Every handler
        // dismisses the dialog itself except continue, which leaves that to requestAssocPhone.
        val dialog = AccountSdkBindPhoneNewDialog
            .Builder(activity)
            .apply {
                if (isDialogShowChangeStyle) {
                    setContent(
                        activity.getString(
                            R.string.the_phone_number_of_the_following_account,
                            phoneNumberBean.phoneNum
                        )
                    )
                        .setFirstButtonText(activity.getString(R.string.continue_str))
                        .setSecondButtonText(activity.getString(R.string.accountsdk_bindphone_fail_dialog_cancel))
                        .setTip(activity.getString(R.string.it_can_only_be_used_as_the_verification_phone_number))
                        .setOnFirstButtonClick { dialog -> onAssocDialogConfirm(sceneType, this@AccountSdkSmsBindViewModel, activity, phoneNumberBean, sms, dialog) }
                        .setOnSecondButtonClick { dialog -> onChangePhoneDialogConfirm(sceneType, this@AccountSdkSmsBindViewModel, dialog) }
                        .setHighlightTip(true)
                    AccountStatisApi.sendEvent(
                        sceneType,
                        "12",
                        "1",
                        "C12A1L4"
                    )
                } else {
                    setContent(
                        activity.getString(
                            R.string.account_sdk_the_phone_is_bind,
                            phoneNumberBean.phoneNum
                        )
                    )
                        .setFirstButtonText(activity.getString(R.string.accountsdk_bindphone_fail_dialog_cancel))
                        .setTip(activity.getString(R.string.unable_to_bind_it_to_the_current_account))
                        .setOnFirstButtonClick { dialog -> onBindDialogCancel(sceneType, this@AccountSdkSmsBindViewModel, dialog) }
                    AccountStatisApi.sendEvent(
                        sceneType,
                        "12",
                        "1",
                        "C12A1L3"
                    )
                    if (showUnbindOldPhone) {
                        setSecondButtonText(activity.getString(R.string.account_sdk_unbind_history_account))
                            .setOnSecondButtonClick { dialog -> onUnbindHistoryDialogClick(sceneType, this@AccountSdkSmsBindViewModel, phoneNumberBean, activity, dialog) }
                    }
                }
            }
            .setUserData(dataUser)
            .setCurrentUserData(bindUser)
            .setCancelText(activity.getString(R.string.accountsdk_cancel))
            .setCancelable(false)
            .setOnCancelClick { dialog -> onBindConfirmDialogClick(isDialogShowChangeStyle, sceneType, this@AccountSdkSmsBindViewModel, dialog) }

        dialog.create().apply { show() }
    }

    /**
     * 更换手机号弹窗
     */
    private fun onChangePhoneDialogConfirm(
        sceneType: SceneType,
        viewModel: AccountSdkSmsBindViewModel,
        dialog: AccountSdkBaseDialog
    ) {
        // Clears the number inside the bean held by verifyPhoneLiveData in place, without setting
        // a new LiveData value, and posts 2 to bindFailLiveData. Every caller passes this view
        // model itself as viewModel.
        dialog.dismiss()
        AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            "C12A2L4S1"
        )
        val originalPhone = viewModel.verifyPhoneLiveData.value
        if (originalPhone != null) {
            originalPhone.phoneNum = ""
        }
        viewModel.bindFailLiveData.postValue(2)
    }

    /**
     * 关联绑定弹窗确定按钮
     */
    private fun onAssocDialogConfirm(
        sceneType: SceneType,
        viewModel: AccountSdkSmsBindViewModel,
        activity: BaseAccountSdkActivity,
        dataBean: AccountSdkVerifyPhoneDataBean,
        sms: String,
        dialog: AccountSdkBaseDialog?
    ) {
        // The dialog stays open here. requestAssocPhone dismisses it on success or code 20159, and
        // on 40801 passes it to the fail dialog. The first attempt sends isAssocUnavailable false;
        // the fail dialog's sure button retries with true.
        AccountStatisApi.sendEvent(sceneType, "12", "2", "C12A2L4S2")
        viewModel.requestAssocPhone(activity, dialog, dataBean, sms, false)
    }

    /**
     * 绑定弹窗取消按钮
     */
    private fun onBindConfirmDialogClick(
        isDialogShowChangeStyle: Boolean,
        sceneType: SceneType,
        viewModel: AccountSdkSmsBindViewModel,
        dialog: AccountSdkBaseDialog
    ) {
        // Wired to the cancel text in both dialog styles. The statistic label depends on which
        // style was shown. It posts 1, unlike the other cancel paths that post 2, and leaves the
        // stored phone number as it is.
        dialog.dismiss()
        AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            if (isDialogShowChangeStyle) "C12A2L4S3" else "C12A2L3S3"
        )
        viewModel.bindFailLiveData.postValue(1)
    }

    /**
     * 取消绑定弹窗
     */
    private fun onBindDialogCancel(
        sceneType: SceneType,
        viewModel: AccountSdkSmsBindViewModel,
        dialog: AccountSdkBaseDialog
    ) {
        // First button of the non-change style. It clears the number and posts 2 like the
        // change-style second button, but sends its own statistic.
        dialog.dismiss()
        AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            "C12A2L3S1"
        )
        val originalPhone = viewModel.verifyPhoneLiveData.value
        if (originalPhone != null) {
            originalPhone.phoneNum = ""
        }
        viewModel.bindFailLiveData.postValue(2)
    }

    /**
     * 使用该手机号的历史账号登录
     */
    private fun onUnbindHistoryDialogClick(
        sceneType: SceneType,
        viewModel: AccountSdkSmsBindViewModel,
        dataBean: AccountSdkVerifyPhoneDataBean,
        activity: BaseAccountSdkActivity,
        dialog: AccountSdkBaseDialog
    ) {
        // Announces LOGIN_OTHER, then opens a login prefilled with this phone. Without loginData
        // in bindData, it goes through MTAccount.startLogin with a full- or half-screen builder
        // matching sceneType. With loginData, it starts the SMS login activity for full screen or
        // the login screen activity with 4 for half screen. The current activity finishes in every
        // case.
        dialog.dismiss()
        AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            "C12A2L3S2"
        )
        MTAccount.getAccountLiveData().setValue(
            AccountLiveEvent(
                AccountLiveEvent.LOGIN_OTHER,
                AccountSdkLoginOtherEvent()
            )
        )
        if (viewModel.bindData.loginData == null) {
            MTAccount.startLogin(
                activity,
                LoginBuilder(if (SceneType.FULL_SCREEN == sceneType) UI.FULL_SCREEN else UI.HALF_SCREEN)
                    .apply { phoneExtra = AccountSdkPhoneExtra(dataBean) }
            )
        } else if (SceneType.FULL_SCREEN == sceneType) {
            val session = LoginSession(LoginBuilder(UI.FULL_SCREEN)).apply {
                phoneExtra = AccountSdkPhoneExtra(dataBean)
            }
            AccountSdkLoginSmsActivity.start(activity, session)
        } else {
            val session = LoginSession(LoginBuilder(UI.HALF_SCREEN)).apply {
                phoneExtra = AccountSdkPhoneExtra(dataBean)
            }
            AccountSdkLoginScreenActivity.start(activity, session, 4)
        }
        activity.finish()
    }

    /**
     * 验证绑定手机号（验证码校验过 - 发请求）
     */
    private fun verifyBindPhone(
        activity: BaseAccountSdkActivity,
        phoneNumberBean: AccountSdkVerifyPhoneDataBean,
        sms: String
    ) {
        // Only checks the code. Success shows a toast and hands control to finishVerifyBindPhone;
        // failure sets the hint and keeps the screen.
        viewModelScope.launch {
            activity.showLoading()
            val result = bindModel.verifySmsCode(phoneNumberBean, sms)
            activity.hideLoading()
            if (result.isSuccess()) {
                activity.showToast(R.string.account_sdk_verify_success_please_setting_new_phone)
                finishVerifyBindPhone(activity)
            } else {
                hintLiveData.setValue(result.meta.msg)
            }
        }
    }

    /**
     * 验证手机号成功：返回结果并关闭页面
     */
    private fun finishVerifyBindPhone(activity: BaseAccountSdkActivity) {
        activity.apply {
            // The activity's own incoming intent is returned as the result data, so the caller
            // gets back the extras it sent.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 绑定手机号验证码成功：发送JS事件
     */
    private fun finishBindPhone(
        activity: BaseAccountSdkActivity,
        verifyPhoneDataBean: AccountSdkVerifyPhoneDataBean
    ) {
        // The stored user's phone is updated first, with the area code parsed to an Int. Then a
        // bind event with 0 and true goes to live data and EventBus. The result carries a
        // change-phone script in CHANGE_PHONE mode and a bind script otherwise.
        AccountSdkRefreshUserUtil.updatePhone(
            verifyPhoneDataBean.phoneCC.toInt(),
            verifyPhoneDataBean.phoneNum
        )
        val event = AccountSdkBindPhoneResultEvent(activity, 0, true)
        MTAccount.getAccountLiveData().setValue(
            AccountLiveEvent(
                AccountLiveEvent.BIND_PHONE,
                event
            )
        )
        EventBus.getDefault().post(event)
        val intent = Intent()
        val browserJsScript = if (bindUiMode == BindUIMode.CHANGE_PHONE) {
            AccountSdkJsFunChangePhone.buildChangePhoneScript(
                activity.intent,
                verifyPhoneDataBean.phoneCC,
                verifyPhoneDataBean.phoneNum
            )
        } else {
            AccountSdkJsFunBindPhone.buildBindScript(
                activity.intent,
                verifyPhoneDataBean.phoneCC,
                verifyPhoneDataBean.phoneNum
            )
        }
        // All result-returning finish methods in this class use the same "js_script" key.
        intent.putExtra(
            "js_script",
            browserJsScript
        )
        activity.apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 取消原有手机号：发送JS事件
     */
    private fun finishUnbindPhone(activity: BaseAccountSdkActivity) {
        // Clears the stored phone with area code 0 and a null number. The UNBIND_PHONE event
        // carries a bare Any() and is sent with postValue, so it reaches observers on a later
        // main-thread pass rather than at once.
        AccountSdkRefreshUserUtil.updatePhone(0, null)
        MTAccount.getAccountLiveData().postValue(
            AccountLiveEvent(
                AccountLiveEvent.UNBIND_PHONE,
                Any()
            )
        )
        val intent = Intent()
        val browserJsScript = AccountSdkJsFunUnbindPhone.buildUnbindScript(
            activity.intent
        )
        intent.putExtra(
            "js_script",
            browserJsScript
        )
        activity.apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 修改手机号成功：发送JS事件
     */
    fun finishChangePhone(
        activity: BaseAccountSdkActivity,
        changePhone: Boolean,
        oldAreaCode: String?,
        oldPhoneNumber: String?,
        newAreaCode: String?
    ) {
        // Only builds the change-phone result script from the values passed in and returns it.
        // Unlike finishBindPhone, it sends no user update and no account event.
        val intent = Intent()
        val browserJsScript = AccountSdkJsFunChangePhone.buildChangePhoneResultScript(
            activity.intent,
            changePhone,
            oldAreaCode,
            oldPhoneNumber,
            newAreaCode
        )
        intent.putExtra(
            "js_script",
            browserJsScript
        )
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    /**
     * 关联绑定弹窗
     */
    private fun showAssocFailDialog(
        activity: BaseAccountSdkActivity,
        dialog: AccountSdkBaseDialog?,
        dataBean: AccountSdkVerifyPhoneDataBean,
        sms: String
    ) {
        // Shown for code 40801. Cancel dismisses the bind dialog passed in, clears the stored
        // number and posts 2. Sure retries the association with isAssocUnavailable true, and a
        // repeated 40801 opens another of these dialogs. Close does nothing.
        val assocFailClickDialog = AccountSdkLoginBaseDialog.Builder(activity)
            .setTitle(activity.getString(R.string.accountsdk_login_dialog_title))
            .setContent(activity.getString(R.string.accountsdk_assoc_fail_dialog_content))
            .setCancelText(activity.getString(R.string.accountsdk_bindphone_fail_dialog_cancel))
            .setSureText(activity.getString(R.string.accountsdk_assoc_fail_dialog_sure))
            .setCancelable(false)
            .setShowClose(true)
            .setOnDialogItemClick(object : AccountSdkLoginBaseDialog.OnDialogItemClick {
                override fun onCancelClick() {
                    dialog?.dismiss()
                    val originalPhone = verifyPhoneLiveData.value
                    if (originalPhone != null) {
                        originalPhone.phoneNum = ""
                    }
                    bindFailLiveData.postValue(2)
                }

                override fun onSureClick() {
                    requestAssocPhone(activity, dialog, dataBean, sms, true)
                }

                override fun onCloseClick() {
                }
            })

        assocFailClickDialog.build().apply { show() }
    }

    /**
     * 获取关联手机号
     *
     * @param activity 界面
     */
    private fun requestAssocPhone(
        activity: BaseAccountSdkActivity,
        dialog: AccountSdkBaseDialog?,
        phoneNumBean: AccountSdkVerifyPhoneDataBean,
        sms: String,
        isAssocUnavailable: Boolean
    ) {
        // With a register token, the returned response completes the login. Otherwise, a signed-in
        // user whose id matches mLoginData's uid goes to handleBindSuccess. Any other case with
        // mLoginData gets the association fields copied in and then completes the login.
        viewModelScope.launch {
            activity.showLoading()
            val bindBean = bindModel.requestAssocPhone(phoneNumBean, sms, isAssocUnavailable)
            if (bindBean.isSuccess()) {
                dialog?.dismiss()
                if (bindModel.mRegisterToken.isNotEmpty()) {
                    AccountSdkLoginSuccessUtil.loginSuccess(
                        activity,
                        bindData.platform,
                        bindBean.response
                    )
                } else {
                    val lastUid = MTAccount.getUserId()
                    val loginData: AccountSdkLoginSuccessBean? = bindModel.mLoginData
                    if (MTAccount.isLogin() && lastUid == loginData?.uid.toString()) {
                        // 用户登陆，绑定当前登录手机号
                        handleBindSuccess(activity, bindBean.response!!)
                    } else if (loginData != null) {
                        // 把关联手机号信息写入当前登录数据
                        val response = bindBean.response!!
                        loginData.user.assocPhone = response.assocPhone
                        loginData.user.assocPhoneCc = response.assocPhoneCc
                        loginData.user.assocUid = response.assocUid
                        loginData.user.assocPhoneEncoded = response.assocPhoneEncoded
                        AccountSdkLoginSuccessUtil.loginSuccess(
                            activity,
                            bindData.platform,
                            loginData
                        )
                    }
                    // Runs on every success without a register token, including when mLoginData is
                    // null and nothing else was done.
                    activity.finish()
                }
            } else {
                // 40801 opens the fail dialog and keeps the bind dialog. 20159 closes the bind
                // dialog and shows the server message in a one-button dialog. Any other code only
                // sets the hint. Loading is hidden after every branch.
                if (bindBean.meta.code == 40801) {
                    showAssocFailDialog(activity, dialog, phoneNumBean, sms)
                } else {
                    if (bindBean.meta.code == 20159) {
                        dialog?.dismiss()
                        showErrorDialog(activity, bindBean.meta.msg ?: "")
                    } else {
                        hintLiveData.setValue(bindBean.meta.msg)
                    }
                }
            }
            activity.hideLoading()
        }
    }

    /**
     * 处理绑定返回的结果
     *
     * @param activity      界面
     * @param bindResult 绑定返回的结果
     */
    private fun handleBindSuccess(
        activity: BaseAccountSdkActivity,
        bindResult: AccountSdkLoginSuccessBean
    ) {
        // Refreshes the user from the bind result and sends a bind event with 1, where
        // finishBindPhone uses 0. The result carries a bind-result script built from the
        // association area code, phone and uid, with the code and uid turned into strings.
        AccountSdkRefreshUserUtil.refreshUser(activity, bindResult)
        val event = AccountSdkBindPhoneResultEvent(
            activity,
            1,
            true
        )
        MTAccount.getAccountLiveData().setValue(
            AccountLiveEvent(
                AccountLiveEvent.BIND_PHONE,
                event
            )
        )
        EventBus.getDefault().post(event)
        val intent = Intent()
        intent.putExtra(
            "js_script",
            AccountSdkJsFunBindPhone.buildBindResultScript(
                activity.intent,
                bindResult.assocPhoneCc.toString(),
                bindResult.assocPhone,
                bindResult.assocUid.toString()
            )
        )
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    /**
     * One sure button and not cancelable. Only sure reacts, posting 2 to bindFailLiveData. Callers
     * pass an empty string when the server message is null.
     */
    private fun showErrorDialog(activity: BaseAccountSdkActivity, content: String) {
        AccountSdkLoginBaseDialog.Builder(activity)
            .setContent(content)
            .setSureText(activity.getString(R.string.accountsdk_sure))
            .setShowCancel(false)
            .setCancelable(false)
            .setOnDialogItemClick(object : AccountSdkLoginBaseDialog.OnDialogItemClick {
                override fun onCancelClick() {

                }

                override fun onSureClick() {
                    bindFailLiveData.postValue(2)
                }

                override fun onCloseClick() {

                }
            })
            .build()
            .apply { show() }
    }


    /**
     * 提交短信验证码
     */
    override fun sendCaptchaCode(
        activity: BaseAccountSdkActivity,
        inputCode: String,
        isFullScreenUI: Boolean,
        onKeyboardCallback: AccountSdkCaptchaUtil.OnKeyboardCallback
    ) {
        //统计
        if (isBindMode) AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            if (isFullScreenUI) "C12A2L2S1" else "C12A2L2S5"
        )
        // Without a stored bean the code can't be submitted, so the call ends here, after the
        // bind-mode statistic above.
        val dataBean: AccountSdkVerifyPhoneDataBean =
            verifyPhoneLiveData.value ?: return
        // Verify and unbind modes each make their own request. IGNORE_AND_BIND, CANCEL_AND_BIND
        // and CHANGE_PHONE first ask whether the phone is already registered, checking the entered
        // code as part of that request.
        when (bindUiMode) {
            BindUIMode.VERIFY_BIND_PHONE -> verifyBindPhone(activity, dataBean, inputCode)
            BindUIMode.UNBIND_PHONE -> unbindPhone(activity, dataBean, inputCode)
            else -> viewModelScope.launch {
                activity.showLoading()
                val result = bindModel.checkPhoneIsRegistered(dataBean, inputCode)
                if (result.isSuccess()) {
                    val userBean = result.response
                    // is_registered 0 goes to bindPhone with loading still showing, and bindPhone
                    // hides it. Any other value hides loading and opens the conflict dialog.
                    if (userBean?.is_registered == 0) {
                        //未注册
                        bindPhone(activity, dataBean, inputCode)
                    } else {
                        activity.hideLoading()
                        val loginData = bindModel.mLoginData
                        val current_user = userBean!!.current_user
                        // Fills a blank screen name or avatar on the current user from mLoginData
                        // before that user is passed to the dialog. Fields that already have
                        // values are kept.
                        if (loginData != null && current_user != null) {
                            if (current_user.screen_name.isNullOrEmpty()) {
                                current_user.screen_name = loginData.user.screenName
                            }
                            if (current_user.avatar.isNullOrEmpty()) {
                                current_user.avatar = loginData.user.avatar
                            }
                        }
                        //展示关联手机号
                        showBindPhoneDialog(
                            activity,
                            sceneType,
                            userBean.user,
                            current_user,
                            dataBean,
                            inputCode
                        )
                    }
                } else {
                    // 25004 shows the server message in the error dialog. 20162 also cancels the
                    // running countdown before the hint. Any other code only sets the hint.
                    if (25004 == result.meta.code) {
                        activity.hideLoading()
                        showErrorDialog(activity, result.meta.msg ?: "")
                    } else {
                        if (result.meta.code == 20162) {
                            cancelCountdown()
                        }
                        activity.hideLoading()
                        hintLiveData.setValue(result.meta.msg)
                    }
                }
            }
        }
    }

    /**
     * Stores nothing. In bind modes it only sends a statistic whose label depends on whether the
     * box was ticked.
     */
    override fun setPolicyAgreed(isAgreed: Boolean) {
        if (isBindMode) AccountStatisApi.sendEvent(
            sceneType,
            "12",
            "2",
            if (isAgreed) "C12A2L2S6" else "C12A2L2S2"
        )
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the view model. The URL
     * is the functionUrl captured when the span was built. On click it gets the activity from the
     * base class's getActivity, does nothing if that is null, and otherwise opens the web view
     * with the client id, that URL and 20.
     */
    class ClickableBaseSpanClickListener(
        activity: Activity,
        private val functionUrl: String
    ) : AccountSdkClickableBaseSpan.WeakActivityClickListener<AccountSdkClickableBaseSpan>(activity) {
        override fun onClick(widget: View?, tag: AccountSdkClickableBaseSpan?) {
            getActivity()?.let { activity ->
                AccountSdkWebViewActivity.start(activity, MTAccount.getClientId(), functionUrl, null, 20)
            }
        }
    }
}
