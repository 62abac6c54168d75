/*
 * Runs on the JobEngine after a 200 response. It merges a non-empty decoded JSON into the
 * controller's cache, then always finishes the request as successful, even when decoding produced
 * an empty string.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.utils.TeemoLog;

class ResponseTask implements Runnable {

    final ResponseCallback callback;

    final String json;

    ResponseTask(ResponseCallback callback,
                         String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(json)) {
            TeemoLog.debug(ABTestingController.LOG_TAG, "server response ab_codes: " + json);

            callback.controller.setABTestingCodes(callback.context, json);
        }

        callback.finishRequest(true);
    }
}
