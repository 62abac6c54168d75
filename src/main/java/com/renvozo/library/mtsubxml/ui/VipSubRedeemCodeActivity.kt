/*
 * Lets the user enter a redeem code and submit it. The companion's start stores app id, theme,
 * success image, state callback and activity id in static fields before launching, and the
 * activity reads them from there rather than from intent extras, so start must run first. A
 * submission is checked locally, sent through VipSubApiHelper, and its outcome goes to a toast or
 * a success dialog and to the stored callbacks, which onDestroy clears.
 */
package com.renvozo.library.mtsubxml.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.UseRedeemCodeData
import com.renvozo.library.mtsub.core.log.StatisticsUtils
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.OnMTSubRequestResultCallback
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.databinding.MtsubVipActivityVipSubRedeemcodeBinding
import com.renvozo.library.mtsubxml.util.VipSubRedeemUtils
import com.renvozo.library.mtsubxml.widget.RedeemAlertDialog
import java.lang.ref.WeakReference

class VipSubRedeemCodeActivity : BaseCompatActivity(), View.OnClickListener {

    private var binding: MtsubVipActivityVipSubRedeemcodeBinding? = null
    /**
     * Throws if read before onCreate inflates the binding or while it is null.
     */
    private val requireBinding: MtsubVipActivityVipSubRedeemcodeBinding
        get() = binding!!

    companion object {
        /**
         * These static fields outlive the activity; each later start call overwrites them.
         */
        private var appId: Long = 0
        private var themeId: Int = 0
        private var redeemCodeCallback: MTSubXml.OnRedeemCodePageCallback? = null
        private var vipSubStateCallback: MTSubXml.OnVipSubStateCallback? = null
        private var successImg = ""
        private var activityId = ""
        fun start(
            activity: FragmentActivity?,
            appId: Long,
            themeId: Int,
            useRedeemCodeSuccessImg: String,
            stateCallback: MTSubXml.OnVipSubStateCallback?,
            activity_id: String
        ) {
            this.appId = appId
            this.themeId = themeId
            successImg = useRedeemCodeSuccessImg
            vipSubStateCallback = stateCallback
            activityId = activity_id
            // With a null activity the values are still stored, but no screen opens.
            if (activity != null) {
                activity.startActivity(Intent(activity, VipSubRedeemCodeActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (themeId == 0) {
            finish()
        }
        setTheme(themeId)
        binding = MtsubVipActivityVipSubRedeemcodeBinding.inflate(layoutInflater)
        setContentView(requireBinding.root)
        requireBinding.submitButton.setOnClickListener(this)
        requireBinding.backButton.setOnClickListener(this)
        addCodeTextWatcher()

        // Entry is tracked with the activity id given to start, which may still be empty here.
        StatisticsUtils.trackEvent("vip_exchange_enter", activityId = activityId)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the static callbacks so a request that finishes after this screen is gone reaches
        // no listener from it.
        vipSubStateCallback = null
        redeemCodeCallback = null
        hideKeyboard()
    }

    private fun addCodeTextWatcher() {
        requireBinding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field itself rather than s; e.g. 3 characters hide the hint and show
                // the clear icon, while 2 or fewer bring the hint back.
                if (requireBinding.codeInput.text.toString().length > 2) {
                    requireBinding.hintText.setVisibility(View.GONE)
                    requireBinding.clearIcon.setVisibility(View.VISIBLE)
                } else {
                    requireBinding.hintText.setVisibility(View.VISIBLE)
                    requireBinding.clearIcon.setVisibility(View.GONE)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            window.decorView.windowToken, 0
        )
    }

    private fun submitRedeemCode() {
        StatisticsUtils.trackEvent("vip_exchange_submit",activityId = activityId)
        // Codes that fail the local check get a toast and are never sent to the server.
        if (!VipSubRedeemUtils.isValidCode(requireBinding.codeInput.text.toString())) {
            VipSubToastDialog(themeId, getString(R.string.mtsub_vip__dialog_vip_sub_redeem_error)).show(
                this
            )
            return
        }
        VipSubApiHelper.useRedeemCode(
            appId,
            requireBinding.codeInput.text.toString(),
            object : OnMTSubRequestResultCallback<UseRedeemCodeData> {
                override fun onStart() {}
                override fun onError(error: ErrorData) {
                    VipSubToastDialog(themeId, VipSubRedeemUtils.getErrorMessage(error)).show(
                        this@VipSubRedeemCodeActivity
                    )
                    redeemCodeCallback?.onError(error)
                    vipSubStateCallback?.onError(error)
                }

                override fun onSuccess(data: UseRedeemCodeData) {
                    // An activity id passed to start takes precedence; the one from the response
                    // is used only when none was given.
                    if (activityId.isEmpty()) {
                        activityId = data.activity_id
                    }
                    // Success is reported with the chosen activity id and the redeemed duration
                    // from the response.
                    StatisticsUtils.reportRedeemSuccess(activityId,   data.redeem_duration)
                    showSuccessDialog()
                    redeemCodeCallback?.onSuccess()
                    vipSubStateCallback?.onSuccess()
                }
            })
    }

    fun showSuccessDialog() {
        // The dialog holds the activity only through a weak reference; it can't be dismissed by
        // back or an outside touch, so its single button, which closes the screen, is the way out.
        RedeemAlertDialog.Builder(WeakReference(this@VipSubRedeemCodeActivity))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setTitle(getString(R.string.mtsub_vip__dialog_vip_sub_redeem_success_message))
            .setMeituFamilyImage(successImg)
            .setPositiveButton(R.string.mtsub_vip__dialog_vip_sub_payment_success_confirm) { _, _ ->
                finish()
            }
            .create(themeId).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The back button hides the keyboard before finishing, so it does not stay up over the
            // previous screen.
            R.id.mtsub_vip__tv_vip_sub_redeem_code_bt -> submitRedeemCode()
            R.id.mtsub_vip__iv_vip_sub_mamanger_title_go_back -> {
                hideKeyboard()
                finish()
            }
        }
    }
}
