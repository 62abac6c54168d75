// Stand-in for Getui's one-tap login SDK (com.g.gysdk, not served by any registry): a call's
// answer.
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
