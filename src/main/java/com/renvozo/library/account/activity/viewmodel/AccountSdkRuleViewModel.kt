/*
 * Tracks whether the privacy policy is agreed for a login page and gates actions behind that
 * agreement. initSceneConfig should run first: its scene and entry type decide which event codes
 * go to AccountStatisApi and which screen name goes to analytics. checkPolicyAndShowDialog runs
 * the action at once if agreement is already recorded. Otherwise it stores the action and shows
 * AccountPolicyDialogFragment, which holds this view model and calls onPolicyAgreed or
 * onPolicyCancelled. Agreeing runs the stored action, reports the click and sets agreedLiveData to
 * true.
 */
package com.renvozo.library.account.activity.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import com.renvozo.library.account.activity.login.fragment.AccountPolicyDialogFragment
import com.renvozo.library.account.analytics.AccountAccessPage
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountPolicyBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.util.NonNullLiveData

class AccountSdkRuleViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The entry page type. It is set only through initSceneConfig and is read by getScreenName.
     */
    var fromType: Int = 0
        private set
    /**
     * These event codes are filled by initSceneConfig. For entry types with no case there they
     * stay null, and then reportPrivacyShow and onPolicyAgreed skip the AccountStatisApi event.
     */
    private var typeCode: String? = null
    private var firstCode: String? = null
    private var agreeCode: String? = null
    private var refuseCode: String? = null

    private var thirdCode: String? = null
    var policyBean: AccountPolicyBean? = null
    /**
     * Holds the time of the last accepted check, used to drop repeated taps that come within one
     * second.
     */
    private var lastClickTime = 0L

    var pageExtra: String? = ""
    var sceneType: SceneType = SceneType.FULL_SCREEN
        private set


    /**
     * The operator setter keeps this flag in step: assigning null clears it, and any other value
     * sets it.
     */
    var isOperatorSet = false
    var operator: MobileOperator? = null
        set(value) {
            field = value
            isOperatorSet = value != null
        }

    // 协议是否同意
    val agreedLiveData: NonNullLiveData<Boolean> =
        NonNullLiveData<Boolean>(AccountSdkConfig.isPolicyAgreed())
    /**
     * Holds the action waiting on the dialog. It starts as a no-op, and each later blocked check
     * replaces it, so only the latest pending action runs on agree.
     */
    private var loginBlock: () -> Unit = {}

    fun checkPolicy(fragmentActivity: FragmentActivity, block: () -> Unit) {
        checkPolicyAndShowDialog(fragmentActivity, false, block)
    }

    fun checkPolicyAndShowDialog(
        fragmentActivity: FragmentActivity,
        registerShow: Boolean,
        block: () -> Unit
    ) {
        // Example: a call 600 ms after an accepted one gives a difference of 600, which is not
        // above 1000. It returns without running the action or showing the dialog. The timestamp
        // changes only on accepted calls.
        val now = System.currentTimeMillis();
        if (now - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis()
        } else {
            return
        }
        // The value is non-null by type and starts from AccountSdkConfig.isPolicyAgreed().
        if (agreedLiveData.value) {
            block.invoke()
            return
        }
        // The action is stored before the dialog shows, so onPolicyAgreed can run it after the
        // user answers.
        loginBlock = block
        val dialog = AccountPolicyDialogFragment()
        dialog.setViewModel(this)
        dialog.setRegister(registerShow)
        dialog.show(fragmentActivity.supportFragmentManager, "AccountPolicyDialogFragment")
    }

    /**
     * 同意协议
     */
    fun onPolicyAgreed() {
        // The pending action runs before agreedLiveData becomes true, so code inside it that reads
        // isAgreed() still sees false.
        loginBlock()
        val page = AccountAccessPage(sceneType, getScreenName()).setAgree(false)
            .setCurrentAlert(ScreenName.PRIVACY).setElementName("agree")
        AccountAnalytics.reportAccountClick(page.setCarrierName(operator?.operatorName).setPageExtra(pageExtra))
        agreedLiveData.setValue(true)
        // The event is sent only when initSceneConfig filled both codes for the current fromType.
        if (!typeCode.isNullOrEmpty() && !agreeCode.isNullOrEmpty()) {
            AccountStatisApi.sendEvent(
                sceneType,
                typeCode,
                "2",
                agreeCode
            )
        }
    }


    /**
     * 拒绝协议
     */
    fun onPolicyCancelled() {
        // Cancelling only reports the click. The stored action is kept but not run, and the
        // agreement state does not change.
        val page = AccountAccessPage(sceneType, getScreenName()).setAgree(false)
            .setCurrentAlert(ScreenName.PRIVACY).setElementName("cancel")
        AccountAnalytics.reportAccountClick(page.setCarrierName(operator?.operatorName).setPageExtra(pageExtra))
    }

    fun reportPrivacyShow() {
        val page = AccountAccessPage(sceneType, getScreenName()).setAgree(false)
            .setCurrentAlert(ScreenName.PRIVACY)
        AccountAnalytics.reportAccountView(page.setCarrierName(operator?.operatorName).setPageExtra(pageExtra))
        // This is the same guard as on agree, but it uses the first-show code with "1" instead of
        // the agree code with "2".
        if (!typeCode.isNullOrEmpty() && !firstCode.isNullOrEmpty()) {
            AccountStatisApi.sendEvent(
                sceneType,
                typeCode,
                "1",
                firstCode
            )
        }
    }

    /**
     * 根据fromType的类型统计该事件得第二个参数
     */
    @SuppressLint("SwitchIntDef")
    fun initSceneConfig(sceneType: SceneType, fromType: Int) {
        this.sceneType = sceneType
        this.fromType = fromType
        // Only fromType 2, 3, 4, 6 and 8 set codes. Any other value leaves the codes from an
        // earlier call unchanged, or null if none was set.
        when (fromType) {
            2 -> {
                typeCode = "2"
                firstCode = "C2A1L5"
                agreeCode = "C2A2L5S1"
                refuseCode = "C2A2L5S2"
                thirdCode = "C2A2L5S3"
            }
            3 -> {
                typeCode = "10"
                firstCode = "C10A1L2"
                agreeCode = "C10A2L2S1"
                refuseCode = "C10A2L2S2"
                thirdCode = "C10A2L2S3"
            }
            4 -> {
                typeCode = "4"
                firstCode = "C4A1L3"
                agreeCode = "C4A2L3S1"
                refuseCode = "C4A2L3S2"
                thirdCode = "C4A2L3S3"
            }
            6 -> {
                typeCode = "1"
                firstCode = "C1A1L5"
                agreeCode = "C1A2L5S1"
                refuseCode = "C1A2L5S2"
                thirdCode = "C1A2L5S3"
            }
            8 -> {
                typeCode = "8"
                firstCode = "C8A1L3"
                agreeCode = "C8A2L3S1"
                refuseCode = "C8A2L3S2"
                thirdCode = "C8A2L3S3"
            }
            else -> {
            }
        }
    }

    // Maps the entry page type to the screen reported in analytics
    @Suppress("DEPRECATION")
    fun getScreenName(): ScreenName {
        // Example: fromType 4 has no case here and maps to SMS, even though initSceneConfig gives
        // it event codes.
        return when (fromType) {
            0 -> ScreenName.SSO
            1 -> ScreenName.HISTORY
            2 -> ScreenName.PLATFORM
            3 -> ScreenName.QUICK
            5 -> ScreenName.PASSWORD
            6 -> ScreenName.PHONE_REGISTER
            7 -> ScreenName.EMAIL
            8 -> ScreenName.EMAIL_REGISTER
            14 -> ScreenName.RECENT
            16 -> ScreenName.AUTH_LOGIN
            else -> ScreenName.SMS
        }
    }

    /**
     * Reads agreedLiveData directly, and getAgreementState and analyticsLabel return this same
     * value.
     */
    fun isAgreed(): Boolean = agreedLiveData.value

    /** The agreement state as the page reports it. */
    fun getAgreementState(): Boolean = isAgreed()
    fun analyticsLabel(): Boolean = getAgreementState()

    /**
     * Delegates to checkPolicy, so the one-second tap filter and the dialog path both apply.
     */
    fun checkAgreement(fragmentActivity: FragmentActivity, block: () -> Unit) = checkPolicy(fragmentActivity, block)
}
