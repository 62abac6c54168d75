/*
 * Shows the personal center screen: login state, subscription status, a front-mirror switch, and
 * rows that open the agreement, about page, repair, account cancellation and the settings screen.
 * onCreate inflates the binding and initViews points every clickable row at onClick, which routes
 * by view id. onResume, onAccountStateChanged and the dialog buttons all redraw the login and VIP
 * views through updateLoginVipViews, reading AccountsBaseUtil and MTSubDataModel. The three
 * confirmation dialogs are built lazily on first show and reused afterwards. The binding exists
 * only between onCreate and onDestroy, so every use of it goes through a null check.
 */
package com.renvozo.vchatbeauty.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.va.DropPlugin
import com.renvozo.va.VChatPluginUtil
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.basecamera.base.BaseVchatPayActivity
import com.renvozo.vchatbeauty.basecamera.helper.CpuAndChatBeanCheckUIHelper
import com.renvozo.vchatbeauty.basecamera.util.VChatStatistics
import com.renvozo.vchatbeauty.callback.CommonUICallback
import com.renvozo.vchatbeauty.databinding.ActivityMyCenterBinding
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.subscribe.callback.BaseVchatPayCallback
import com.renvozo.vchatbeauty.subscribe.helper.SubscribeStaticUtil
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel
import com.renvozo.vchatbeauty.utils.ABTestingHelper
import com.renvozo.vchatbeauty.utils.AboutUrlUtil
import com.renvozo.vchatbeauty.utils.NavigationUtils
import com.renvozo.vchatbeauty.utils.StatusBarUtils
import com.renvozo.vchatbeauty.utils.TimeUtils
import com.renvozo.vchatbeauty.utils.UIHelper
import com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil
import com.renvozo.vchatbeauty.utils.network.NetworkState
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import com.renvozo.vchatbeauty.widget.dialog.MTAlertDialog
import com.renvozo.vchatbeauty.widget.toast.MTToast

/**
 * Acts as the single View.OnClickListener for all rows wired in initViews.
 */
class MyCenterActivity : BaseVchatPayActivity(), View.OnClickListener {

    companion object {

        /**
         * A null activity is accepted; then nothing is started.
         * REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
         * a second one.
         */
        fun start(activity: Activity?) {
            if (activity == null) return
            val intent = Intent(activity, MyCenterActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            activity?.startActivity(intent)
        }
    }

    /**
     * Null before onCreate and after onDestroy. Late callbacks such as dialog buttons, the login
     * result and account changes check it before touching any view.
     */
    private var binding: ActivityMyCenterBinding? = null

    /**
     * The left button only dismisses. The right button logs out and redraws the views as logged
     * out straight away, without waiting for onAccountStateChanged.
     */
    private val logoutDialog by lazy {
        MTAlertDialog.Builder(this)
                .setStyle(2)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(ResourcesUtils.getString(R.string.warm_hint_title))
                .setMessage(ResourcesUtils.getString(R.string.settings_account_logout_title))
                .setMessageGravity(Gravity.CENTER)
                .setLeftButton(ResourcesUtils.getString(R.string.settings_account_logout_cancel), null)
                .setRightButton(ResourcesUtils.getString(R.string.settings_account_logout_quit)) { dialog, _ ->
                    AccountsBaseUtil.logout()
                    binding?.let {
                        updateLoginVipViews(it, false)
                    }
                }.create()
    }

    /**
     * Here the confirming action is on the left button and the cancel on the right, the reverse of
     * logoutDialog. Confirming runs the same logout and redraw as logoutDialog.
     */
    private val cancelAccountDialog by lazy {
        MTAlertDialog.Builder(this)
                .setStyle(2)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(ResourcesUtils.getString(R.string.settings_cancel_account_title))
                .setTitle(ResourcesUtils.getString(R.string.warm_hint_title))
                .setMessageGravity(Gravity.CENTER)
                .setLeftButton(ResourcesUtils.getString(R.string.settings_confirm_cancel_account)) { dialog, _ ->
                        AccountsBaseUtil.logout()
                        binding?.let {
                            updateLoginVipViews(it, false)
                        }
                }
                .setRightButton(ResourcesUtils.getString(R.string.settings_account_logout_cancel), null)
                .create()
    }

    /**
     * The explicit type is required because the right-button lambda refers to recoveryDialog
     * inside its own lazy initializer. The lambda runs only after create() has returned, so by
     * then the lazy value is set.
     */
    private val recoveryDialog: MTAlertDialog by lazy {
        MTAlertDialog.Builder(this)
                .setStyle(2)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(ResourcesUtils.getString(R.string.warm_hint_title))
                .setMessage(ResourcesUtils.getString(R.string.settings_recovery_title))
                .setMessageGravity(Gravity.CENTER)
                .setLeftButton(ResourcesUtils.getString(R.string.settings_account_logout_cancel), null)
                .setRightButton(ResourcesUtils.getString(R.string.settings_confirm_repair)) { dialog, _ ->
                    recoveryDialog.dismiss()
                    repairChatBean()
                }.create()
    }

    /**
     * Created on first use with this activity and kept for the activity's lifetime.
     */
    private val mCpuAndWeChatUIHelper by lazy {
        CpuAndChatBeanCheckUIHelper(this)
    }

    /**
     * Also reached from the login callback once refreshVipInfo finishes. It redraws from the
     * current login state rather than assuming success.
     */
    override fun onAccountStateChanged() {
        super.onAccountStateChanged()
        binding?.let {
            updateLoginVipViews(it, AccountsBaseUtil.isLogin())
        }
    }

    /**
     * Overrides the base check with the helper's check(false). onClick's VIP-center row reaches
     * this through BaseVchatPayCallback.from(this) and continues only on true.
     */
    override fun checkCpuAndChatBean(): Boolean {
        return mCpuAndWeChatUIHelper.check(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied again in onWindowFocusChanged, because the immersive state must be reapplied
        // whenever the window regains focus.
        NavigationUtils.setImmersive(this, true, false)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_center)
        initViews(binding)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Redraws on every resume, so login or subscription changes made while this screen was in
        // the background show up on return.
        binding?.let {
            updateLoginVipViews(it, AccountsBaseUtil.isLogin())
        }
        // Paired with onPageStop in onStop. Start and stop come from different lifecycle steps, so
        // a pause without a stop does not end the page.
        VChatStatistics.onPageStart("personal_page")
    }

    override fun onStart() {
        super.onStart()
        // Refreshes A/B data on every start, using the application context rather than this
        // activity.
        ABTestingHelper.refresh(this.applicationContext)
    }

    override fun onStop() {
        super.onStop()
        VChatStatistics.onPageStop("personal_page")
    }

    private fun initViews(binding: ActivityMyCenterBinding?) {
        binding?.let { binding ->
            binding.llContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0)
            binding.btnCancel.setOnClickListener(this)
            binding.tvLoginState.setOnClickListener(this)
            binding.tvUserName.setOnClickListener(this)
            binding.vipCenterContainer.setOnClickListener(this)
            binding.agreementContainer.setOnClickListener(this)
            binding.aboutContainer.setOnClickListener(this)
            binding.recoveryContainer.setOnClickListener(this)
            binding.cancelAccountContainer.setOnClickListener(this)
            binding.settingContainer.setOnClickListener(this)

            // The saved value is applied before the listener is attached, so this first assignment
            // neither writes the preference back nor sends a tracking event.
            binding.swWeixinMirror.isChecked = FrameworkSpManager.DeviceTable.sWechatFrontMirror
            binding.swWeixinMirror.setOnCheckedChangeListener { buttonView, isChecked ->
                onWeixinMirrorChanged(buttonView, isChecked)
            }
        }
    }

    private fun onWeixinMirrorChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Persists the choice as soon as it is toggled, then tracks it as 1 for on and 0 for off.
        FrameworkSpManager.DeviceTable.sWechatFrontMirror = isChecked
        VChatStatistics.trackWeixinMirrorSwitch(if (isChecked) 1 else 0)
    }

    /**
     * showDialog is true from the login-state label, which offers logout when logged in. It is
     * false from the user name, which does nothing when logged in. When logged out, both start
     * login unless the network is unavailable. Doing nothing after onDestroy comes from the
     * binding check.
     */
    private fun onLoginClick(showDialog: Boolean) {
        binding?.let {
            if (AccountsBaseUtil.isLogin()) {
                if (showDialog) {
                    logoutDialog.show()
                }
            } else {
                if (!NetworkState.isAvailable()) {
                    getNoNetworkTip().show()
                    return
                }
                AccountsBaseUtil.login(this, true, object : AccountsBaseUtil.OnLoginCallback() {
                    override fun onLoginResult(accountState: Int) {
                        super.onLoginResult(accountState)
                        // Only the success code leads to a VIP refresh; the views are redrawn
                        // after the refresh completes, and the login source is tracked. Every
                        // other code is ignored here.
                        if (accountState == AccountsBaseUtil.loginSuccessCode()) {
                            getSubscribeHelper().refreshVipInfo { onAccountStateChanged() }
                            SubscribeStaticUtil.trackLoginSource(true)
                        }
                    }
                })
            }
        }
    }

    /**
     * 修复性更新
     */
    private fun repairChatBean() {
        // The loading indicator shown here is hidden in both the success and the failure
        // callbacks. If CommonUICallback.from returns null, no indicator is shown or hidden.
        CommonUICallback.from(this)?.showLoading()
        val packageName = VChatPluginUtil.getChatContext().getPackageName()
        DropPlugin.repairPackage(
                packageName,
                0,
                { pluginPkgName ->
                    if (ConfigHelper.isTestApiHost()) {
                        Debug.verbose("BaseVchatActivity",
                                "repairPackage:$pluginPkgName success")
                    }
                    // The toast and the indicator change are posted to the UI thread, because the
                    // repair callbacks are not guaranteed to arrive on it.
                    UIHelper.runOnUiThread {
                        MTToast.showText(R.string.repair_package_success)
                        CommonUICallback.from(this)?.hideLoading()
                    }
                },
                { pluginPkgName, errorCode ->
                    if (ConfigHelper.isTestApiHost()) {
                        Debug.verbose("BaseVchatActivity",
                                "repairPackage:$pluginPkgName fail. errorCode = $errorCode")
                    }
                    UIHelper.runOnUiThread {
                        CommonUICallback.from(this)?.hideLoading()
                        MTToast.showText(R.string.repair_package_fail)
                    }
                })
    }

    /**
     * The Google channel takes the logged-in branch even without login, but hides the login label,
     * the cancel-account row and csLayoutLogin. VIP text has three cases: subscribed shows the
     * expiry date from invalid_time, which is 0 when there is no info; not subscribed and not
     * active shows the get-permissions prompt; otherwise it shows the expired text with
     * expire_days, which defaults to "1". Example: logged out on another channel hides the label
     * and cancel row and shows the register/login name.
     */
    private fun updateLoginVipViews(binding: ActivityMyCenterBinding, isLogin: Boolean) {
        if (isLogin || ConfigHelper.isGoogleChannel()) {
            if (ConfigHelper.isGoogleChannel()) {
                binding.tvLoginState.visibility = View.GONE
                binding.cancelAccountContainer.visibility = View.GONE
            } else {
                binding.tvLoginState.visibility = View.VISIBLE
                binding.cancelAccountContainer.visibility = View.VISIBLE
            }

            binding.tvUserName.setText(R.string.vchat_user_name)
            if (ConfigHelper.isTestApiHost()) {
                Debug.verbose(
                        "BaseVchatActivity",
                        "isVip = ${MTSubDataModel.isSubscribed()} vipInfoData = ${MTSubDataModel.getVipInfo()}"
                )
            }
            if (MTSubDataModel.isSubscribed()) {
                binding.tvVipState.text = String.format(
                    getString(R.string.vip_expiry_date),
                    TimeUtils.formatDate(MTSubDataModel.getVipInfo()?.invalid_time ?: 0L)
                )
            } else if (!MTSubDataModel.isVipActive()) {
                binding.tvVipState.setText(R.string.vip_not_to_get_all_permissions)
            } else {
                binding.tvVipState.text = String.format(
                    getString(R.string.vip_had_expired),
                    MTSubDataModel.getVipInfo()?.expire_days ?: "1"
                )
            }
        } else {
            binding.tvLoginState.visibility = View.GONE
            binding.cancelAccountContainer.visibility = View.GONE
            binding.tvUserName.setText(R.string.my_register_login)
            binding.tvVipState.setText(R.string.vip_not_to_get_all_permissions)
        }
        // Runs after both branches, so on the Google channel the login layout is hidden whatever
        // the login state.
        if (ConfigHelper.isGoogleChannel()) {
            binding.csLayoutLogin.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // When isFastClick(500) reports a repeated tap, the click is dropped before any routing.
        if (BaseActivity.isFastClick(500)) {
            return
        }
        when (v.id) {
            R.id.tv_login_state -> onLoginClick(true)
            R.id.tv_user_name -> onLoginClick(false)
            R.id.btn_cancel -> finish()
            R.id.vip_center_container -> {
                // A null callback or a false check stops here, so neither openSubscribe nor the
                // tracking call runs.
                if (BaseVchatPayCallback.from(this)?.checkCpuAndChatBean() != true) return
                openSubscribe(1)
                VChatStatistics.trackVipCenterClick()
            }
            R.id.agreement_container -> AboutUrlUtil.openAgreement(this)
            // This and the recovery dialog are created on their first show, not in onCreate.
            R.id.cancel_account_container -> cancelAccountDialog.show()
            R.id.about_container -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.recovery_container -> recoveryDialog.show()
            R.id.setting_container -> startActivity(Intent(this, OpenSettingActivity::class.java))
            else -> {
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied only on gaining focus, for example after a dialog or another window closes.
        if (hasFocus) {
            NavigationUtils.setImmersive(this, true, false)
        }
    }

}
