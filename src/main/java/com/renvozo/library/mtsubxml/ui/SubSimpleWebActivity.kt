/*
 * Opens a web page under a text title in an activity whose layout is built in code: a vertical
 * LinearLayout with the title TextView above a CommonWebView. start puts the url and title into
 * the intent, and onCreate reads back exactly those two extras.
 */
package com.renvozo.library.mtsubxml.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.webview.core.CommonWebView

/** A plain page of the window module (an agreement or explanation by URL) with its title. */
class SubSimpleWebActivity : BaseCompatActivity() {

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_TITLE = "title"

        /** Opens url under title; the protocol's position and dark style change nothing on this plain page. */
        @JvmStatic
        fun start(context: Context, position: Int, url: String, dark: Boolean, title: String = "") {
            val intent = Intent(context, SubSimpleWebActivity::class.java)
                .putExtra(KEY_URL, url).putExtra(KEY_TITLE, title)
            // A context that is not an activity has no task to start into, so
            // FLAG_ACTIVITY_NEW_TASK is required or startActivity throws.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must come before super.onCreate for the theme to apply to the window and to the
        // views created below.
        setTheme(R.style.mtsub_default_theme)
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(this).apply {
            id = R.id.mtsub_vip__tv_simple_web_title
            text = intent.getStringExtra(KEY_TITLE).orEmpty()
            textSize = 17f
        })
        val webView = CommonWebView(this).apply { id = R.id.mtsub_vip__wv_simple_web }
        // A height of 0 with weight 1 gives the web view all the height left below the title.
        root.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        // A missing or empty url loads nothing and leaves the page blank under its title.
        intent.getStringExtra(KEY_URL)?.takeIf { it.isNotEmpty() }?.let { webView.loadUrl(it) }
    }
}
