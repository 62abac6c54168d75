// Stand-in for the pay SDK (com.renvozo.pay, billing: WeChat/Alipay cashier). No pay app exists on
// this machine, so every payment ends unpaid: the channel event, then a finished failure result.
package com.renvozo.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.pay.event.PayChannelEvent;
import com.renvozo.pay.event.PayResultEvent;

import org.greenrobot.eventbus.EventBus;

public final class MTPaySDK {
    public static final String UNPAID_MESSAGE = "Payment not completed";

    private MTPaySDK() {
    }

    public static void pay(Activity activity, String content, IAPConstans.PayMode mode) {
        payWithPlatform(activity, content, mode, IAPConstans.PayPlatform.WECHAT);
    }

    public static void payWithPlatform(Activity activity, String content, IAPConstans.PayMode mode,
                                       IAPConstans.PayPlatform platform) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            EventBus.getDefault().post(new PayChannelEvent(platform, mode));
            EventBus.getDefault().post(new PayResultEvent(IAPConstans.PAY_FAILED, 0, UNPAID_MESSAGE, content, true));
        });
    }
}
