/*
 * Confirms, for the user already logged in, a login request identified by a QR code. onCreate
 * reads the code from the "data" extra and asks the view model for its details. On success the
 * screen shows the user's avatar, nickname and the requesting app's name, then reveals the cancel
 * and login buttons and attaches the agreement fragment. Login passes the policy check before
 * confirmLogin runs, while cancel and back call cancelLogin. Each outcome is posted as an
 * AUTH_LOGIN live event with a result code: 1 confirmed, 2 cancel or back, 3 when meta code is
 * 90401, 4 for other detail failures.
 */
package com.renvozo.library.account.activity.login

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountSdkContextWrapper
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.viewmodel.AccountAuthLoginViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountQrCodeResult
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.event.AccountAuthLoginResult
import com.renvozo.library.account.open.AccountUserBean
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.livedata.AccountLiveEvent
import com.renvozo.library.account.util.AccountLanauageUtil
import com.renvozo.library.account.util.AccountSdkImageLoadUtils
import java.util.Locale

class AccountQrCodeAuthLoginActivity : BaseAccountSdkActivity() {
    /**
     * Created on first access and scoped to this activity, so initSceneConfig runs only once even
     * though several handlers read this view model.
     */
    private val accountSdkRuleViewModel: AccountSdkRuleViewModel by lazy {
        ViewModelProvider(this)[AccountSdkRuleViewModel::class.java].apply {
            initSceneConfig(SceneType.FULL_SCREEN, 16)
        }
    }

    private val viewModel: AccountAuthLoginViewModel by lazy {
        ViewModelProvider(this).get(AccountAuthLoginViewModel::class.java)
    }

    /**
     * Assigned in onCreate before any observer or click listener is registered, and each of those
     * reads it.
     */
    private lateinit var qrCode: String

    /**
     * The AndroidViewModelFactory lets ViewModelProvider(this) construct view models that take the
     * Application.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)
    }

    override fun getResources(): Resources {
        // Resources are always resolved in simplified Chinese
        return super.getResources().also {
            // The configuration is updated in place only when the language differs. Once it has
            // been updated, later calls find the zh language and skip the update.
            if (it.configuration.locale.language != AccountLanauageUtil.AccountLanuage.ZHCN.lanCode) {
                it.updateConfiguration(
                    AccountSdkContextWrapper.createConfiguration(it, getZhCnLocale()),
                    it.displayMetrics
                )
            }
        }
    }

    /**
     * super runs first and finishes the activity, then the pending request is cancelled with the
     * stored code. Result 2 is posted, the same code the cancel button posts.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        viewModel.cancelLogin(qrCode)
        AccountAnalytics.reportAccountClick(
            AccountAccessPage(
                SceneType.FULL_SCREEN, ScreenName.AUTH_LOGIN
            ).setElementName("key_back")
                .setAgree(accountSdkRuleViewModel.isAgreed()).setScenesEnter(accountSdkRuleViewModel.pageExtra)
        )
        MTAccount.getAccountLiveData()
            .postValue(
                AccountLiveEvent(
                    AccountLiveEvent.AUTH_LOGIN,
                    AccountAuthLoginResult(2)
                )
            )
    }

    companion object {

        /**
         * Observer for the detail request started in onCreate. It dismisses the loading dialog
         * that onCreate showed. The buttons are made visible only on the success branch.
         */
        private fun onQrCodeLoaded(
            activity: AccountQrCodeAuthLoginActivity,
            bean: AccountUserBean,
            cancelBtn: View,
            loginBtn: View,
            result: AccountApiResult<*>
        ) {
            activity.dismissLoadingDialog()
            if (result.isSuccess()) {
                // Set before any report so that the view report and later click reports carry it.
                // It is null when the response is missing.
                activity.accountSdkRuleViewModel.pageExtra = (result.response as AccountQrCodeResult?)?.extra
                val title = activity.findViewById<TextView>(R.id.accountsdk_login_top_title)
                val avatarView = activity.findViewById<ImageView>(R.id.iv_avatar)
                val nameView = activity.findViewById<TextView>(R.id.tv_nick_name)
                AccountSdkImageLoadUtils.loadAvatar(
                    avatarView,
                    bean.avatar
                )
                nameView.text = bean.screenName
                // If the response or its appName is null, the title is formatted with an empty app
                // name.
                title.text = activity.getString(
                    R.string.account_auth_login_to_zh,
                    (result.response as AccountQrCodeResult?)?.appName ?: ""
                )

                cancelBtn.visibility = View.VISIBLE
                loginBtn.visibility = View.VISIBLE

                activity.accountSdkRuleViewModel.isOperatorSet = true
                // replace, not add, keeps a single fragment in the container if this observer
                // fires again.
                activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
                    .commit()

                AccountAnalytics.reportAccountView(
                    AccountAccessPage(
                        SceneType.FULL_SCREEN,
                        ScreenName.AUTH_LOGIN
                    ).setAgree(activity.accountSdkRuleViewModel.isAgreed())
                        .setScenesEnter(activity.accountSdkRuleViewModel.pageExtra)
                )
            } else {
                // Any failure ends the screen: meta code 90401 posts result 3, and any other code
                // posts result 4. After that a toast is shown and the activity finishes.
                val event = if (result.meta.code == 90401) {
                    AccountLiveEvent(
                        AccountLiveEvent.AUTH_LOGIN,
                        AccountAuthLoginResult(3)
                    )
                } else {
                    AccountLiveEvent(
                        AccountLiveEvent.AUTH_LOGIN,
                        AccountAuthLoginResult(4)
                    )
                }
                MTAccount.getAccountLiveData().postValue(event)
                // The server message is used when present, otherwise the fixed request-error
                // string.
                val msg = result.meta.msg ?: activity.getString(R.string.accountsdk_login_request_error_zh)
                activity.showToast(msg)
                activity.finish()
            }
        }

        /**
         * Cancels the pending request, reports "cancel_login", posts result 2 and closes the
         * screen.
         */
        private fun onCancelClick(activity: AccountQrCodeAuthLoginActivity, view: View) {
            activity.viewModel.cancelLogin(activity.qrCode)
            AccountAnalytics.reportAccountClick(
                AccountAccessPage(
                    SceneType.FULL_SCREEN, ScreenName.AUTH_LOGIN
                ).setElementName("cancel_login")
                    .setAgree(activity.accountSdkRuleViewModel.isAgreed()).setScenesEnter(activity.accountSdkRuleViewModel.pageExtra)
            )
            MTAccount.getAccountLiveData()
                .postValue(
                    AccountLiveEvent(
                        AccountLiveEvent.AUTH_LOGIN,
                        AccountAuthLoginResult(2)
                    )
                )

            activity.finish()
        }

        /**
         * Login proceeds only through the checkPolicy callback. The "login" click report is sent
         * after the checkPolicy call whatever its outcome, with isAgreed as it stands at that
         * moment.
         */
        private fun onLoginClick(activity: AccountQrCodeAuthLoginActivity, view: View) {
            activity.accountSdkRuleViewModel.checkPolicy(activity) {
                onVerifiedLogin(activity)
            }

            AccountAnalytics.reportAccountClick(
                AccountAccessPage(
                    SceneType.FULL_SCREEN, ScreenName.AUTH_LOGIN
                ).setElementName("login")
                    .setAgree(activity.accountSdkRuleViewModel.isAgreed()).setScenesEnter(activity.accountSdkRuleViewModel.pageExtra)
            )
        }

        private fun onVerifiedLogin(activity: AccountQrCodeAuthLoginActivity) {
            activity.requestLogin()
        }

        /**
         * Observer for confirmLogin. Success posts result 1 and finishes. Code 90401 posts result
         * 3 and finishes, and the toast is still shown. Any other failure only shows the toast and
         * leaves the screen open, so login can be tapped again.
         */
        private fun onAuthResult(activity: AccountQrCodeAuthLoginActivity, result: AccountApiResult<*>) {
            activity.dismissLoadingDialog()
            if (result.isSuccess()) {
                MTAccount.getAccountLiveData().postValue(
                    AccountLiveEvent(
                        AccountLiveEvent.AUTH_LOGIN,
                        AccountAuthLoginResult(1)
                    )
                )
                activity.finish()
            } else {
                if (result.meta.code == 90401) {
                    MTAccount.getAccountLiveData().postValue(
                        AccountLiveEvent(
                            AccountLiveEvent.AUTH_LOGIN,
                            AccountAuthLoginResult(3)
                        )
                    )
                    activity.finish()
                }
                activity.showToast(result.meta.msg ?: activity.getString(R.string.accountsdk_login_request_error_zh))
            }
        }
    }

    /**
     * Each call registers a new observer on the LiveData returned by confirmLogin. The loading
     * dialog shown here is dismissed in onAuthResult.
     */
    private fun requestLogin() {
        showLoadingDialog()
        viewModel.confirmLogin(qrCode).observe(this) { result ->
            onAuthResult(this@AccountQrCodeAuthLoginActivity, result)
        }
    }

    private fun getZhCnLocale(): Locale {
        AccountLanauageUtil.AccountLanuage.ZHCN.let {
            return Locale(it.lanCode, it.countryCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userBean = MTAccount.getLoginUserBean()
        val qrCode = intent.getStringExtra("data")
        // Without a logged-in user or a non-empty code, the activity finishes before any layout,
        // request or listener is set up.
        if (userBean == null || qrCode.isNullOrEmpty()) {
            finish()
        } else {
            this.qrCode = qrCode

            setContentView(R.layout.account_auth_login_activity)
            // The buttons are looked up once and handed to onQrCodeLoaded, which makes them
            // visible on success.
            val cancelBtn: View = findViewById(R.id.btn_cancel_login)
            val loginBtn: View = findViewById(R.id.btn_auth_login)

            showLoadingDialog()
            viewModel.requestQrCodeInfo(this.qrCode).observe(this) {
                onQrCodeLoaded(this@AccountQrCodeAuthLoginActivity, userBean, cancelBtn, loginBtn, it)
            }

            cancelBtn.setOnClickListener {
                onCancelClick(this@AccountQrCodeAuthLoginActivity, it)
            }

            loginBtn.setOnClickListener {
                onLoginClick(this@AccountQrCodeAuthLoginActivity, it)
            }
        }
    }
}
