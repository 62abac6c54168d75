package com.renvozo.library.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvozo.library.account.R;
import com.renvozo.library.account.webauth.AccountSdkAccessTokenManager;

/**
 * The account H5 pages (profile, verification, help): a web view on the page's url.
 */
public class AccountSdkWebViewActivity extends BaseAccountSdkActivity {
    public static final String EXTRA = "account_sdk_extra";
    private static String oauthCallbackEndPrompt;

    public static void start(Context context, AccountSdkExtra extra) {
        Intent intent = new Intent(context, AccountSdkWebViewActivity.class);
        intent.putExtra(EXTRA, extra);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Activity activity, AccountSdkExtra extra, int requestCode) {
        Intent intent = new Intent(activity, AccountSdkWebViewActivity.class);
        intent.putExtra(EXTRA, extra);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void start(Activity activity, String clientId, String path, String params) {
        start(activity, clientId, path, params, -1);
    }

    /** A page of the account web host: path plus params. */
    public static void start(Activity activity, String clientId, String path, String params, int requestCode) {
        AccountSdkExtra extra = new AccountSdkExtra(clientId);
        AccountSdkExtraWrapper.fillUrl(extra, path, params);
        start(activity, extra, requestCode);
    }

    /** A page at a full url. */
    public static void start(Activity activity, String url, String params, int requestCode) {
        AccountSdkExtra extra = new AccountSdkExtra((String) null);
        extra.url = TextUtils.isEmpty(params) ? url : url + params;
        start(activity, extra, requestCode);
    }

    /** A page of the account web host by its path. */
    public static String getLocalUrl(String path) {
        return AccountSdkAccessTokenManager.getBaseUrl() + path;
    }

    public static String getOauthCallbackEndPrompt() {
        return oauthCallbackEndPrompt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountSdkExtra extra = getIntent().getParcelableExtra(EXTRA);
        if (extra == null || TextUtils.isEmpty(extra.url)) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.setId(R.id.accountsdk_webview);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(extra.url);
    }
}
