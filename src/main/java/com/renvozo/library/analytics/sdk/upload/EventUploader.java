package com.renvozo.library.analytics.sdk.upload;

import android.content.Context;

import com.renvozo.library.analytics.base.network.NetworkFactory;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;
import com.renvozo.library.analytics.sdk.job.JobEngine;
import com.renvozo.library.analytics.sdk.utils.TeemoLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the stored events to the analytics server in batches; a batch is deleted only after the
 * server took it (HTTP 2xx).
 */
public final class EventUploader {
    private static final String TAG = "EventUploader";
    private static final int BATCH = 50;
    private static final long DELAY_MILLIS = 200L;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Runnable UPLOAD = new Runnable() {
        @Override
        public void run() {
            TeemoContext tc = TeemoContext.getInstance();
            if (tc != null) {
                uploadNow(tc);
            }
        }
    };

    private EventUploader() {
    }

    public static String uploadUrl(TeemoContext tc) {
        return tc.isTestEnvironment() ? "http://test.analytics.example/events" : "https://analytics.example/events";
    }

    /** Coalesces uploads asked for within a short time into one. */
    public static void scheduleUpload(TeemoContext tc) {
        JobEngine.getInstance().remove(UPLOAD);
        JobEngine.getInstance().postDelayed(UPLOAD, DELAY_MILLIS);
    }

    /** Sends every stored event; returns how many the server took. Runs on the calling thread. */
    public static int uploadNow(TeemoContext tc) {
        Context context = tc.getContext();
        int sent = 0;
        while (true) {
            List<JSONObject> events = EventStoreManager.queryEvents(context, BATCH);
            if (events.isEmpty()) {
                return sent;
            }
            long maxId = events.get(events.size() - 1).optLong("_id");
            JSONArray array = new JSONArray();
            for (JSONObject e : events) {
                e.remove("_id");
                array.put(e);
            }
            JSONObject body = new JSONObject();
            try {
                body.put("app_key", tc.getAppKey() == null ? "" : tc.getAppKey());
                body.put("sdk_version", tc.getSdkVersionName());
                body.put("events", array);
            } catch (JSONException ignored) {
            }
            Request.Builder builder = new Request.Builder().url(uploadUrl(tc));
            byte[] data = body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            if (com.renvozo.library.analytics.zipper.ZipperHelper.isEnabled()) {
                try {
                    data = com.renvozo.library.analytics.zipper.ZipperHelper.gzip(data);
                    builder.header("Content-Encoding", "gzip");
                } catch (IOException e) {
                    TeemoLog.warn(TAG, "gzip failed, sent as it is");
                }
            }
            Request request = builder.post(RequestBody.create(JSON, data)).build();
            try (Response response = NetworkFactory.getOkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    TeemoLog.warn(TAG, "upload refused: " + response.code());
                    return sent;
                }
            } catch (IOException e) {
                TeemoLog.warn(TAG, "upload failed: " + e);
                return sent;
            }
            EventStoreManager.deleteEventsUpTo(context, maxId);
            sent += events.size();
        }
    }
}
