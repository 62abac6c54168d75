/*
 * Runs a drill-down place picker and returns the chosen place to whoever started it. onCreate
 * shows one of two top bars, asks the activity-scoped ChooseCityViewModel for the top-level list
 * and shows it in a fragment inside lly_body. It then observes the view model's selected place.
 * When that emits, onPlaceSelected sets the result and finishes the activity. Callers build the
 * launching intent with buildIntent.
 */
package com.renvozo.library.account.city.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProvider

import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.bean.AccountSdkCityBean
import com.renvozo.library.account.city.util.AccountSdkPlace
import com.renvozo.library.account.city.viewmodel.ChooseCityViewModel
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkJsonUtil
import com.renvozo.library.account.util.AccountSdkUiManager
import com.renvozo.library.account.widget.AccountSdkMDTopBarView
import com.renvozo.library.account.widget.AccountSdkTopBar

class AccountSdkChooseCityActivity : BaseAccountSdkActivity() {

    /**
     * Scoped to this activity, so fragments that fetch it through requireActivity() get this same
     * instance and share its selection state.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(ChooseCityViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_choose_city)

        val titleBar = findViewById<AccountSdkTopBar>(R.id.topbar)
        val mdTitleBar = findViewById<AccountSdkMDTopBarView>(R.id.accountsdk_topbar_md)
        val body = findViewById<LinearLayout>(R.id.lly_body)
        titleBar.setTitle(resources.getString(R.string.accountsdk_area))
        titleBar.setOnClickListener {
            onBackClick(it)
        }
        mdTitleBar.setOnLeftClickListener {
            onLeftClick(it)
        }
        // With the Material Design bar, the classic bar is hidden and the body is re-anchored
        // below the MD bar; the cast requires lly_body's parent to be a RelativeLayout.
        if (AccountSdkUiManager.isMaterialDesignTopBar()) {
            titleBar.visibility = View.GONE
            mdTitleBar.visibility = View.VISIBLE
            body.layoutParams = (body.layoutParams as RelativeLayout.LayoutParams).also {
                it.addRule(RelativeLayout.BELOW, mdTitleBar.id)
            }
            // The listener is optional; when none is registered the MD bar is left as inflated.
            MTAccount.getTopBarMaterialDesignListener()?.onTopBarCreated(this, mdTitleBar)
        } else {
            mdTitleBar.visibility = View.GONE
            titleBar.visibility = View.VISIBLE
        }

        // A missing extra means false; a null result makes the fragment finish the activity.
        val province: List<Any>? = viewModel.loadPlaces(
            intent.getBooleanExtra(
                EXTRA_CHINA_ONLY,
                false
            )
        )

        // The root list is added without a back stack entry, so Back on it leaves the activity,
        // while deeper levels pop back to it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.lly_body, AccountSdkChooseCityFragment(province))
            .commit()
        // Every emission ends the activity, including a null one, which is reported as cancelled.
        viewModel.selectedPlace()
            .observe(this) { onPlaceSelected(this, it) }
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    private fun onLeftClick(v: View) {
        onBackPressed()
    }

    private fun onPlaceSelected(context: Context, place: AccountSdkPlace?) {
        if (place != null) {
            val intent = Intent().apply {
                putExtra("place", place)
            }
            // The script extra is added only when a non-empty handle code was supplied at launch.
            this.intent.getStringExtra(EXTRA_HANDLE_CODE)?.takeIf { it.isNotEmpty() }
                ?.let { intent.putExtra("js_script", buildJsCallback(it, place)) }
            setResult(RESULT_OK, intent)
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    /**
     * Each level is copied into the bean only when present, with its id turned into a string; for
     * a place holding only a country and province, the city and county fields keep the bean's
     * defaults. The handler text is inserted verbatim, unquoted, into the script.
     */
    private fun buildJsCallback(handler: String, place: AccountSdkPlace): String {
        val bean = AccountSdkCityBean()
        place.country?.let {
            bean.country = "${it.id}"
            bean.setCountryStr(it.name)
        }
        place.province?.let {
            bean.province = "${it.id}"
            bean.setProvinceStr(it.name)
        }
        place.city?.let {
            bean.city = "${it.id}"
            bean.setCityStr(it.name)
        }
        place.county?.let {
            bean.county = "${it.id}"
            bean.setCountyStr(it.name)
        }
        val json = AccountSdkJsonUtil.toJson(bean)
        return "javascript:WebviewJsBridge.postMessage({handler: $handler,data: $json});"
    }

    companion object {
        private const val EXTRA_HANDLE_CODE = "handle_code"
        private const val EXTRA_CHINA_ONLY = "china_only"

        /**
         * JvmOverloads gives Java callers overloads that drop trailing defaulted parameters; null
         * defaults are still written under their keys.
         */
        @JvmStatic
        @JvmOverloads
        fun buildIntent(
            context: Context,
            chinaOnly: Boolean,
            defaultCountry: AccountSdkPlace.Country? = null,
            defaultProvince: AccountSdkPlace.Province? = null,
            defaultCity: AccountSdkPlace.City? = null,
            handleCode: String? = null
        ): Intent {
            return Intent(context, AccountSdkChooseCityActivity::class.java)
                .apply {
                    putExtra(EXTRA_CHINA_ONLY, chinaOnly)
                    putExtra("country", defaultCountry)
                    putExtra("province", defaultProvince)
                    putExtra("city", defaultCity)
                    putExtra(EXTRA_HANDLE_CODE, handleCode)
                }
        }
    }


}
