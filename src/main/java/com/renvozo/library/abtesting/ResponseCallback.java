/*
 * Receives the result of one A/B code request. A 200 response is decoded and handed to a
 * ResponseTask on the JobEngine. Any other status ends the request as failed. A thrown failure
 * re-issues the request with one fewer retry until the count reaches zero. finishRequest clears
 * the controller's in-flight flag and reports success together with the current code string to the
 * registered callback.
 */
package com.renvozo.library.abtesting;

import android.content.Context;

import com.renvozo.library.analytics.abtesting.AbTestingDecoder;
import com.renvozo.library.analytics.abtesting.RequestCallback;
import com.renvozo.library.analytics.sdk.job.JobEngine;
import com.renvozo.library.analytics.sdk.utils.TeemoLog;

class ResponseCallback implements RequestCallback {

    final ABTestingController controller;

    /**
     * Remaining retries. Each failure with a positive count re-requests with this value minus one.
     */
    final int retryCount;

    final Context context;

    final boolean refresh;

    ResponseCallback(ABTestingController controller,
                     int retryCount,
                     Context context,
                     boolean refresh) {
        this.controller = controller;
        this.retryCount = retryCount;
        this.context = context;
        this.refresh = refresh;
    }

    final void finishRequest(boolean success) {
        controller.requestFlag = Boolean.FALSE;

        // apiCode -1 takes the default branch in getAbInfo, returning the first full code string.
        String codeAndHours = controller.getAbInfo(context, false, false, -1);
        ABTestingCallback abCallback = ABTestingManager.callback;

        if (abCallback != null) {
            abCallback.onRequestFinished(success, codeAndHours);
        }
    }

    @Override
    public void onSuccess(RequestCallback.AbTestingResponse httpResponse) {
        int code = httpResponse.getStatusCode();
        if (code == 200) {
            final String json = new AbTestingDecoder(
                    httpResponse.getBodyBytes(),
                    httpResponse.getAesIv())
                    .decode();

            JobEngine.getInstance().post(new ResponseTask(this, json));
        } else {
            finishRequest(false);
            TeemoLog.error(ABTestingController.LOG_TAG, "httpResponse.code()=" + code);
        }
    }

    @Override
    public void onFailure(Throwable exception) {
        TeemoLog.error(ABTestingController.LOG_TAG, exception.toString());

        String msg;
        if (retryCount > 0) {
            controller.requestAbCodes(
                    context,
                    refresh,
                    retryCount - 1);
            msg = "handleException: retry : " + retryCount;
        } else {
            finishRequest(false);
            msg = "handleException: retry failed";
        }
        TeemoLog.debug(ABTestingController.LOG_TAG, msg);
    }
}
