/*
 * Shows a one-tap SSO login screen built from AccountSdkLoginSsoUtil.getPrimaryBean(). It fills in
 * the avatar, the name with an optional VIP badge, and a tip naming the source app in a highlight
 * colour, and finishes at once if there is no such account. The login button checks the agreement
 * policy through ruleViewModel and then calls loginWithSso. The switch link routes to login
 * without SSO. View, click and back actions each send an analytics report and a statistic event,
 * and the agreement fragment is added to its container once.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.viewmodel.AccountSdkRecentViewModel
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountsdkLoginSsoActivityBinding
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountNicknameUtil
import com.renvozo.library.account.util.AccountSdkImageLoadUtils
import com.renvozo.library.account.util.login.AccountSdkLoginRouter
import com.renvozo.library.account.util.login.AccountSdkLoginSsoUtil
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.AccountSdkNewTopBar

/**
 * SSO登陆Activity
 */
class AccountSdkLoginSsoActivity : BaseAccountLoginActivity<AccountsdkLoginSsoActivityBinding, AccountSdkRecentViewModel>(),
        View.OnClickListener {

    /**
     * The session may be null and is stored under "login_session". FLAG_ACTIVITY_NEW_TASK is added
     * only when the context is not an Activity.
     */
    companion object{
        @JvmStatic
        fun start(context: Context, session: LoginSession?) {
            val intent = Intent(context, AccountSdkLoginSsoActivity::class.java)
            if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("login_session", session)
            context.startActivity(intent)
        }
    }

    override fun getTopBar(): AccountSdkNewTopBar {
        return binding.accountsdkLoginTopBar
    }

    override fun getStackType(): Int {
        return 0
    }

    override fun getFinishEventCode(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.accountsdk_login_sso_activity
    }

    override fun getLoginViewModelClass(): Class<AccountSdkRecentViewModel> {
        return AccountSdkRecentViewModel::class.java
    }

    override fun getBgImageView(): ImageView {
        return binding.ivSloganBg
    }

    override fun setupWithSession(loginSession: LoginSession) {
        loginViewModel.setScreenName(ScreenName.SSO)
        // Without a primary SSO account the activity finishes, and the return skips all later view
        // binding and listeners.
        val sso = AccountSdkLoginSsoUtil.getPrimaryBean() ?: run {
            finish()
            return
        }
        AccountSdkImageLoadUtils.loadImage(binding.ivLoginAvatar,
                sso.icon)

        binding.tvLoginName.text = sso.screen_name
        // The badge loads at the original width and vipSize height. Until it arrives the plain
        // screen_name is shown, and on success the name is rebuilt with the bitmap as a drawable.
        // onLoadCleared leaves the current text as it is.
        val vipIcon: String? = sso.vip?.vipIcon
        if (!vipIcon.isNullOrEmpty()) {
            val vipSize = resources.getDimensionPixelOffset(R.dimen.account_sdk_16_dp)
            AccountSdkImageLoadUtils.loadBitmap(
                this@AccountSdkLoginSsoActivity,
                vipIcon,
                object : CustomTarget<Bitmap>(Target.SIZE_ORIGINAL, vipSize) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        binding.tvLoginName.text = AccountNicknameUtil.buildNickname(
                            sso.screen_name,
                            BitmapDrawable(
                                resources,
                                resource
                            )
                        )
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }

        val appName = sso.app_name
        if (!TextUtils.isEmpty(appName)) {
            // A fixed blue is the default. It is replaced only when the UI client returns a
            // non-zero highlight colour resource.
            var nameHex = "<font color=\"#4085FA\">" + appName + "</font>"
            val client = MTAccount.getUIClient()
            if (client != null && client.getHighlightColorRes() != 0) {
                var colorInt = ContextCompat.getColor(this, client.getHighlightColorRes())
                // Masking with 0xFFFFFF drops the alpha byte, and %06X zero-pads six hex digits.
                // For example, 0xFF336699 becomes 0x336699 and then "#336699".
                var colorHex = colorInt and 16777215
                nameHex = "<font color=\"" + String.format("#%06X",
                        colorHex) + "\">" + appName + "</font>"
            }
            binding.tvLoginTip.text = Html.fromHtml(resources.getString(R.string.accountsdk_login_sso_msg_tip, nameHex))
        }

        // The top-bar back reports "back" and finishes directly. onBackPressed, with its
        // "key_back" report, is not called here.
        binding.accountsdkLoginTopBar.setOnBackClickListener {
            AccountAnalytics.reportFullScreenClick(ScreenName.SSO, "back", ruleViewModel.isAgreed())
            AccountStatisApi.sendEvent(
                    SceneType.FULL_SCREEN,
                    "5",
                    "2",
                    "C5A2L1S3"
            )
            finish()
        }
        binding.btnLoginSso.setOnClickListener(this)
        binding.tvLoginSwitch.setOnClickListener(this)

        AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "5", "1", "C5A1L1")

        AccountAnalytics.reportAccountView(accessPage.setAgree(ruleViewModel.isAgreed()))

        // The null check keeps a restored AccountAgreeRuleFragment from being added a second time
        // when the activity is recreated.
        if (supportFragmentManager.findFragmentById(R.id.fragment_agree_rule_content) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_agree_rule_content,
                    AccountAgreeRuleFragment()).commit()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_login_sso) {
            // The account is read again at click time, so it may be null even though setup found
            // one. In that case the activity finishes once the policy check runs the callback.
            val sso = AccountSdkLoginSsoUtil.getPrimaryBean()
            AccountAnalytics.reportFullScreenClick(ScreenName.SSO, "login", ruleViewModel.isAgreed(), null, null, sso?.app_name)
            AccountStatisApi.sendEvent(
                    SceneType.FULL_SCREEN,
                    "5",
                    "2",
                    "C5A2L1S1"
            )

            // checkPolicy decides whether the lambda runs. The login itself goes to loginWithSso
            // with null and false for its last two arguments.
            ruleViewModel.checkPolicy(this) {
                if (sso == null) {
                    finish()
                } else {
                    loginViewModel.loginWithSso(this,
                            sso, null,
                            false)
                }
            }
        } else if (v.id == R.id.tv_login_switch) {
            AccountAnalytics.reportFullScreenClick(ScreenName.SSO, "login_other", ruleViewModel.isAgreed())
            AccountStatisApi.sendEvent(
                    SceneType.FULL_SCREEN,
                    "5",
                    "2",
                    "C5A2L1S2"
            )
            // loginSession is the session the base class holds for this activity, and it is passed
            // on to the route that avoids SSO.
            AccountSdkLoginRouter.loginWithoutSso(this, null, loginSession)
        }
    }

    /**
     * super runs first, so the report and event are sent after the default back handling has begun
     * finishing the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AccountAnalytics.reportFullScreenClick(ScreenName.SSO, "key_back", ruleViewModel.isAgreed())
        AccountStatisApi.sendEvent(
            SceneType.FULL_SCREEN,
            "5",
            "2",
            "C5A2L1S3"
        )
    }
}
