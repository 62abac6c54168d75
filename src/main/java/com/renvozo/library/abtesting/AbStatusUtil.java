/*
 * Holds the server-side on/off switch for A/B testing as a cached JSON object. updateStatus
 * fetches it over the network, replaces the in-memory copy and writes it to teemo_ab_stz.dat.
 * isEnabled lazily loads that file once per process and reports enabled unless the status field is
 * present and not 1. The key stored by setAppKey is the fallback when updateStatus receives an
 * empty key.
 */
package com.renvozo.library.abtesting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.renvozo.library.abtesting.util.AbFileUtil;
import com.renvozo.library.analytics.abtesting.AbTestingRequester;
import com.renvozo.library.analytics.abtesting.RequestCallback;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.utils.TeemoLog;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AbStatusUtil {

    private static final String TAG = "c";

    /**
     * Volatile for the double-checked lazy load in isEnabled.
     */
    private static volatile JSONObject statusCache;

    private static String appKey;

    private AbStatusUtil() {
    }

    public static void updateStatus(final Context context, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            appKey = AbStatusUtil.appKey;
        }

        if (TextUtils.isEmpty(appKey)) {
            TeemoLog.error(TAG, "up ab status failure, ak null");
            return;
        }

        AbTestingRequester.requestStatus(context, new RequestCallback() {
            @Override
            public void onSuccess(RequestCallback.AbTestingResponse httpResponse) {
                // A missing or empty body keeps the previous status and only logs the HTTP status
                // code.
                if (httpResponse != null && httpResponse.getBodyBytes() != null && httpResponse.getBodyBytes().length > 0) {

                    JSONObject jsonObject;

                    try {
                        jsonObject = new JSONObject(new String(httpResponse.getBodyBytes(), StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        TeemoLog.exception(TAG, "response data exception!", e);
                        return;
                    }

                    // Replaced in memory first, so later isEnabled calls in this process see the
                    // new value even if the file write is skipped.
                    synchronized (AbStatusUtil.class) {
                        statusCache = jsonObject;
                    }

                    TeemoContext tc = TeemoContext.getInstance();
                    if (tc != null) {
                        Context c = tc.getContext();
                        if (c != null) {
                            AbFileUtil.writeFile(jsonObject.toString().getBytes(StandardCharsets.UTF_8),
                                    c.getFileStreamPath("teemo_ab_stz.dat"));

                            if (TeemoLog.getLevel() <= Log.DEBUG) {
                                TeemoLog.debug(TAG, "status update:" + jsonObject.toString());
                            }
                        } else {
                            TeemoLog.error(TAG, "save status data failure context null");
                        }
                    } else {
                        TeemoLog.error(TAG, "save status data failure tcontext null");
                    }
                } else {
                    TeemoLog.error(TAG,
                            "can't get response code = " + (httpResponse == null ? "null" : httpResponse.getStatusCode()));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                TeemoLog.exception(TAG, "", throwable);
            }
        }, false, appKey);
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    @WorkerThread
    public static boolean isEnabled(Context context) {
        if (statusCache == null) {
            synchronized (AbStatusUtil.class) {
                if (statusCache == null) {
                    // A null context reports enabled without caching anything, so a later call
                    // with a context still loads the file.
                    if (context == null) {
                        return true;
                    }

                    try {
                        byte[] data = AbFileUtil.readFile(context.getFileStreamPath("teemo_ab_stz.dat"));
                        // A missing file or a parse error yields an empty object, which counts as
                        // enabled.
                        statusCache = data != null ? new JSONObject(new String(data, StandardCharsets.UTF_8)) : new JSONObject();
                    } catch (Exception e) {
                        TeemoLog.exception(TAG, "", e);
                        statusCache = new JSONObject();
                    }
                }
            }
        }

        // A missing field defaults to 1. For example, {"status":0} gives false and {} gives true.
        return statusCache.optInt("status", 1) == 1;
    }
}
