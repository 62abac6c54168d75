/*
 * Hosts one WebViewFragment in a screen whose bars depend on WebViewData handed over through a
 * static field rather than the intent. start() stores the data in WebViewData.currentData and
 * launches the activity, and onCreate takes it with consumeCurrentData, which also clears it. Type
 * 1 selects immersive mode, the dark title bar padded by the status bar height, and the cover bar.
 * Back presses, activity results and menu actions go to the fragment first. getInterfaceImpl lets
 * other code look up helper objects by interface class, and each helper is created only on its
 * first request.
 */
package com.renvozo.vchatbeauty.webview

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import com.renvozo.vchatbeauty.callback.CommonShareEmptyCallback
import com.renvozo.vchatbeauty.callback.CommonUICallback
import com.renvozo.vchatbeauty.callback.InterfaceImplProvider
import com.renvozo.vchatbeauty.callback.PermissionCallback
import com.renvozo.vchatbeauty.callback.SubscribeUIEmptyCallback
import com.renvozo.vchatbeauty.callback.WebViewActivityCallback
import com.renvozo.vchatbeauty.callbackimpl.CommonUIHelper
import com.renvozo.vchatbeauty.callbackimpl.PermissionHelper
import com.renvozo.vchatbeauty.framework.R
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.routingcenter.ModuleShareApi
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.utils.NavigationUtils
import com.renvozo.vchatbeauty.utils.StatusBarUtils
import com.renvozo.vchatbeauty.utils.copyToClipboard
import com.renvozo.webview.mtscript.AndroidSchemeExecutor

class WebViewActivity : BaseActivity(), InterfaceImplProvider, WebViewActivityCallback {
    private var rootView: View? = null
    /**
     * Either the fragment added on a fresh create or the one the FragmentManager restored under
     * the tag "WebViewFragment"; it stays null if newInstance returns null, and then back and menu
     * actions fall back to default handling.
     */
    private var webViewFragment: WebViewFragment? = null

    /** Web View Data */
    private var webViewData: WebViewData? = null

    // Title Bar related variables
    private var titleBarView: View? = null
    /**
     * Non-null only after a type 1 screen inflated the cover stub; initBars checks it so the stub
     * is not inflated twice, since a ViewStub can only be inflated once.
     */
    private var coverBarView: View? = null
    private var titleTextView: TextView? = null
    private var backButton: View? = null

    /**
     * getLotusApi is only called the first time subscribeUICallback is read, which in this class
     * happens through getInterfaceImpl.
     */
    private val subscribeUICallbackLazy = lazy {
        getLotusApi(ModuleSubscribesApi::class.java).getSubscribeUIEmptyCallbackImpl(this)
    }
    private val subscribeUICallback: SubscribeUIEmptyCallback
        get() = subscribeUICallbackLazy.value

    private val commonUIHelperLazy = lazy { CommonUIHelper(this) }
    private val commonUIHelper: CommonUIHelper
        get() = commonUIHelperLazy.value

    private val commonShareCallbackLazy = lazy {
        getLotusApi(ModuleShareApi::class.java).getCommonShareEmptyCallbackImpl(this)
    }

    /**
     * Nullable, so callers use ?.; reading it from onActivityResult or onNewIntent is enough to
     * create the lazy value.
     */
    private val commonShareCallback: CommonShareEmptyCallback?
        get() = commonShareCallbackLazy.value

    private val permissionHelperLazy = lazy { PermissionHelper(this) }
    private val permissionHelper: PermissionHelper
        get() = permissionHelperLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the layout is set, because the type decides the immersive mode and which
        // bar layouts are inflated; clearing the static means a later launch cannot pick up stale
        // data.
        webViewData = WebViewData.consumeCurrentData()
        window.setFormat(PixelFormat.TRANSLUCENT)
        val data = webViewData
        // Null data counts as a non-1 type and keeps the default window mode.
        if (data != null && data.type == 1) {
            NavigationUtils.setImmersive(this@WebViewActivity, true, false)
        }
        setContentView(R.layout.common_activity_web)
        rootView = findViewById(R.id.root_view)
        // 覆盖标题
        initBars()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On restore the FragmentManager re-adds the saved fragment itself, so it is found by the
        // same tag instead of adding a second copy.
        if (savedInstanceState == null) {
            val fragment = WebViewFragment.newInstance()
            webViewFragment = fragment
            if (fragment != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.content_frame, fragment, "WebViewFragment")
                transaction.commit()
            }
        } else {
            webViewFragment =
                supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment?
        }
    }

    private fun initCoverBar(type: Int) {
        val coverBarStubView = findViewById<ViewStub>(R.id.vs_vchat_web_view_cover_bar)
        // Other types leave the stub uninflated, so coverBarView stays null.
        if (type == 1) {
            coverBarStubView.layoutResource = R.layout.view_shop_web_cover_bar
            coverBarView = coverBarStubView.inflate()
            onCoverBarInflated()
        }
    }

    /**
     * Runs after the cover bar has been inflated
     */
    private fun onCoverBarInflated() {
    }

    private fun initTitleBar(type: Int) {
        val titleBarStubView = findViewById<ViewStub>(R.id.vs_vchat_web_view_title_bar)
        // The layout resource has to be set before inflate; after inflation the bar's views are
        // found by their ids inside that layout.
        if (type == 1) {
            titleBarStubView.layoutResource = R.layout.view_common_web_title_bar_black
        } else {
            titleBarStubView.layoutResource = R.layout.view_common_web_title_bar
        }
        titleBarStubView.inflate()
        titleBarView = findViewById(R.id.cl_vchat_web_view_title_bar)
        if (null != titleBarView) {
            titleBarView!!.visibility = View.VISIBLE
        }
        titleTextView = findViewById<TextView>(R.id.tv_vchat_web_view_toolbar_title)
        titleTextView?.text = webViewData?.initUrl
        backButton = findViewById(R.id.ib_back)
        backButton?.setOnClickListener { view: View ->
            onBackClicked(
                this,
                view
            )
        }
        // Only the type 1 bar is pushed down by the status bar height, which matches the immersive
        // mode that onCreate sets for that type.
        if (type == 1) {
            titleBarView?.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0)
        }
    }

    private fun onBackClicked(activity: WebViewActivity, view: View) {
        // Goes through onBackPressed so the fragment still gets the first chance to handle back.
        activity.onBackPressed()
    }

    private fun initBars() {
        val type = webViewData?.type ?: 0
        // With null data, type is 0 and initUrl counts as empty, so neither bar is added. With
        // type 1 and a non-empty url, both bars are added.
        if (!webViewData?.initUrl.isNullOrEmpty() && titleBarView == null) {
            initTitleBar(type)
        }
        if (coverBarView == null) {
            initCoverBar(type)
        }
    }

    override fun getWebViewData(): WebViewData? {
        return webViewData
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment receives the result first, then the share callback; reading
        // commonShareCallback here creates it if it does not exist yet.
        webViewFragment?.onActivityResult(requestCode, resultCode, data)
        commonShareCallback?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // the fragment gets the first chance to handle back
        if (webViewFragment == null || !webViewFragment!!.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_webview, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        commonShareCallback?.onNewIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Home uses onBackPressed so the fragment's own back handling runs, while close finishes
        // the activity no matter what the fragment holds.
        return when (id) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            R.id.menu_refresh -> {
                webViewFragment?.refresh()
                true
            }

            R.id.menu_close -> {
                finish()
                true
            }

            R.id.menu_open -> {
                AndroidSchemeExecutor.execute(this, webViewFragment?.currentUrl)
                true
            }

            R.id.menu_copy -> {
                // Nothing is copied when there is no fragment or its currentUrl is null.
                webViewFragment?.currentUrl?.copyToClipboard()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun <T> getInterfaceImpl(clz: Class<T>?): T? {
        // Matches by exact class equality, so only these five interface classes return an object
        // and any other class gets null; the result is cast to T without a check.
        return (if (clz == SubscribeUIEmptyCallback::class.java) {
            subscribeUICallback
        } else if (clz == WebViewActivityCallback::class.java) {
            this
        } else if (clz == CommonUICallback::class.java) {
            commonUIHelper
        } else if (clz == CommonShareEmptyCallback::class.java) {
            commonShareCallback
        } else if (clz == PermissionCallback::class.java) {
            permissionHelper
        } else {
            null
        }) as T?
    }

    companion object {
        @JvmStatic
        fun start(context: Context, initUrl: String?, data: WebViewData? = null) {
            val intent = Intent(context, WebViewActivity::class.java)
            WebViewData.currentData = data
            intent.putExtra("init_url", initUrl)
            context.startActivity(intent)
        }
    }
}
