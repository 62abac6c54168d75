/*
 * Shows a dialog of meidou recharge packages and buys the one the user picks. showRecharge and
 * showRechargeDialog store the activity, config and callbacks in fields and fetch the packages
 * first. Only a successful fetch calls show, so onViewCreated finds products and selected already
 * set. Row taps reach onGlobalEvent, which moves selected, and the submit button runs pay, which
 * pays for selected and refreshes the balance on success. The page callback hears every outcome
 * and one dismissal, after which it is cleared.
 */
package com.renvozo.library.mtsubxml.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.TransactionCreateReqData
import com.renvozo.library.mtsub.bean.VirtualCurrencyBalanceData
import com.renvozo.library.mtsub.core.MTSubLogic
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.ext.getProductType
import com.renvozo.library.mtsubxml.base.BaseVipSubDialogFragment
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewAdapter
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewData
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import com.renvozo.library.mtsubxml.ui.item.MDRechargeItemViewHolder
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.util.VipSubLoadingDialogHelper
import com.renvozo.library.mtsubxml.util.VipSubToastHelper

/**
 * The meidou recharge sheet: the recharge packages of an entrance, the user's balance, and the
 * payment of the chosen package. A paid recharge is told to the callbacks; an unpaid one to the
 * page's callback as failed.
 */
class MDRechargeFragment : BaseVipSubDialogFragment(), BaseRecyclerViewAdapter.OnGlobalEventListener {

    /** The window that opened the sheet hears of a paid recharge. */
    interface MDRechargeCallback {
        fun rechargeOk() {}
    }

    /** A page that opened the sheet hears how it ended. */
    interface MDRechargeCallbackForH5 {
        fun onRechargeSuccess(progressCheckData: ProgressCheckData) {}
        fun onRechargeFailed(errorData: ErrorData) {}
        fun onDialogDismiss() {}
    }

    /**
     * Set only by showRechargeDialog, so it is null when the system recreates the fragment;
     * onViewCreated closes the sheet in that case.
     */
    private var hostActivity: FragmentActivity? = null
    private var config = MTSubWindowConfigForServe()
    private var callback: MDRechargeCallback? = null
    private var callbackH5: MDRechargeCallbackForH5? = null
    private var appId = 0L
    /**
     * Filled from the fetched packages right before show; the list built in onViewCreated uses
     * whatever this holds at that time.
     */
    private var products: List<ProductListData.ListData> = emptyList()
    /**
     * The package that pay buys; it starts as the preferred package and then follows row taps.
     */
    private var selected: ProductListData.ListData? = null
    private var balanceText: TextView? = null

    fun showRecharge(
        activity: FragmentActivity, config: MTSubWindowConfigForServe, callback: MDRechargeCallback,
        entranceBizCode: String, appId: Long
    ) = showRechargeDialog(activity, config, callback, entranceBizCode, appId, null)

    /**
     * Fetches the entrance's recharge packages, then shows the sheet over activity; a failed
     * fetch is told to the user and the page, and nothing is shown.
     */
    fun showRechargeDialog(
        activity: FragmentActivity, config: MTSubWindowConfigForServe, callback: MDRechargeCallback,
        entranceBizCode: String, appId: Long, callbackH5: MDRechargeCallbackForH5?
    ) {
        hostActivity = activity
        this.config = config
        this.callback = callback
        this.callbackH5 = callbackH5
        this.appId = appId
        // Fragment arguments are kept across recreation, unlike the fields set above, so the theme
        // is the one value a restored instance still has.
        arguments = Bundle().apply { putInt(KEY_THEME, config.themePathInt) }
        // The sheet is shown only from inside this callback, so nothing appears until the packages
        // arrive.
        MTSubLogic.getMDEntrance(appId, entranceBizCode, false, 1, object : MTSub.RequestCallback<ProductListData> {
            override fun onSuccess(requestBody: ProductListData) {
                activity.runOnUiThread {
                    // The answer can arrive after the activity has started finishing. In that case
                    // the result is dropped without showing the sheet or calling any callback.
                    if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                    products = requestBody.data
                    // Example: packages with preferred values 0, 1, 1 select the second; with no
                    // package marked 1 the first is chosen; an empty list leaves selected null, so
                    // pay returns early.
                    selected = products.firstOrNull { it.preferred == 1 } ?: products.firstOrNull()
                    show(activity.supportFragmentManager, TAG)
                }
            }

            override fun onFailure(error: ErrorData) {
                activity.runOnUiThread {
                    SSLog.warn(TAG, null, "recharge packages: ${error.error_code}")
                    // The failure is logged even when the activity is gone; only the toast needs a
                    // live activity.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        VipSubToastHelper.showToast(config.themePathInt, R.string.mtsub_vip__vip_sub_network_error, activity)
                    }
                    // The page is told of both the failure and a dismissal, because no dialog
                    // exists whose onDismiss would report the dismissal.
                    callbackH5?.onRechargeFailed(error)
                    callbackH5?.onDialogDismiss()
                }
            }
        })
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.mtsub_md_recharge_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (hostActivity == null) {
            // Restored without its caller: nothing to recharge for.
            dismissAllowingStateLoss()
            return
        }
        val list = view.findViewById<RecyclerView>(R.id.mtsub_md_recharge_rv)
        // Packages scroll horizontally in a single row.
        list.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        // This fragment is passed as the global event listener, so taps in the rows reach
        // onGlobalEvent.
        val adapter = BaseRecyclerViewAdapter({ MDRechargeItemViewHolder() }, this, config.meidouIcon)
        // Each package is wrapped in BaseRecyclerViewData, and onGlobalEvent unwraps it again
        // through data.data.
        adapter.setData(products.map { BaseRecyclerViewData(it) })
        list.adapter = adapter
        balanceText = view.findViewById(R.id.mtsub_md_recharge_balance)
        view.findViewById<View>(R.id.mtsub_md_recharge_close).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.mtsub_md_recharge_submit).setOnClickListener { pay() }
        // Runs after balanceText is assigned, because the balance callback writes into that field.
        refreshBalance()
    }

    private fun refreshBalance() {
        MTSub.getVirtualCurrencyBalance(appId, object : MTSub.RequestCallback<VirtualCurrencyBalanceData> {
            override fun onSuccess(requestBody: VirtualCurrencyBalanceData) {
                // The text is set through runOnUiThread because the network answer may arrive off
                // the main thread; with no host activity nothing is written.
                hostActivity?.runOnUiThread { balanceText?.text = requestBody.meidouBalance.toString() }
            }

            override fun onFailure(error: ErrorData) {
                SSLog.warn(TAG, null, "balance: ${error.error_code}")
            }
        })
    }

    /** A package chosen in the list (event 1 of its row). */
    override fun onGlobalEvent(type: Int, action: Int, data: BaseRecyclerViewData<out Any>, sender: Any?): Boolean {
        // Only event type 1 changes the selection. A row whose data is not a
        // ProductListData.ListData sets selected to null, which makes pay return early. Every
        // event is reported as handled.
        if (type == 1) selected = data.data as? ProductListData.ListData
        return true
    }

    /**
     * Returns before showing the loading dialog when there is no host activity or no selected
     * package.
     */
    private fun pay() {
        val activity = hostActivity ?: return
        val product = selected ?: return
        // The same uid goes into the request as text and to payAndCheckProgress as a value.
        val uid = AccountsBaseUtil.getUid()
        VipSubLoadingDialogHelper.show(activity, config.themePathInt)
        MTSub.payAndCheckProgress(
            activity, TransactionCreateReqData(product.product_id, 1, uid.toString(), product.getProductType()), uid,
            object : MTSub.RequestCallback<ProgressCheckData> {
                // Both outcomes dismiss the loading dialog first, so it does not outlive the
                // payment.
                override fun onSuccess(requestBody: ProgressCheckData) {
                    activity.runOnUiThread {
                        VipSubLoadingDialogHelper.dismiss()
                        callback?.rechargeOk()
                        callbackH5?.onRechargeSuccess(requestBody)
                        // isAdded guards only the balance refresh. The callbacks above still run
                        // after the sheet has closed, but callbackH5 is already null by then.
                        if (isAdded) refreshBalance()
                    }
                }

                // On failure, the opening window's callback hears nothing; only the page is told,
                // and the user sees the error's message in a toast.
                override fun onFailure(error: ErrorData) {
                    activity.runOnUiThread {
                        VipSubLoadingDialogHelper.dismiss()
                        callbackH5?.onRechargeFailed(error)
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            VipSubToastHelper.showMessageToast(config.themePathInt, error.message, activity)
                        }
                    }
                }
            },
            null, config.pointArgs.customParams
        )
    }

    /**
     * The page hears the dismissal once and is then dropped, so a payment answer that arrives
     * after the sheet closes reaches only callback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callbackH5?.onDialogDismiss()
        callbackH5 = null
    }

    companion object {
        private const val TAG = "MDRechargeFragment"
    }
}
