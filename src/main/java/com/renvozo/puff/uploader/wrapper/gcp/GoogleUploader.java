/*
 * Uploads a file in two phases. It first asks GoogleHttpClient for an upload session and takes the
 * URL from the first location header, then sends the file to that URL whole or in blocks through
 * GoogleParallelUploader, as GoogleDynamicSize decides. init must run first to build the client.
 * Each phase adds timed step results to the call's statistics, and failures get stage "t" for the
 * session request or "u" for the upload. A successful reply gets JSON content that holds the
 * session URL without its query.
 */
package com.renvozo.puff.uploader.wrapper.gcp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffCall;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffStepInfo;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.net.GoogleHttpClient;
import com.renvozo.puff.uploader.library.net.PuffClient;
import com.renvozo.puff.uploader.wrapper.IPuffUploader;
import com.renvozo.puff.utils.PuffStatics;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class GoogleUploader implements IPuffUploader {

    private Puff.Server server;
    private GoogleHttpClient httpClient;

    @Override
    public void init(Puff.Server server,
                     PuffConfig config,
                     @Nullable IOnInitOkHttpClientListener listener) throws Exception {
        this.server = server;
        httpClient = new GoogleHttpClient(server, config);
    }

    /**
     * Keeps only the scheme, host and path, so any query, fragment or port is dropped from the
     * stored URL.
     */
    private String stripQuery(String uploadUrl) {
        Uri uri = Uri.parse(uploadUrl);
        return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
    }

    /**
     * Streams the whole file in one request, with no GoogleDynamicSize reads, and the callback's
     * offset stays 0.
     */
    private Puff.Response uploadSerial(String url,
                                       PuffBean bean, PuffCall puffCall) {
        final File file = new File(bean.getFilePath());
        final PuffClient.PostParams params = new PuffClient.PostParams(file, null, file.length());
        params.contentType = "application/octet-stream";
        params.statics = puffCall.getStatics();

        final PuffClient.CancelSignal cancelSignal = new CancelSignal(puffCall);
        final PuffClient.BytesWrittenCallback callback = new GoogleProgressCallback(puffCall);
        return httpClient.uploadFile(url, params, cancelSignal, callback);
    }

    /**
     * One callback and one cancel signal serve all blocks, and GoogleParallelUploader moves the
     * callback's offset after each accepted block.
     */
    private Puff.Response uploadParallel(String url, Puff.Server server, PuffCall puffCall,
                                         GoogleDynamicSize dynamicSize) throws Exception {
        GoogleProgressCallback callback = new GoogleProgressCallback(puffCall);
        PuffClient.CancelSignal cancelSignal = new CancelSignal(puffCall);
        GoogleParallelUploader parallelUploader = new GoogleParallelUploader(httpClient, dynamicSize);
        return parallelUploader.upload(url, puffCall.getStatics(), cancelSignal, callback);
    }

    @Override
    public Puff.Response upload(PuffCall puffCall) throws Exception {
        // All step results count from this one start, so each one includes the time of the session
        // request.
        final long startTime = System.currentTimeMillis();
        PuffStatics statics = puffCall.getStatics();
        if (statics != null) {
            statics.addStep(new PuffStepInfo("GoogleUploader.startUpload()"));
        }
        final PuffBean bean = puffCall.getPuffBean();
        final Puff.Token token = puffCall.getToken();
        final Puff.Server server = token.server;

        // If the session request fails, no upload is attempted and the reply is returned with
        // stage "t".
        Puff.Response response = httpClient.fetchUploadUrl(server, puffCall.getStatics());
        if (statics != null) {
            long endTime = System.currentTimeMillis();
            statics.addStepResult(new PuffStepInfo("GoogleUploader.fetchUploadUrlResult() :" +
                    '【' + " " + (endTime - startTime) + " ," + "statusCode:" + response.statusCode + " " + '】'));
        }
        if (!isSuccessStatus(response.statusCode)) {
            if (response.error != null) {
                response.error.stage = "t";
            }
            return response;
        }

        // Without a location header requireNonNull throws a NullPointerException; the full URL,
        // query included, is used for the upload, and only the stripped form is recorded.
        List<String> locs = response.headers.get("location");
        String url = Objects.requireNonNull(locs).get(0);
        String stripQuery = stripQuery(url);
        puffCall.getStatics().uploadUrls.add(stripQuery);

        // GoogleDynamicSize rounds the server's block size to a multiple of 256 KiB before the
        // chunking decision.
        GoogleDynamicSize dynamicSize = new GoogleDynamicSize(bean.getFilePath(), server.getBlockSize(), bean.getFileSize());
        if (dynamicSize.isChunked()) {
            // The finally closes the file kept open by block reads, even when the upload throws.
            try {
                response = uploadParallel(url, server, puffCall, dynamicSize);
            } finally {
                dynamicSize.close();
            }
            if (statics != null) {
                long endTime = System.currentTimeMillis();
                puffCall.getStatics().addStepResult(new PuffStepInfo("GoogleUploader.parallelUpload() :" +
                        '【' + " " + (endTime - startTime) + " ," + "statusCode:" + (response != null ? response.statusCode : "null")
                        + " " + '】'));
            }
        } else {
            response = uploadSerial(url, bean, puffCall);
            if (statics != null) {
                long endTime = System.currentTimeMillis();
                puffCall.getStatics().addStepResult(new PuffStepInfo("GoogleUploader.serialUpload() :" +
                        '【' + " " + (endTime - startTime) + " ," + "statusCode:" + (response != null ? response.statusCode : "null")
                        + " " + '】'));
            }
        }
        // A null reply is returned as is, without the final step result.
        if (response == null) {
            return null;
        }

        // Only 200 or 201 counts as success, so a 500 or 503 that outlasted the retries ends up
        // here as a failure with stage "u".
        if (isSuccessStatus(response.statusCode)) {
            // Replaces whatever content the reply carried with the query-free upload URL and the
            // token's access URL.
            JSONObject object = new JSONObject();
            object.put("data", stripQuery);
            object.put("accessUrl", token.accessUrl);
            response.content = object;

            if (puffCall.getCallback() != null) {
                PLog.info("%s", "progress === > 100");
                puffCall.getCallback().onProgress(token.key, bean.getFileSize(), 100.00f);
            }
        } else {
            if (response.error != null) {
                response.error.stage = "u";
            }
        }
        if (statics != null) {
            long endTime = System.currentTimeMillis();
            puffCall.getStatics().addStepResult(new PuffStepInfo("GoogleUploader.upload() :" +
                    '【' + " " + (endTime - startTime) + " ," + "isSuccess:" +
                    response.isSuccess() + " " + '】'));
        }
        return response;
    }

    private boolean isSuccessStatus(int statusCode) {
        return statusCode == 200 || statusCode == 201;
    }

    private static class CancelSignal implements PuffClient.CancelSignal {

        private PuffCall puffCall;

        public CancelSignal(PuffCall call) {
            this.puffCall = call;
        }

        @Override
        public boolean isCancelled() {
            return puffCall.isCanceled();
        }
    }

    /**
     * Reports the bytes written so far, including earlier blocks: offset 524288 plus 100000 bytes
     * written in the current block reports 624288 bytes.
     */
    protected static class GoogleProgressCallback implements PuffClient.BytesWrittenCallback {

        private long offset = 0;
        private PuffCall puffCall;
        private double lastProgress = 0;

        public GoogleProgressCallback(PuffCall call) {
            this.puffCall = call;
        }

        @Override
        public void onWrite(long bytesWritten) {
            PuffBean puffBean = puffCall.getPuffBean();
            long fileSize = puffBean.getFileSize();
            // Example: fileSize 1000 and 900 bytes counted give 0.9; a zero fileSize gives 0
            // instead of a division by zero.
            double progress = fileSize == 0 ? 0 : Math.min((offset + bytesWritten) / (double) fileSize, 1.0);
            long uploadedSize = fileSize > 0 && offset + bytesWritten >= fileSize ? fileSize : offset + bytesWritten;
            // Even when every byte has been written, the fraction stays at 0.99, which is reported
            // as 99 percent.
            progress = progress >= 0.99f ? 0.99f : progress;

            // Reported progress never falls below an earlier value.
            lastProgress = Math.max(progress, lastProgress);


            PuffStatics statics = puffCall.getStatics();
            // Includes earlier blocks, and is set even when no listener is attached.
            statics.transferredSize = offset + bytesWritten;

            Puff.Token token = puffCall.getToken();
            if (puffCall.getCallback() != null && token != null) {
                puffCall.getCallback().onProgress(token.key, uploadedSize, lastProgress * 100.f);
                PLog.log("GoogleProgressCallback.onWrite() " +
                        "call --> " +
                        "bytesWritten = " + bytesWritten + ", uploadedSize = " + uploadedSize
                        + ", statics.uploadedSize = " + statics.uploadedSize + ", fileSize = " + statics.fileSize + ", progress = " + progress);
            }
        }

        /**
         * GoogleParallelUploader calls this after each accepted block.
         */
        public void setOffset(long offset) {
            this.offset = offset;
        }
    }
}
