package com.renvozo.webview.listener;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/**
 * Lets the host run a page command itself before the built-in protocols are looked up.
 */
public interface MTCommandScriptHandler {

    /**
     * @return true when the host ran the command; the built-in protocol is then not run
     */
    boolean handleCommandScript(Activity activity, CommonWebView webView, Uri uri);
}
