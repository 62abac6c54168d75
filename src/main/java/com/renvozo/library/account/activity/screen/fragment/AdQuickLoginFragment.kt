/*
 * Shows a half-screen ad login with an ad image, the carrier's masked phone number and a one-tap
 * login button. onViewCreated reads the shared AdLoginSession from the activity-scoped view model
 * and styles the screen from it. It then finds the carrier, wires the clicks and reports a page
 * view. A login click passes the policy check, asks the login view model for a carrier token, then
 * logs in with it or hands the failure to the view model. The switch button, a failure dialog item
 * and another platform's login all lead to the full ad login page.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.base.BaseAccountLoginFragment
import com.renvozo.library.account.activity.delegate.PlatformLoginDelegate
import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.activity.viewmodel.AdLoginSessionViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountPolicyBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.QuickLoginFactory
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.MobileOperatorUtil
import com.renvozo.library.account.util.login.AccountSdkLoginRouter
import kotlin.jvm.JvmStatic

class AdQuickLoginFragment : BaseAccountLoginFragment<AccountQuickLoginViewModel>(), OnKeyDownHandler {

    /**
     * Lazy, and it reads adLoginSession when first built, so the first access must come after
     * onViewCreated assigns the session or the lateinit read throws. The session's agreement
     * replaces the policy only when its name is non-empty; a null or empty name keeps the scene's
     * own policy.
     */
    private val ruleViewModel: AccountSdkRuleViewModel by lazy {
        ViewModelProvider(this)[AccountSdkRuleViewModel::class.java].apply {
            initSceneConfig(SceneType.AD_HALF_SCREEN, 3)
            if (adLoginSession.agreementName?.isNotEmpty() == true) {
                policyBean = AccountPolicyBean(adLoginSession.agreementName, adLoginSession.agreementUrl, adLoginSession.agreementName)
            }
        }
    }

    /**
     * Stays null until onViewCreated detects a carrier. The operator!! calls in onLoginClick rely
     * on the fragment closing before any click listener is set when no carrier is found.
     */
    private var operator: MobileOperator? = null

    /**
     * Assigned only in onViewCreated, so jumpToLogin, onOtherLogin and ruleViewModel all depend on
     * the view having been created.
     */
    private lateinit var adLoginSession: AdLoginSession

    // Falls back to the full login page when quick login cannot continue
    private val dialogClickAction: () -> Unit = { jumpToLogin() }

    companion object {

        @JvmStatic
        fun newInstance(firstPage: Boolean): AdQuickLoginFragment {
            val fragment = AdQuickLoginFragment()
            val args = Bundle()
            args.putBoolean("first_page", firstPage)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reveals the other_platforms row and fills it with SMS and phone-password entries. It passes
     * the same ruleViewModel that the login button uses.
     */
    private fun initOtherPlatforms(rootView: View) {
        val llPlatform = rootView.findViewById<LinearLayout>(R.id.other_platforms)
        llPlatform.visibility = View.VISIBLE
        PlatformLoginDelegate(requireActivity(), this, llPlatform, ruleViewModel, null).updatePlatforms(0, arrayListOf(
            AccountSdkPlatform.SMS,
            AccountSdkPlatform.PHONE_PASSWORD
        ))
    }

    private fun jumpToLogin() {
        // Reports the switch event with the carrier name before routing to the full ad login with
        // the same session.
        AccountStatisApi.sendEventWithValue(SceneType.AD_HALF_SCREEN, "10", "2", "C10A2L1S3", MobileOperator.getStaticsOperatorName(operator))
        AccountSdkLoginRouter.startAdLogin(activity!!, adLoginSession, 3)
    }

    /**
     * After the base handling, a login through another platform continues into the full ad login
     * page.
     */
    override fun onOtherLogin(platform: String, loginSuccessBean: AccountSdkLoginSuccessBean) {
        super.onOtherLogin(platform, loginSuccessBean)
        AccountSdkLoginRouter.startAdLogin(activity!!, adLoginSession, 3)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Turned on here and off in onDestroyView, so monitoring spans each view's lifetime and
        // restarts if the view is recreated.
        QuickLoginNetworkMonitor.setMonitoring(true)
        return inflater.inflate(R.layout.account_sdk_ad_quick_login, container, false)
    }

    private fun closeWithStatistics() {
        AccountStatisApi.sendEventWithValue(SceneType.AD_HALF_SCREEN, "10", "1", "C10A2L1S4", MobileOperator.getStaticsOperatorName(operator))
        closeLogin()
    }

    private fun onCloseClick(v: View) {
        closeWithStatistics()
        AccountAnalytics.reportHalfScreenClick(ScreenName.QUICK, "close", ruleViewModel.isAgreed(), MobileOperator.getStaticsOperatorName(operator))
    }

    private fun onLoginClick(v: View) {
        // Returns without doing anything when the fragment is detached or the host is not a
        // BaseAccountSdkActivity.
        val activity = activity as BaseAccountSdkActivity? ?: return
        // The token request runs only inside the policy callback. The click report after this
        // block is sent whether or not the callback runs.
        ruleViewModel.checkPolicy(activity) {
            AccountStatisApi.sendEventWithValue(SceneType.AD_HALF_SCREEN, "10", "2", "C10A2L1S1", MobileOperator.getStaticsOperatorName(operator))
            // Each click starts a new token request and adds a new observer, bound to the view's
            // lifecycle.
            loginViewModel.getQuickLoginToken(activity, operator!!, "activity_pop_up")
                .observe(
                    viewLifecycleOwner
                ) { token ->
                    if (token != null) {
                        // Passes isCheckPolicy = false because the enclosing callback has already
                        // passed the policy check.
                        loginViewModel.loginWithToken(activity, operator!!, token, captcha = null, isCheckPolicy = false, onDialogItemClick = dialogClickAction)
                    } else {
                        // A null token means the token fetch failed. The failure dialog's item
                        // falls back to the full login page through dialogClickAction.
                        loginViewModel.handleTokenFailure(activity, onDialogItemClick = dialogClickAction)
                    }
                }
        }
        AccountAnalytics.reportHalfScreenClick(ScreenName.QUICK, "login", ruleViewModel.isAgreed(), MobileOperator.getStaticsOperatorName(operator))
    }

    private fun onSwitchClick(v: View) {
        jumpToLogin()
        AccountAnalytics.reportHalfScreenClick(ScreenName.QUICK, "phone", ruleViewModel.isAgreed(), MobileOperator.getStaticsOperatorName(operator))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        QuickLoginNetworkMonitor.setMonitoring(false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AccountAnalytics.reportHalfScreenClick(
                ScreenName.QUICK,
                "key_back",
                ruleViewModel.isAgreed(),
                MobileOperator.getStaticsOperatorName(
                    operator
                )
            )
            closeWithStatistics()
        }
        // Back still closes with statistics, but false is returned so the key event is not
        // reported as consumed.
        return false
    }

    override fun getLoginViewModelClass(): Class<AccountQuickLoginViewModel> {
        return AccountQuickLoginViewModel::class.java
    }

    override fun getLoginType(): Int {
        return 10
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imgAddImage = view.findViewById<ImageView>(R.id.ad_image)
        val imgClose = view.findViewById<ImageView>(R.id.btn_close)
        val btnLogin = view.findViewById<TextView>(R.id.btn_login)

        val adLoginSessionViewModel = ViewModelProvider(requireActivity())[AdLoginSessionViewModel::class.java]
        // The host activity must have filled the session before this view is created; the !!
        // throws otherwise.
        adLoginSession = adLoginSessionViewModel.adLoginSession!!
        Glide.with(this).asBitmap().load(adLoginSession.adUrl).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val layoutParams = imgAddImage.layoutParams
                val width = layoutParams.width
                if (width > 0) {
                    // Keep the ad image's aspect ratio for the fixed width
                    layoutParams.height = (width * resource.height / (resource.width + 0f)).toInt()
                    imgAddImage.layoutParams = layoutParams
                }
                imgAddImage.setImageBitmap(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // If the ad image cannot load, the whole login screen closes.
                closeLogin()
            }
        })

        // A color of 0, an empty title, a null drawable and an empty icon each keep the layout's
        // default look.
        if (adLoginSession.btnTextColor != 0) {
            btnLogin.setTextColor(adLoginSession.btnTextColor)
        }
        if (adLoginSession.btnTitle.isNotEmpty()) {
            btnLogin.text = adLoginSession.btnTitle
        }
        adLoginSession.btnBackgroundDrawable?.let {
            btnLogin.background = it
        }
        if (adLoginSession.closeIcon.isNotEmpty()) {
            Glide.with(this).load(adLoginSession.closeIcon).into(imgClose)
        }
        val mobileOperator = MobileOperatorUtil.getMobileOperator(activity)
        // Without a detected carrier the fragment closes before the number, listeners and
        // analytics are set up.
        if (mobileOperator == null) {
            closeLogin()
            return
        }
        operator = mobileOperator

        // The number shown comes from the quick-login implementation chosen for the detected
        // carrier.
        val phoneNumber =
            QuickLoginFactory.getQuickLogin(mobileOperator).getSecurityPhone()
        val tvLoginQuickNumber = view.findViewById<TextView>(R.id.tv_login_quick_number)
        tvLoginQuickNumber.text = phoneNumber
        imgClose.setOnClickListener {
            onCloseClick(it)
        }
        btnLogin.setOnClickListener { v ->
            onLoginClick(v)
        }
        view.findViewById<View>(R.id.btn_switch).setOnClickListener { v ->
            onSwitchClick(v)
        }
        // The page view is reported once per view creation, after the carrier is known, with the
        // agreement state as it is at that moment.
        val accountAccessPage = AccountAccessPage(SceneType.AD_HALF_SCREEN, ScreenName.QUICK)
            .setCarrierName(MobileOperator.getStaticsOperatorName(operator))
            .setAgree(ruleViewModel.isAgreed())
            .setFirstPage(arguments?.getBoolean("first_page"))
        AccountAnalytics.reportAccountView(accountAccessPage)
        AccountStatisApi.sendEventWithValue(SceneType.AD_HALF_SCREEN, "10", "1", "C10A1L1", MobileOperator.getStaticsOperatorName(operator))
        // The operator is handed to ruleViewModel before AccountAgreeRuleFragment is placed into
        // fragment_agree_rule_content.
        ruleViewModel.operator = operator
        childFragmentManager.beginTransaction().replace(
            R.id.fragment_agree_rule_content,
            AccountAgreeRuleFragment()
        ).commit()
        initOtherPlatforms(view)
    }
}
