package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/**
 * One account page command (mtcommand://host?params): it reads its parameters from the uri and
 * asks the page that runs it (the callback) to do the work.
 */
public abstract class AccountSdkJsFunDeal {

    /** What an account page can be asked to do by its commands. */
    public interface IDealCallback {
        void onBack();

        void onClose();

        void finishActivity();

        void onLoginClose();

        void onReLogin();

        void setPendingFinish();

        void showContent();

        void setTitle(String title);

        void setTopBarButtons(String leftText, String middleText, String rightText);

        void showDatePicker(String date);

        void startPhoneCodeSelect(String designatedCode);

        void startNextIntent(Intent intent);

        void onWeChatLoginResult(int result);

        void onQQLoginResult(int result);

        void onSinaLoginResult(int result);

        void onFacebookLoginResult(int result);

        void onGoogleLoginResult(int result);

        void onHuaweiLoginResult(int result);

        void onYYLoginResult(int result);
    }

    private IDealCallback callback;

    public void setCallback(IDealCallback callback) {
        this.callback = callback;
    }

    public IDealCallback getCallback() {
        return callback;
    }

    public void beforeHandle(Uri uri) {
    }

    public abstract void handle(Uri uri, Activity activity, CommonWebView webView);

    public void afterHandle(Uri uri) {
    }

    /** A query parameter of the command, null when absent. */
    protected static String getParam(Uri uri, String key) {
        try {
            return uri.getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** An integer query parameter, or the default when absent or not a number. */
    protected static int getIntParam(Uri uri, String key, int def) {
        String value = getParam(uri, key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
