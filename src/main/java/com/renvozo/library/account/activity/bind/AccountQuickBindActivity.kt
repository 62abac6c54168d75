/*
 * Full-screen page that binds a phone number using the number the mobile operator reports for the
 * device, with SMS binding as an alternative. onCreate finds the operator and closes if there is
 * none. It then loads the view model from the intent, sends view statistics and wires the views.
 * Quick-login network monitoring runs from onCreate to onDestroy. Tapping bind asks the view model
 * for an operator token; a token starts the check-and-bind flow, while failed requests are counted
 * until a failure dialog appears. Back, the top bar buttons and skip all go through
 * handleBackAction, whose effect depends on the view model's BindUIMode.
 */
package com.renvozo.library.account.activity.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.viewmodel.AccountQuickBindViewModel
import com.renvozo.library.account.agreement.AgreementResManager
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkBindDataBean
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.BaseToken
import com.renvozo.library.account.quicklogin.QuickLoginFactory
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.AccountSdkTipsUtil
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.MobileOperatorUtil
import com.renvozo.library.account.widget.AccountCustomButton
import com.renvozo.library.account.widget.AccountSdkNewTopBar

/**
 * 快速绑定手机页面
 */
class AccountQuickBindActivity : BaseAccountLoginRegisterActivity() {
    // 运营商
    private lateinit var mobileOperator: MobileOperator

    // ViewModel
    private val viewModel by lazy {
        // Activity-scoped view model that holds the bind data and UI mode this page reads.
        ViewModelProvider(this).get(AccountQuickBindViewModel::class.java)
    }

    // 获取token失败的次数
    private var failCount = 0

    override fun getStackType(): Int {
        return 11
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a page started for a result returns RESULT_OK, its code and data are passed on to
        // this page's caller and this page closes too; other results leave it open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onBackPressed() {
        // Back runs the mode-dependent action first, then records the back-key event with the
        // operator's statistics name.
        handleBackAction()
        // 返回键点击打点
        AccountStatisApi.sendEventWithValue(
            SceneType.FULL_SCREEN,
            "13",
            "2",
            "C13A2L1S5",
            MobileOperator.getStaticsOperatorName(mobileOperator)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_quick_bind_fullscreen)

        // Turned on before the operator check; onDestroy turns it off, and that also runs when the
        // page finishes early.
        QuickLoginNetworkMonitor.setMonitoring(true)

        // 获取运营商
        val mobileOperator = MobileOperatorUtil.getMobileOperator(this)
        // Everything below uses the operator, so without one the page closes before the view model
        // or views are set up.
        if (mobileOperator == null) {
            finish()
            return
        }

        this.mobileOperator = mobileOperator
        // 初始化ViewModel
        viewModel.initFromIntent(this)

        AccountStatisApi.sendEventWithValue(
            SceneType.FULL_SCREEN,
            "13",
            "1",
            "C13A1L1",
            MobileOperator.getStaticsOperatorName(mobileOperator)
        )

        // The login-process flag is true when the bind data carries login data.
        AccountAnalytics.reportAccountView(
            AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.QUICK_BIND).setLoginProcess(
                viewModel.bindData.loginData != null
            )
        )

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        QuickLoginNetworkMonitor.setMonitoring(false)
    }

    fun initViews() {
        val topBar: AccountSdkNewTopBar = findViewById(R.id.accountsdk_login_top_bar)
        val tvAgreement: TextView = findViewById(R.id.tv_login_agreement)
        val tvLoginTips = findViewById<TextView>(R.id.tv_login_quick_number)
        val skipButton = findViewById<View>(R.id.btn_skip_bind)

        // 获取运营商号码
        val quickNumber = QuickLoginFactory.getQuickLogin(mobileOperator).getSecurityPhone()

        // IGNORE_AND_BIND swaps the back arrow for a right-side close icon and shows the skip
        // button; both still lead to handleBackAction.
        if (viewModel.uiMode == BindUIMode.IGNORE_AND_BIND) {
            // 隐藏左侧返回键
            topBar.setBackAndRightVisibility(View.GONE, View.VISIBLE)
            topBar.setRightImageResource(AccountSdkUiManager.getCloseIconRes())
            skipButton.visibility = View.VISIBLE
        }

        tvLoginTips.text = quickNumber
        tvAgreement.text = AgreementResManager.getAgreementText(this, mobileOperator.operatorName)
        AccountSdkTipsUtil.bindAgreementClick(this, tvAgreement, mobileOperator.operatorName)

        // 事件
        val onClickListener: View.OnClickListener = View.OnClickListener { onBindClick(this) }
        // Back, close and skip share one listener, so they record the same event and take the same
        // mode-dependent action.
        topBar.setOnBackClickListener(onClickListener)
        topBar.setOnRightBtnClickListener(onClickListener)
        skipButton.setOnClickListener(onClickListener)

        val tvOperator = findViewById<TextView>(R.id.tv_login_operator)
        tvOperator.text = AgreementResManager.getOperatorText(this, mobileOperator.operatorName)

        val tvSecondTitle = findViewById<TextView>(R.id.accountsdk_login_top_content)
        if (viewModel.uiMode == BindUIMode.IGNORE_AND_BIND) {
            tvSecondTitle.text =
                resources.getString(R.string.accountsdk_bind_phone_second_tilte_zh)
        }

        val btnBind: AccountCustomButton = findViewById(R.id.btn_bind)
        btnBind.setText(R.string.accountsdk_quick_bind_button)
        // The operator number read above is what a tap passes on to the bind flow.
        btnBind.setOnClickListener { onSecurityPhoneClick(this, quickNumber) }

        val btnLoginWithSms = findViewById<View>(R.id.btn_login_with_sms)
        btnLoginWithSms.setOnClickListener { onSmsLoginClick(this) }
        btnLoginWithSms.visibility = View.VISIBLE
    }

    /**
     * 返回、跳过按钮点击事件
     */
    private fun onBindClick(activity: AccountQuickBindActivity) {
        // CANCEL_AND_BIND records one event code and every other mode records the other; the
        // action itself is chosen again in handleBackAction.
        val eventCode = if (activity.viewModel.uiMode == BindUIMode.CANCEL_AND_BIND) {
            "C13A2L1S3"
        } else {
            "C13A2L1S4"
        }
        AccountStatisApi.sendEventWithValue(
            SceneType.FULL_SCREEN,
            "13",
            "2",
            eventCode,
            MobileOperator.getStaticsOperatorName(activity.mobileOperator)
        )
        activity.handleBackAction()
    }

    /**
     * 使用密保手机绑定点击事件
     */
    private fun onSecurityPhoneClick(activity: AccountQuickBindActivity, securityPhone: String) {
        activity.bindSecurityPhone(securityPhone)
    }

    /**
     * 使用短信绑定
     */
    private fun onSmsLoginClick(activity: AccountQuickBindActivity) {
        AccountStatisApi.sendEventWithValue(
            SceneType.FULL_SCREEN,
            "13",
            "2",
            "C13A2L1S7",
            MobileOperator.getStaticsOperatorName(activity.mobileOperator)
        )
        activity.viewModel.startSmsBind(activity)
    }

    /**
     * 统一处理后退操作，用于底部后退和顶部后退点击
     */
    private fun handleBackAction() {
        // Both back paths end here. CANCEL_AND_BIND and IGNORE_AND_BIND hand over to the view
        // model. Any other mode uses the superclass back handling, which does not re-enter this
        // class's onBackPressed.
        when (viewModel.uiMode) {
            BindUIMode.CANCEL_AND_BIND -> {
                viewModel.exitBindPhone(this)
            }
            BindUIMode.IGNORE_AND_BIND -> {
                viewModel.skipBindPhone(this)
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * 使用密保（运营商号码）绑定手机
     */
    private fun bindSecurityPhone(securityPhone: String) {
        AccountStatisApi.sendEventWithValue(
            SceneType.FULL_SCREEN,
            "13",
            "2",
            "C13A2L1S1",
            MobileOperator.getStaticsOperatorName(mobileOperator)
        )

        // Each tap requests a new token LiveData observed with this page as owner; the result,
        // which is null when fetching fails, goes to onTokenResult.
        viewModel.getToken(this, mobileOperator, "full")
            .observe(this, Observer { loginToken -> onTokenResult(this, securityPhone, loginToken) })
    }

    /**
     * 获取token结果
     */
    private fun onTokenResult(
        activity: AccountQuickBindActivity,
        securityPhone: String,
        loginToken: BaseToken?
    ) {
        // Example: the first two null tokens raise failCount to 1 and 2 and show a toast; the
        // third and any later one show the fail dialog. A token that arrives moves on to
        // checkAndBind, and nothing in this class resets the count.
        if (loginToken != null) {
            // 开始绑定流程
            activity.viewModel.checkAndBind(activity, mobileOperator, loginToken, securityPhone)
        } else {
            // 取token失败则产生一次错误
            failCount++
            if (failCount > 2) {
                activity.viewModel.showBindFailDialog(activity)
            } else {
                showToast(resources.getString(R.string.accountsdk_quick_bind_fail))
            }
        }
    }

    /**
     * JvmStatic gives Java callers static methods, and JvmOverloads adds overloads without the
     * defaulted parameters.
     */
    companion object {
        /**
         * 构建绑定activity的intent
         * @param context       上下文
         * @param uiMode        点击取消或跳过绑定之后的操作流程
         * @param bindDataBean  绑定所需的数据
         * @param handleCode    行为编号
         */
        @JvmOverloads
        @JvmStatic
        fun createIntent(
            context: Context,
            uiMode: BindUIMode,
            bindDataBean: AccountSdkBindDataBean?,
            handleCode: String? = null
        ): Intent {
            // Same as buildIntent, with showOldPhone left at true.
            return buildIntent(context, uiMode, bindDataBean, handleCode)
        }

        /**
         * 构建绑定activity的intent
         * @param context       上下文
         * @param uiMode        点击取消或跳过绑定之后的操作流程
         * @param bindDataBean  绑定所需的数据
         * @param handleCode    行为编号
         * @param showOldPhone  是否显示原手机号，默认展示
         */
        @JvmStatic
        @JvmOverloads
        fun buildIntent(
            context: Context,
            uiMode: BindUIMode,
            bindDataBean: AccountSdkBindDataBean?,
            handleCode: String? = null,
            showOldPhone: Boolean = true
        ): Intent {
            return Intent(context, AccountQuickBindActivity::class.java).apply {
                // The extras are keyed UiMode, bind_data, handle_code and show_unbind_old_phone; a
                // null bind bean or handle code is stored as null.
                putExtra("UiMode", uiMode)
                putExtra("bind_data", bindDataBean)
                putExtra("handle_code", handleCode)
                putExtra("show_unbind_old_phone", showOldPhone)
            }
        }

        @JvmStatic
        fun launch(context: Context, mode: BindUIMode?, bindDataBean: AccountSdkBindDataBean?) {
            // A null mode falls back to CANCEL_AND_BIND.
            val uiMode = mode ?: BindUIMode.CANCEL_AND_BIND
            val intent = buildIntent(context, uiMode, bindDataBean)

            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an activity, such as an application or service context.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            context.startActivity(intent)
        }
    }
}
