package com.renvozo.library.account.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.activity.base.BaseAccountLoginFragment
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.login.LoginSession

/**
 * A half-screen login page of the sheet whose view is a data-binding layout, with its login view
 * model, the agreement (rule) view model and the session it was opened with.
 */
abstract class BaseBindingAccountLoginFragment<D : ViewDataBinding, VM : BaseLoginRegisterViewModel> :
    BaseAccountLoginFragment<VM>() {

    abstract fun getViewModelClass(): Class<VM>

    override fun getLoginViewModelClass(): Class<VM> = getViewModelClass()

    /** The page's login type as the router numbers them (SMS 4, quick 3, platforms 2). */
    open fun getScreenType(): Int = getLoginType()

    open val fragmentType: Int
        get() = getScreenType()

    val viewModel: VM get() = loginViewModel

    lateinit var binding: D
        private set

    val loginSession: LoginSession get() = requireArguments().getParcelable("login_session")!!

    /** The agreement state of this page; the child pages (input, rules, platforms) share it. */
    val ruleViewModel by lazy {
        ViewModelProvider(this).get(AccountSdkRuleViewModel::class.java).apply {
            initSceneConfig(SceneType.HALF_SCREEN, fragmentType)
        }
    }

    val pageConfig: PageConfig get() = PageConfig(ruleViewModel)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /** The user cancelled the login that just succeeded: it is undone. */
    open fun onLoginSuccess(loginSuccessBean: AccountSdkLoginSuccessBean) = super.onLoginCancel(loginSuccessBean)
    override fun onLoginCancel(loginSuccessBean: AccountSdkLoginSuccessBean) = onLoginSuccess(loginSuccessBean)

    /** The user chose another way after a login: the login is undone. */
    open fun onPlatformLoginSuccess(platform: String, loginSuccessBean: AccountSdkLoginSuccessBean) =
        super.onOtherLogin(platform, loginSuccessBean)
    override fun onOtherLogin(platform: String, loginSuccessBean: AccountSdkLoginSuccessBean) =
        onPlatformLoginSuccess(platform, loginSuccessBean)

    open fun resetPhoneState() {}
    override fun onLogoff() = resetPhoneState()

    /**
     * What the page reports and shows of itself: its access page, and whether it draws its own
     * top-left icon (not when the host's material-design top bar is used).
     */
    class PageConfig(private val rule: AccountSdkRuleViewModel) {
        val isCustomBack: Boolean get() = !AccountSdkUiManager.isMaterialDesignTopBar()

        fun createAccessPage(agree: Boolean?): AccountAccessPage =
            AccountAccessPage(rule.sceneType, rule.getScreenName()).setAgree(agree)
    }
}
