/*
 * Runs the page-state commands. AccountSdkCommandProtocol fixes one command name for each
 * instance, and handle turns that name into one call on the page callback, reading the command's
 * query parameters on the way. When no callback is set, nothing happens.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.webview.core.CommonWebView;

/**
 * The page's own state commands: close, back, finish, login close, re-login, pending finish,
 * content shown, title, top bar buttons, and a third-party login asked for by the page
 * (mtcommand://platformLogin?platform=...&request_code=...).
 */
class AccountSdkJsFunPage extends AccountSdkJsFunDeal {
    private final String command;

    AccountSdkJsFunPage(String command) {
        this.command = command;
    }

    @Override
    public void handle(Uri uri, Activity activity, CommonWebView webView) {
        IDealCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        // The switch is on the name given at construction, not on the uri's host. A name outside
        // these cases does nothing.
        switch (command) {
            case "close":
                callback.onClose();
                break;
            case "back":
                callback.onBack();
                break;
            case "finish":
                callback.finishActivity();
                break;
            case "loginClose":
                callback.onLoginClose();
                break;
            case "relogin":
                callback.onReLogin();
                break;
            case "pendingFinish":
                callback.setPendingFinish();
                break;
            case "showContent":
                callback.showContent();
                break;
            case "setTitle":
                callback.setTitle(getParam(uri, "title"));
                break;
            case "topBar":
                // Missing left, middle or right parameters reach the callback as null.
                callback.setTopBarButtons(getParam(uri, "left"), getParam(uri, "middle"), getParam(uri, "right"));
                break;
            case "platformLogin":
                // A missing or non-numeric request_code is passed on as 0.
                platformLogin(callback, getParam(uri, "platform"), getIntParam(uri, "request_code", 0));
                break;
            default:
                break;
        }
    }

    /**
     * Matches the platform against the platform enum names, ignoring case, plus the aliases
     * "weixin", "weibo" and "yy", and the first match wins. For example,
     * platform=Weixin&request_code=3 calls onWeChatLoginResult(3). A null or unknown platform
     * calls nothing.
     */
    private static void platformLogin(IDealCallback callback, String platform, int result) {
        if (platform == null) {
            return;
        }
        if (platform.equalsIgnoreCase(AccountSdkPlatform.WECHAT.name()) || "weixin".equalsIgnoreCase(platform)) {
            callback.onWeChatLoginResult(result);
        } else if (platform.equalsIgnoreCase(AccountSdkPlatform.QQ.name())) {
            callback.onQQLoginResult(result);
        } else if (platform.equalsIgnoreCase(AccountSdkPlatform.SINA.name()) || "weibo".equalsIgnoreCase(platform)) {
            callback.onSinaLoginResult(result);
        } else if (platform.equalsIgnoreCase(AccountSdkPlatform.FACEBOOK.name())) {
            callback.onFacebookLoginResult(result);
        } else if (platform.equalsIgnoreCase(AccountSdkPlatform.GOOGLE.name())) {
            callback.onGoogleLoginResult(result);
        } else if (platform.equalsIgnoreCase(AccountSdkPlatform.HUAWEI.name())) {
            callback.onHuaweiLoginResult(result);
        } else if ("yy".equalsIgnoreCase(platform)) {
            callback.onYYLoginResult(result);
        }
    }
}
