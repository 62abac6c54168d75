/*
 * Handles the page's prompt() calls as a message channel. Each message is tried in turn: a pending
 * script result, a save-image request, a share-image request, then a command URI. Anything
 * unmatched gets the normal prompt dialog. It also forwards touch icons to the command listener
 * and routes file inputs through the host activity's result.
 */
package com.renvozo.webview.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.MTCommandImageBase64SaveScript;
import com.renvozo.webview.mtscript.MTCommandScriptExecutor;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.utils.Utils;

/**
 * CommonWebView's chrome client: takes the page's MTJs prompts (script values, images to save or share,
 * page commands) and the page's file inputs.
 */
public class CommonWebChromeClient extends WebChromeClient {
    private static final String TAG = "CommonWebChromeClient";
    static final String PROMPT_SAVE_TO_CLIENT = "MTJs:saveToClient";
    static final String PROMPT_SAVE_SHARE_IMAGE = "MTJs:saveShareImage";

    protected CommonWebView mWebView;
    /**
     * The one file-input request waiting for the chooser's result; at most one is kept.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public void setWebView(CommonWebView webView) {
        mWebView = webView;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        CommonWebView webView = mWebView;
        if (webView != null && message != null) {
            // Checked first, so a script result whose message starts with the executor prefix is
            // never treated as a command.
            if (webView.mJavascriptExecutor.onPrompt(message, defaultValue)) {
                // Confirming with an empty string closes the prompt in the page without showing a
                // dialog; returning true tells WebView it was handled.
                result.confirm("");
                return true;
            }
            if (PROMPT_SAVE_TO_CLIENT.equals(message)) {
                MTCommandImageBase64SaveScript.saveToClientWithToast(defaultValue);
                result.confirm("");
                return true;
            }
            if (PROMPT_SAVE_SHARE_IMAGE.equals(message)) {
                MTCommandSharePhotoScript.saveShareImage(defaultValue);
                result.confirm("");
                return true;
            }
            // The message is parsed as a URI only after the fixed messages have been ruled out.
            Uri uri = Uri.parse(message);
            if (MTCommandScriptExecutor.isCommandUri(uri)) {
                MTCommandScriptExecutor.execute(webView.getActivity(), webView, uri);
                result.confirm("");
                return true;
            }
        }
        // No web view or a null message falls through to the standard prompt behaviour.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        CommonWebView webView = mWebView;
        if (webView != null) {
            MTCommandScriptListener listener = webView.getMTCommandScriptListener();
            if (listener != null) {
                listener.onReceivedFavicon(webView.getContext(), view, url);
            }
        }
    }

    /**
     * A page's file input opens the system chooser; the result comes back through
     * {@link #onActivityResult}.
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        CommonWebView webView = mWebView;
        Activity activity = webView == null ? null : webView.getActivity();
        if (activity == null) {
            // With no activity to start the chooser, returning false makes WebView cancel the file
            // input.
            return false;
        }
        if (mFilePathCallback != null) {
            // An earlier unanswered request is closed with null first, because WebView expects
            // every callback to be answered before the page can ask again.
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), CommonWebView.CHOOSE_IMAGE);
            return true;
        } catch (Exception e) {
            Utils.warn(TAG, "onShowFileChooser " + e);
            // Cleared when the chooser cannot start, since false hands the request back to
            // WebView.
            mFilePathCallback = null;
            return false;
        }
    }

    /**
     * Must be called from the host activity's result. A cancelled chooser yields null from
     * parseResult, which still answers the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CommonWebView.CHOOSE_IMAGE && mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
    }
}
