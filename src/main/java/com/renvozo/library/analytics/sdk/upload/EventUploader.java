package com.renvozo.library.analytics.sdk.upload;

import com.renvozo.library.analytics.base.network.NetworkFactory;
import com.renvozo.library.analytics.exitinfo.EventDataAssembler;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.job.JobEngine;
import com.renvozo.library.analytics.sdk.utils.TeemoLog;

import java.io.IOException;
import java.nio.ByteBuffer;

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
    private static final long DELAY_MILLIS = 200L;
    private static final MediaType BINARY = MediaType.parse("application/octet-stream");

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

    /**
     * Sends every stored event in the bodies EventDataAssembler builds; returns how many the server took. Runs on the
     * calling thread, one upload at a time.
     */
    public static synchronized int uploadNow(TeemoContext tc) {
        EventDataAssembler assembler = new EventDataAssembler(System.currentTimeMillis(), tc);
        int sent = 0;
        byte[] data;
        // Each build first deletes the batch of the build before, which the server took.
        while ((data = assembler.buildOnceData()) != null) {
            int count = ByteBuffer.wrap(data).getShort();
            Request.Builder builder = new Request.Builder().url(uploadUrl(tc));
            if (com.renvozo.library.analytics.zipper.ZipperHelper.isEnabled()) {
                try {
                    data = com.renvozo.library.analytics.zipper.ZipperHelper.gzip(data);
                    builder.header("Content-Encoding", "gzip");
                } catch (IOException e) {
                    TeemoLog.warn(TAG, "gzip failed, sent as it is");
                }
            }
            Request request = builder.post(RequestBody.create(BINARY, data)).build();
            try (Response response = NetworkFactory.getOkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    TeemoLog.warn(TAG, "upload refused: " + response.code());
                    return sent;
                }
            } catch (IOException e) {
                TeemoLog.warn(TAG, "upload failed: " + e);
                return sent;
            }
            sent += count;
        }
        return sent;
    }
}
