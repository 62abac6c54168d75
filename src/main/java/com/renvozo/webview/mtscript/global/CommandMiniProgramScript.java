package com.renvozo.webview.mtscript.global;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTCommandScriptExecutor;
import com.renvozo.webview.mtscript.ThirdPartyScript;
import com.renvozo.webview.protocol.Meta;

/**
 * The page's "open a mini program" command. No mini-program platform is linked into the app, so the
 * page is told the command is not supported.
 */
public class CommandMiniProgramScript extends ThirdPartyScript {
    public static final String COMMAND = "openMiniProgram";

    @Override
    public boolean isMatch(Uri uri) {
        return uri != null && COMMAND.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public boolean execute(Activity activity, CommonWebView webView, Uri uri) {
        MTCommandScriptExecutor.postResult(webView, uri, new Meta(403, "Scheme Not Support", null));
        return true;
    }
}
