// Stand-in for the pay SDK's channel event (com.renvozo.pay, billing): which channel the user took.
package com.renvozo.pay.event;

import com.renvozo.pay.IAPConstans;

public class PayChannelEvent {
    private final IAPConstans.PayPlatform platform;
    private final IAPConstans.PayMode payMode;

    public PayChannelEvent(IAPConstans.PayPlatform platform, IAPConstans.PayMode payMode) {
        this.platform = platform;
        this.payMode = payMode;
    }

    public IAPConstans.PayPlatform getPlatform() {
        return platform;
    }

    public IAPConstans.PayMode getPayMode() {
        return payMode;
    }
}
