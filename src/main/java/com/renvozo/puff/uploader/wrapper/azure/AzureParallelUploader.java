package com.renvozo.puff.uploader.wrapper.azure;

import android.util.Base64;

import com.renvozo.puff.Puff;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.net.AzureHttpClient;
import com.renvozo.puff.uploader.library.net.PuffClient;
import com.renvozo.puff.utils.PuffStatics;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Uploads a file to Azure block by block (Put Block), then commits the list (Put Block List).
 * A block answered with 500 or 503 is sent again, up to three times in all.
 */
public class AzureParallelUploader {
    private static final int MAX_RETRIES = 3;

    private final AzureHttpClient client;
    private final AzureDynamicSize dynamicSize;

    AzureParallelUploader(AzureHttpClient client, AzureDynamicSize dynamicSize) {
        this.client = client;
        this.dynamicSize = dynamicSize;
    }

    static String blockId(int index) {
        // Every id of a blob must have the same length before encoding.
        String raw = String.format(Locale.US, "block-%08d", index);
        return Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public Puff.Response upload(Puff.Server server, String url, PuffStatics statics,
                                PuffClient.CancelSignal cancelSignal,
                                AzureUploader.AzureProgressCallback callback) throws Exception {
        List<String> ids = new ArrayList<>();
        long start = 0;
        int retries = 0;
        try {
            while (start < dynamicSize.getFileSize()) {
                if (cancelSignal != null && cancelSignal.isCancelled()) {
                    return new Puff.Response(new Puff.Error("userCancel", "Upload canceled", -2));
                }
                byte[] data = dynamicSize.readBlock(start);
                String id = blockId(ids.size());
                PuffClient.PostParams params = new PuffClient.PostParams(null, data, data.length);
                params.contentType = "application/octet-stream";
                params.headers = server.headers;
                params.statics = statics;
                Puff.Response response = client.putBlock(url, id, params, cancelSignal, callback);
                PLog.log("PutBlock[" + ids.size() + "], size = " + data.length + ", result = [" + response.statusCode + "]");
                if (response.statusCode == 500 || response.statusCode == 503) {
                    if (++retries >= MAX_RETRIES) {
                        return response;
                    }
                    continue;
                }
                if (!response.isSuccess()) {
                    return response;
                }
                ids.add(id);
                retries = 0;
                start += data.length;
                callback.setOffset(start);
            }
        } finally {
            dynamicSize.close();
        }
        return client.putBlockList(url, ids, server.headers);
    }
}
