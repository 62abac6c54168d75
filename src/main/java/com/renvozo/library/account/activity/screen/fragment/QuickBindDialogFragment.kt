/*
 * Shows a half-screen dialog that offers to bind the phone number reported by the detected mobile
 * operator's quick login, with close and skip actions and a switch to
 * NormalBindPhoneDialogFragment. onCreate turns QuickLoginNetworkMonitor monitoring on and
 * onDestroy turns it off. onViewCreated loads the bind mode through the view model, wires the
 * buttons, and closes the fragment if no operator is found. A quick-bind tap requests a token:
 * onTokenResult passes a token to checkAndBind, or counts the failure and shows a toast or a fail
 * dialog. The close button, the skip button and the back key all end in bindByUiMode, which picks
 * the exit action from the bind mode.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.viewmodel.AccountQuickBindViewModel
import com.renvozo.library.account.agreement.AgreementResManager
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.fragment.AccountSdkBaseFragment
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.BaseToken
import com.renvozo.library.account.quicklogin.QuickLoginFactory
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.AccountSdkTipsUtil
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.util.MobileOperatorUtil
import com.renvozo.library.account.widget.AccountCustomButton
import com.renvozo.library.account.widget.AccountHalfScreenTitleView

class QuickBindDialogFragment : AccountSdkBaseFragment(), OnKeyDownHandler {
    /**
     * Created on first access and scoped to this fragment, so bindByUiMode, the listeners and
     * onTokenResult all share one instance and the uiMode that initFromIntent loaded.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(AccountQuickBindViewModel::class.java) }
    /**
     * Assigned only in onViewCreated, after an operator is found. The statistics calls in the
     * click handlers and in onKeyDown read it only after checking that it has been set.
     */
    private lateinit var currentOperator: MobileOperator

    //登录失败次数，是连续失败的情况.
    private var loginFailCount = 0

    //因为是dialog，这里加一个处理，如果是可忽略绑定就要相当于点击忽略按钮，如果是不可忽略，就相当于执行取消登录.
    private fun bindByUiMode() {
        // CANCEL_AND_BIND leaves binding through exitBindPhone, and IGNORE_AND_BIND skips it
        // through skipBindPhone, whose cast requires the host to be a BaseAccountSdkActivity; any
        // other mode only closes this fragment.
        when (viewModel.uiMode) {
            BindUIMode.CANCEL_AND_BIND -> viewModel.exitBindPhone(requireActivity())
            BindUIMode.IGNORE_AND_BIND -> viewModel.skipBindPhone(requireActivity() as BaseAccountSdkActivity)
            else -> closeFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //做一些基本的初始化.因为fragment的mode是可变化的，所以这里需要重新初始化一遍.
        viewModel.initFromIntent(requireActivity())

        val titleView = view.findViewById<AccountHalfScreenTitleView>(R.id.title_view)
        val tvQuickLoginNumber = view.findViewById<TextView>(R.id.tv_login_quick_number)
        val tvQuickLoginAgreement = view.findViewById<TextView>(R.id.tv_quick_login_agreement)
        val tvLoginOperator = view.findViewById<TextView>(R.id.tv_login_operator)
        val btnLoginWithSmsCode = view.findViewById<View>(R.id.btn_login_with_sms)
        val btnSkipBind = view.findViewById<View>(R.id.btn_skip_bind)
        // One handler serves the title close button and the skip button, and in IGNORE_AND_BIND
        // mode the right title button too; it runs the exit action before it sends the statistic.
        val onClickClose = View.OnClickListener { v ->
            bindByUiMode()
            // The listeners are attached before the operator lookup, so this handler can run while
            // currentOperator is unset; reading it then would throw
            // UninitializedPropertyAccessException.
            if (!::currentOperator.isInitialized) return@OnClickListener
            if (viewModel.uiMode == BindUIMode.CANCEL_AND_BIND) {
                AccountStatisApi.sendEventWithValue(SceneType.HALF_SCREEN, "13", "2", "C13A2L1S3", MobileOperator.getStaticsOperatorName(currentOperator))
            } else {
                AccountStatisApi.sendEventWithValue(SceneType.HALF_SCREEN, "13", "2", "C13A2L1S4", MobileOperator.getStaticsOperatorName(currentOperator))
            }
        }
        titleView.setOnCloseListener(onClickClose)

        //如果是可忽略绑定，则显示左上角忽略和下方的暂时忽略绑定.
        btnSkipBind.setOnClickListener(onClickClose)
        // Only ignorable binding shows the right title button with the close icon and the skip
        // button; other modes keep the layout's own visibility.
        if (viewModel.uiMode == BindUIMode.IGNORE_AND_BIND) {
            //如果可以忽略绑定，则显示跳过.
            titleView.setOnRightBtnClickListener(onClickClose)
            titleView.setButtonVisibility(View.GONE, View.VISIBLE)
            titleView.setRightImageResource(AccountSdkUiManager.getCloseIconRes())
            btnSkipBind.setVisibility(View.VISIBLE)
        }

        //切换号码绑定
        btnLoginWithSmsCode.setOnClickListener { view ->
            if (::currentOperator.isInitialized) AccountStatisApi.sendEventWithValue(SceneType.HALF_SCREEN, "13", "2", "C13A2L1S6", MobileOperator.getStaticsOperatorName(currentOperator))
            // fragmentTransaction() may return null, in which case the tap does nothing beyond the
            // statistic.
            val tr = fragmentTransaction()
            tr?.switchFragment(this@QuickBindDialogFragment, NormalBindPhoneDialogFragment())
        }

        //准备启动快登.获取到快登需要的基本数据.
        val operator = MobileOperatorUtil.getCurrentOperator(activity)
        // With no operator the fragment closes and returns early, so currentOperator stays unset
        // and the quick bind button never gets a listener.
        if (operator == null) {
            //没有检测到移动运营商.
            closeFragment()
            return
        }
        currentOperator = operator
        // The number shown here is the same value that startQuickLogin later hands to
        // checkAndBind.
        val factory = QuickLoginFactory.getQuickLogin(operator)
        val quickLoginNumber = factory.getSecurityPhone()
        tvQuickLoginNumber.text = quickLoginNumber
        tvLoginOperator.text = AgreementResManager.getOperatorText(this.activity, operator.operatorName)
        // A null operator name is passed as an empty string.
        AccountSdkTipsUtil.setQuickLoginAgreement(this.activity, tvQuickLoginAgreement, operator.operatorName ?: "")
        val btnQuickLogin = view.findViewById<AccountCustomButton>(R.id.btn_login_quick)
        btnQuickLogin.setText(R.string.accountsdk_quick_bind_button)
        val dialogConfig = MTAccount.getAccountUIClient()
        // The subtitle is replaced only when a UI client exists and its resource id is non-zero;
        // otherwise the layout's subtitle stays.
        if (dialogConfig != null) {
            if (dialogConfig.dialogBindSubTitle != 0) {
                val subTitle = getString(dialogConfig.dialogBindSubTitle)
                titleView.setSubTitle(subTitle)
            }
        }

        btnQuickLogin.setOnClickListener { view ->
            startQuickLogin(quickLoginNumber)
        }
        // The view event is sent only once an operator is known, once per onViewCreated.
        AccountStatisApi.sendEventWithValue(SceneType.HALF_SCREEN, "13", "1", "C13A1L1", MobileOperator.getStaticsOperatorName(currentOperator))
    }

    private fun startQuickLogin(quickLoginNumber: String) {
        // Taps that isFastClick(300) rejects are dropped, so a burst of taps does not start
        // several token requests.
        if (isFastClick(300)) {
            return
        }
        // Requires the fragment to be attached to a BaseAccountSdkActivity; a null or other host
        // makes this cast throw.
        val activity = activity as BaseAccountSdkActivity
        AccountStatisApi.sendEventWithValue(SceneType.HALF_SCREEN, "13", "2", "C13A2L1S1", MobileOperator.getStaticsOperatorName(currentOperator))

        // Each tap adds a new observer bound to the view lifecycle, so results stop arriving once
        // the view is destroyed.
        viewModel.getToken(activity, currentOperator, "half").observe(viewLifecycleOwner, { baseToken ->
            onTokenResult(activity, quickLoginNumber, baseToken)
        })
    }

    private fun onTokenResult(activity: BaseAccountSdkActivity, quickLoginNumber: String, baseToken: BaseToken?) {
        if (baseToken != null) {
            viewModel.checkAndBind(activity, currentOperator, baseToken, quickLoginNumber)
        } else {
            // The counter is not reset in this class: the first and second null tokens (count 1,
            // 2) show a toast, and the third and later (count 3 or more) show the bind-fail
            // dialog.
            loginFailCount++
            if (loginFailCount > 2) {
                //弹出提示给用户绑定失败的警告
                viewModel.showBindFailDialog(activity)
            } else {
                showToast(
                    resources.getString(R.string.accountsdk_quick_bind_fail)
                )
            }
        }
    }

    /**
     * Reports the back key, then exits just like the close button, and returns true so the host
     * does not handle the key again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (::currentOperator.isInitialized) AccountStatisApi.sendEventWithValue(SceneType.HALF_SCREEN, "13", "2", "C13A2L1S5", MobileOperator.getStaticsOperatorName(currentOperator))
        //执行关闭.
        bindByUiMode()
        // The key is consumed because bindByUiMode has already run.
        return true
    }

    /**
     * Pops this fragment from the fragment transaction when it can be popped; otherwise the base
     * class closes it.
     */
    override fun closeFragment() {
        val tr = fragmentTransaction()
        if (tr != null && tr.canPop(this)) tr.pop() else super.closeFragment()
    }

    companion object {

    }

    /**
     * Paired with the call in onDestroy rather than onDestroyView, so monitoring stays on across
     * view re-creation for the fragment's whole life.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //已经在绑定手机浮层中打开快登网络需要，关闭时需要注销.
        QuickLoginNetworkMonitor.setMonitoring(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached here; the container only supplies layout parameters.
        return inflater.inflate(R.layout.account_sdk_quick_bind_dialog, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        //绑定手机浮层关闭需要关闭运营商查询需求专用的快登网络请求.
        QuickLoginNetworkMonitor.setMonitoring(false)
    }
}
