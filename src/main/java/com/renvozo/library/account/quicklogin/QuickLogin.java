package com.renvozo.library.account.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.renvozo.library.account.analytics.ScreenName;
import com.renvozo.library.account.open.AccountLogReport;
import com.renvozo.library.account.open.MobileOperator;

/**
 * One carrier one-tap login: the SIM's masked number fetched ahead (pre-login), then the carrier
 * token a login is made with.
 */
public abstract class QuickLogin {
    /** Handler message: the pre-login result expired. */
    protected static final int MSG_EXPIRED = 1;
    /** Handler message: fetch the number again (arg1 scene, arg2 retry, obj context). */
    protected static final int MSG_RETRY = 2;
    /** Handler message: the SDK finished its init (arg1 scene, obj context). */
    protected static final int MSG_INIT_DONE = 4;

    public final String tag;
    private String securityPhone = "";
    /** When the running pre-login started; -1 when none runs. */
    protected long lastPrepareTime = -1;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Context context = (Context) msg.obj;
            switch (msg.what) {
                case MSG_EXPIRED:
                    clearSecurityPhone();
                    break;
                case MSG_RETRY:
                    prepareToGetSecurityPhone(context, msg.arg1, msg.arg2);
                    break;
                case MSG_INIT_DONE:
                    prepareToGetSecurityPhone(context, msg.arg1, 0);
                    break;
                default:
                    break;
            }
        }
    };

    protected QuickLogin(String tag) {
        this.tag = tag;
    }

    /** The SIM's masked number from the last pre-login; "" when there is none. */
    public String getSecurityPhone() {
        return securityPhone == null ? "" : securityPhone;
    }

    public void setSecurityPhone(String phone) {
        securityPhone = phone;
    }

    public abstract void setOperator(MobileOperator operator);

    public abstract void clearSecurityPhone();

    public abstract void prepareToGetSecurityPhone(Context context, int sceneId, int retryCount);

    public abstract void getToken(Context context, OnTokenCallback<BaseToken> callback, String screenType, ScreenName screenName);

    /** Fetches the number ahead of the login page. */
    public void preGetPhone(Context context, int sceneId, int retryCount) {
        prepareToGetSecurityPhone(context, sceneId, retryCount);
    }

    /** Fetches the number again a second later. */
    protected void retryPrepare(Context context, int sceneId, int retryCount) {
        Message message = handler.obtainMessage(MSG_RETRY, sceneId, retryCount, context);
        handler.sendMessageDelayed(message, 1000);
    }

    protected void reportResult(String screenType, ScreenName screenName, boolean prepare, int code, String msg,
                                MobileOperator operator, int attempt, int networkType, Integer sceneId) {
        AccountLogReport.report(code == 0 ? AccountLogReport.Level.I : AccountLogReport.Level.E,
                AccountLogReport.Sense.LOGIN, AccountLogReport.Field.ERROR_INFO,
                tag + (prepare ? "#preLogin" : "#preLoginForToken"),
                "code=" + code + ", msg=" + msg + ", operator=" + operator + ", attempt=" + attempt
                        + ", network=" + networkType + ", scene=" + sceneId + ", screen=" + screenType + "/" + screenName);
    }

    protected void reportTokenResult(String screenType, ScreenName screenName, boolean success, int code, String msg,
                                     MobileOperator operator, int networkType) {
        AccountLogReport.report(success ? AccountLogReport.Level.I : AccountLogReport.Level.E,
                AccountLogReport.Sense.LOGIN, AccountLogReport.Field.ERROR_INFO, tag + "#getToken",
                "code=" + code + ", msg=" + msg + ", operator=" + operator + ", network=" + networkType
                        + ", screen=" + screenType + "/" + screenName);
    }
}
