package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import com.renvozo.webview.core.CommonWebView

/** The web view of the account H5 pages: the web container's view, laid out by the account page. */
class AccountSdkWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CommonWebView(context, attrs)
