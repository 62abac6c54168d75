package com.renvozo.vchatbeauty.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renvozo.vchatbeauty.callback.WebViewActivityCallback
import com.renvozo.vchatbeauty.downloader.group.GroupDownloader
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.listener.MTCommandScriptListener

/**
 * The web container (CommonWebView) of WebViewActivity: loads the url the activity was started with (its
 * "init_url" extra, else its WebViewData's), goes back through the page history, reloads.
 */
class WebViewFragment : Fragment() {

    private var webView: CommonWebView? = null

    /** Sends the page the download events of its product while the page is shown. */
    private var downloadEventDispatcher: WebViewDownloadEventDispatcher? = null

    private val initUrl: String?
        get() = activity?.intent?.getStringExtra(EXTRA_INIT_URL)
            ?: WebViewActivityCallback.from(activity)?.getWebViewData()?.initUrl

    /** The page shown now, or the one being opened. */
    val currentUrl: String?
        get() = webView?.url ?: initUrl

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // CommonWebView sets up its own clients and script bridge; the page's commands reach the host through the
        // listener, whose defaults make the page's requests.
        val view = CommonWebView(inflater.context)
        view.setMTCommandScriptListener(object : MTCommandScriptListener {})
        webView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        downloadEventDispatcher = WebViewDownloadEventDispatcher(activity, webView).also { GroupDownloader.addCallback(it) }
        if (savedInstanceState == null || webView?.restoreState(savedInstanceState) == null) {
            initUrl?.takeIf { it.isNotEmpty() }?.let { webView?.loadUrl(it) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    fun refresh() {
        webView?.reload()
    }

    /** Goes one page back when the history allows; false when there is no page to go back to. */
    fun handleBackPressed(): Boolean {
        val view = webView ?: return false
        if (view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        downloadEventDispatcher?.let { GroupDownloader.removeCallback(it) }
        downloadEventDispatcher = null
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        const val EXTRA_INIT_URL = "init_url"

        @JvmStatic
        fun newInstance(): WebViewFragment? = WebViewFragment()
    }
}
