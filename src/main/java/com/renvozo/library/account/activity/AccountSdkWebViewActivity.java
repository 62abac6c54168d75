package com.renvozo.library.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.renvozo.library.account.R;
import com.renvozo.library.account.fragment.AccountSdkWebViewFragment;
import com.renvozo.library.account.webauth.AccountSdkAccessTokenManager;

/**
 * The account H5 pages (profile, verification, help): the account web fragment on the page's url,
 * with its mtcommand:// commands.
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
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.accountsdk_webview);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.accountsdk_webview, AccountSdkWebViewFragment.newInstance(extra), AccountSdkWebViewFragment.TAG)
                    .commitNow();
        }
    }

    private AccountSdkWebViewFragment getWebFragment() {
        return (AccountSdkWebViewFragment) getSupportFragmentManager().findFragmentByTag(AccountSdkWebViewFragment.TAG);
    }

    /** Back goes through the page first (its history, its own back handler); the page closes when it lets go. */
    @Override
    public void onBackPressed() {
        AccountSdkWebViewFragment fragment = getWebFragment();
        if (fragment != null && fragment.handleBackKey()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera, album, crop and platform pages are started on the activity; their results belong to the page.
        AccountSdkWebViewFragment fragment = getWebFragment();
        if (fragment != null && (requestCode == 352 || requestCode == 368 || requestCode == 369 || requestCode == 370
                || requestCode == 680 || requestCode == 681 || requestCode == 9001 || requestCode == 10021)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
