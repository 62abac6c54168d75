/*
 * Shared base for full-screen login pages driven by a login session that arrives in the intent.
 * onCreate clones the session from the "login_session" extra and inflates the subclass layout
 * through data binding, with the inherited login view model as its viewModel variable. It then
 * hands the session to setupWithSession. The first page of a flow also gets a background picture,
 * a close icon and a slogan, and after that the session is marked as no longer first.
 * shouldInterceptBack chooses between the normal back handling and posting a login-page event.
 */
package com.renvozo.library.account.activity.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.BR
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountActivityStackManager
import com.renvozo.library.account.activity.login.AccountSdkLoginBaseActivity
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.livedata.AccountLiveEvent
import com.renvozo.library.account.util.AccountSdkImageLoadUtils
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.AccountUIClient
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.AccountSdkNewTopBar
import com.renvozo.library.account.widget.AccountSloganView

/**
 * 该类抽离了一些登录页面的公共逻辑
 */
abstract class BaseAccountLoginActivity<D : ViewDataBinding, VM : BaseLoginRegisterViewModel> : AccountSdkLoginBaseActivity<VM>() {

    /**
     * ViewDataBinding类
     */
    protected lateinit var dataBinding: D

    /**
     * 页面布局id
     */
    protected abstract fun getLayoutId(): Int

    /** The same binding as dataBinding. */
    val binding: D
        get() = dataBinding

    /**
     * 保存一下从前面传过来的登录会话信息
     */
    lateinit var loginSession: LoginSession

    /**
     * 背景imageView
     */
    open fun getBgImageView(): ImageView? = null

    /**
     * 顶部title bar
     */
    open fun getTopBar(): AccountSdkNewTopBar? = null

    /**
     * slogan
     */
    open fun getSloganView(): AccountSloganView? = null

    /**
     * 入口
     */
    protected abstract fun setupWithSession(loginSession: LoginSession)

    // 协议、规则viewModel
    protected val ruleViewModel by lazy {
        // Created on first use and scoped to this activity; the scene config is set once here,
        // using the stack type the subclass reports.
        ViewModelProvider(this).get(AccountSdkRuleViewModel::class.java)
            .let {
                // 初始化协议和规则的viewModel
                it.initSceneConfig(SceneType.FULL_SCREEN, getStackType())
                it
            }
    }

    // 统计打点
    val accessPage by lazy {
        // Lazy, so it reads loginSession.firstPage when first touched; onCreate touches it before
        // it sets firstPage to false, so it keeps the value that came in, and touching it before
        // loginSession is assigned throws because the property is lateinit.
        AccountAccessPage(SceneType.FULL_SCREEN, ruleViewModel.getScreenName())
            .setFirstPage(loginSession.firstPage)
    }

    /**
     * 是否按正常流程返回，否则通过事件通知外部
     */
    fun shouldInterceptBack(): Boolean {
        val uiClient: AccountUIClient? = MTAccount.getUIClient()
        val isUserLogin = MTAccount.isUserLogin()
        val activityCount = AccountActivityStackManager.getAccountActivityCount()
        // True means the normal back handling applies. Example: no user logged in, a UI client
        // whose isAllowBack is false, and exactly one account activity on the stack give false.
        return isUserLogin || uiClient == null || uiClient.isAllowBack() || activityCount != 1
    }

    override fun getFinishEventCode(): Int {
        return 0
    }

    override fun onBackPressed() {
        if (shouldInterceptBack()) {
            super.onBackPressed()
        } else {
            // Instead of closing, posts a LOGIN_PAGE event carrying this activity to MTAccount's
            // event LiveData.
            MTAccount.getEventLiveData().setValue(AccountLiveEvent(AccountLiveEvent.LOGIN_PAGE, this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing session ends the page before any layout is set, so setupWithSession is not
        // reached without one.
        val loginSession = intent.getParcelableExtra<LoginSession?>("login_session")?.clone()
        if (loginSession == null) {
            finish()
            return
        }

        this.loginSession = loginSession

        dataBinding = DataBindingUtil.setContentView(this, getLayoutId())
        // Bound before setupWithSession, so the layout's expressions can already see the view
        // model while the subclass sets up.
        dataBinding.setVariable(BR.viewModel, loginViewModel)

        setupWithSession(loginSession)
        // Only the first page of the flow gets the background, close icon and slogan; later pages
        // keep their layout defaults.
        if (accessPage.isFirstPage) {
            getBgImageView()?.apply {
                val picUrl = AccountSdkConfig.getLoginBgUrl()
                // With no configured URL the bundled background is set directly; otherwise the
                // same drawable is passed to the loader along with the URL.
                if (TextUtils.isEmpty(picUrl)) {
                    setImageResource(R.drawable.account_login_bg)
                } else {
                    // 首页则加载背景图片
                    AccountSdkImageLoadUtils.loadImage(this, picUrl, R.drawable.account_login_bg)
                }
            }

            getTopBar()?.apply {
                setLeftImageResource(AccountSdkUiManager.getCloseIconRes())
            }

            getSloganView()?.apply {
                visibility = View.VISIBLE
            }
        }
        // The pages this one opens with its session are not the login's first. It is a copy, so the
        // intent's session stays as it came and a recreated page shows as before.
        loginSession.firstPage = false

        // When back is turned into an event, the top bar takes the close style.
        if (!shouldInterceptBack()) {
            getTopBar()?.applyCloseStyle()
        }
    }
}
