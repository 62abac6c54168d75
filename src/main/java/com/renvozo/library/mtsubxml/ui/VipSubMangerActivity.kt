/*
 * Shows the user's current subscription contract and lets them turn off automatic renewal. start
 * saves a non-empty Google token in RuntimeInfo and passes app id, theme, background image and
 * group id as extras, which onCreate reads back before sizing the header from the real screen
 * width. onCreate then either asks for the contract at once or, on the Google channel with a
 * stored token, loads a login helper by reflection and attaches it to the lifecycle. Contract
 * responses reach the views through bindContract. A turn-off click goes through a confirmation
 * dialog to the turn-off request, guarded by requestInFlight, except on the Google channel, where
 * it opens the in-app billing manager screen instead.
 */
package com.renvozo.library.mtsubxml.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.renvozo.library.mtsub.bean.CommonData
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.io.subscriptionContext
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.OnMTSubRequestResultCallback
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.api.ext.contractStatusText
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.config.VipSubDataStore
import com.renvozo.library.mtsubxml.databinding.MtsubVipActivityVipSubManagerBinding
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.util.EventUtil
import com.renvozo.library.mtsubxml.util.GlideUtil
import com.renvozo.library.mtsubxml.util.ResourcesUtils
import com.renvozo.library.mtsubxml.util.VipSubStringHelper
import com.renvozo.library.mtsubxml.util.dp
import com.renvozo.library.mtsubxml.widget.CommonAlertDialog2
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Acts as its own click listener and coroutine scope; the scope adds subscriptionContext() to the
 * lifecycle scope's context, so work launched on it is tied to the activity's lifecycle.
 */
class VipSubMangerActivity : BaseCompatActivity(), View.OnClickListener, CoroutineScope,
    IGoogleLoginHelper.OnSignInResultCallback {

    /**
     * Set only when the reflectively loaded creator yields a helper; while null, the ?. calls on
     * it do nothing.
     */
    private var googleLoginHelper: IGoogleLoginHelper? = null

    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext + subscriptionContext()

    companion object {
        fun start(
            activity: FragmentActivity,
            appId: Long,
            themeId: Int,
            managerImage: String,
            vipGroupId: String,
            googleToken: String
        ) {
            val intent = Intent(activity, VipSubMangerActivity::class.java)
            // An empty token leaves whatever token RuntimeInfo already holds unchanged.
            if (googleToken.isNotEmpty()) {
                com.renvozo.library.mtsub.core.config.RuntimeInfo.setGoogleToken(googleToken)
            }
            // These keys must match the ones onCreate reads; the image goes under "managerBg".
            intent.putExtra("appId", appId)
            intent.putExtra("managerBg", managerImage)
            intent.putExtra("themeId", themeId)
            intent.putExtra("groupId", vipGroupId)
            activity.startActivity(intent)
        }
    }


    private var appId = 0L
    private var binding: MtsubVipActivityVipSubManagerBinding? = null
    /**
     * startTurnOff sets this with getAndSet, so only the first of two quick confirmations sends a
     * request; onClick ignores every click while it is true.
     */
    private val requestInFlight = AtomicBoolean(false)
    private var groupId = ""
    private var managerBg = ""
    private var themeId = 0
    private fun isGoogleChannel(): Boolean = RuntimeInfo.isGoogleChannel()

    private fun checkLoginThenFetch() {
        // Fetches directly with the account access token unless this is the Google channel with a
        // stored token, in which case the login helper runs first.
        if (!isGoogleChannel() || RuntimeInfo.getGoogleToken().isEmpty()) {
            requestContract(accessToken = AccountsBaseUtil.getAccessToken())
        } else {
            googleLoginHelper?.startLogin()
        }
    }


    private fun requestContract(accessToken: String) {
        VipSubApiHelper.getValidContract(
            appId,
            groupId,
            accessToken,
            callback = object : OnMTSubRequestResultCallback<GetValidContractData> {
                override fun onSuccess(request: GetValidContractData) {
                    // Only the first contract in the response is shown. A null or empty list falls back to
                    // the cached contract, and if both are null the screen keeps its current text.
                    val data = request.data?.firstOrNull() ?: VipSubDataStore.getCachedContract()
                    if (data != null) {
                        bindContract(data)
                    }
                }
            })
    }

    /**
     * Returns without change once the binding is gone; title, subtitle and price views are
     * nullable in the binding, so a layout without them simply skips them.
     */
    private fun bindContract(data: GetValidContractData.ListData) {
        with(binding ?: return) {
            titleText?.text = VipSubStringHelper.title(data)
            subtitleText?.text = VipSubStringHelper.subtitle(data)
            priceText?.text = VipSubStringHelper.price(data)
            productNameText.text = data.product_name
            productNameText.requestLayout()
            contractText.text = data.contractStatusText()
        }
    }

    private fun showTurnOffDialog() {
        // On the Google channel renewal is handled on the in-app billing screen, so no
        // confirmation dialog is shown.
        if (isGoogleChannel()) {
            openIabManager()
            return
        }
        // The dialog works from the cached contract, not the last bound one; with nothing cached
        // the click does nothing.
        val data = VipSubDataStore.getCachedContract() ?: return
        CommonAlertDialog2.Builder(this).setCancelable(false)
            .setTitle(R.string.mtsub_vip__activity_vip_manger_payment_turnoff_automatic_title)
            .setMessage(VipSubStringHelper.formatDate(data.next_withhold_time)).setTextSize(14)
            .setNegativeButton(R.string.mtsub_vip__dialog_vip_sub_payment_failed_cancel, null)
            .setPositiveButton(
                R.string.mtsub_vip__activity_vip_manger_payment_turnoff_automatic_confirm
            ) { _, _ -> confirmTurnOff(data) }.setThemeId(themeId).show()
    }

    private fun confirmTurnOff(contract: GetValidContractData.ListData) {
        startTurnOff(contract)
    }

    private fun startTurnOff(data: GetValidContractData.ListData) {
        // getAndSet makes the check and the set a single step, so a second call while the flag is
        // already true returns here.
        if (requestInFlight.getAndSet(true)) {
            return
        }
        cancelContract(data)
    }

    private fun cancelContract(data: GetValidContractData.ListData) {
        VipSubApiHelper.turnOffContract(
            data.contract_id,
            callback = object : OnMTSubRequestResultCallback<CommonData> {
                override fun onStart() {
                    requestInFlight.set(false)
                }

                override fun onLoading() {}

                override fun onError(error: ErrorData) {
                    VipSubToastDialog(
                        themeId, getString(
                            R.string.mtsub_vip__vip_sub_network_error
                        )
                    ).show(this@VipSubMangerActivity)
                }

                override fun onSuccess(data: CommonData) {
                    VipSubToastDialog(
                        themeId, getString(
                            R.string.mtsub_vip__activity_vip_manger_payment_turnoff_automatic_success
                        )
                    ).show(this@VipSubMangerActivity)
                    // Reports OK to the launching screen and closes this one after the success
                    // toast is shown.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    private fun openIabManager() {
        val intent = Intent(this, VipSubIABMangerActivity::class.java)
        intent.putExtra("themeId", themeId)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        // The in-flight check comes before the fast-click check, so clicks during a request are
        // dropped without counting as clicks.
        if (requestInFlight.get()) {
            return
        }
        if (EventUtil.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.mtsub_vip__iv_vip_sub_mamanger_title_go_back -> finish()
            R.id.mtsub_vip__tv_vip_sub_manager_turnoff_automatic -> showTurnOffDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 is used when the extra is missing; setTheme runs before inflation so the views pick
        // up the theme's attributes.
        themeId = intent.getIntExtra("themeId", -1)
        setTheme(themeId)
        binding = MtsubVipActivityVipSubManagerBinding.inflate(layoutInflater)
        binding?.let { setContentView(it.root) }
        appId = intent.getLongExtra("appId", -1)
        groupId = intent.getStringExtra("groupId").orEmpty()
        managerBg = intent.getStringExtra("managerBg").toString()
        binding?.backgroundImage?.let {
            GlideUtil.loadImage(managerBg, it)
        }
        val point = Point()
        window.windowManager.defaultDisplay.getRealSize(point)
        // The background spans the real screen width less 32dp; e.g. 1080 px at 3x density gives
        // 1080 - 96 = 984 px wide and 0.54810494 × 984 ≈ 539 px high after truncation.
        val backgroundWidth = (point.x - dp(32f)).toInt()
        binding?.let {
            val width = backgroundWidth.toFloat()
            // Background height keeps a fixed ratio to its width
            val height = 0.54810494f * width
            it.backgroundImage.layoutParams = LinearLayout.LayoutParams(backgroundWidth, height.toInt())
            // The header is 14dp wider and 12dp taller than the image; at 3x density that is 984 +
            // 42 = 1026 by 539.33 + 36 = 575.33, truncated to 575 px.
            it.headerView.layoutParams =
                LinearLayout.LayoutParams((width + dp(14f)).toInt(), (height + dp(12f)).toInt())
            it.backButton?.setOnClickListener(this)
            it.turnOffButton?.setOnClickListener(this)
            setNavigationBarColor(it.backgroundImage)
        }
        // Same condition as in checkLoginThenFetch, so this branch always goes straight to
        // requestContract; the other branch makes no request here and only creates the helper.
        if (! isGoogleChannel() || RuntimeInfo.getGoogleToken().isEmpty()) {
            checkLoginThenFetch()
        } else {
            try {
                // Looking the class up by name lets this screen run without that module;
                // newInstance needs a public no-argument constructor, and a result that is not an
                // IGoogleLoginControlCreator is ignored.
                val clazz =
                    Class.forName("com.renvozo.library.mtsubgms.MTSubGoogleLoginHelperCreator")
                val helperCreator = clazz.newInstance()
                if (helperCreator is IGoogleLoginControlCreator) {
                    googleLoginHelper = helperCreator.createLoginHelper(this, this)
                    googleLoginHelper?.let { lifecycle.addObserver(it) }
                }
            } catch (e: Exception) {
                // The Google login helper is loaded reflectively and may be absent
            }
        }
    }

    /**
     * Colors the navigation bar with mtsub_color_backgroundPrimary, looked up through the view's
     * context.
     */
    fun setNavigationBarColor(view: View) {
        window.navigationBarColor =
            ResourcesUtils.getColor(view.context, R.attr.mtsub_color_backgroundPrimary)
    }
}
