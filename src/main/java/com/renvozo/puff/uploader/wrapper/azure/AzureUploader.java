/*
 * Uploads one file to the URL of the call's token server, either as a single PUT of the whole file
 * or block by block through AzureParallelUploader, as AzureDynamicSize decides from the file size
 * and the server's block size. init must run first, since it builds the AzureHttpClient that both
 * paths use. upload times each path into the call's statistics and wraps a 200 or 201 reply into a
 * JSON content object. The progress callback reports at most 99 percent, so upload sends the 100
 * percent report itself, and the cancel signal only polls the call.
 */
package com.renvozo.puff.uploader.wrapper.azure;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffCall;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffStepInfo;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.net.AzureHttpClient;
import com.renvozo.puff.uploader.library.net.PuffClient;
import com.renvozo.puff.uploader.wrapper.IPuffUploader;
import com.renvozo.puff.utils.PuffStatics;

import java.io.File;

import org.json.JSONObject;

public class AzureUploader implements IPuffUploader {

    /**
     * Kept from init; upload takes its server from the call's token instead.
     */
    private Puff.Server server;
    /**
     * Built by init from the server and config, and null until then, so upload cannot run before
     * init.
     */
    private AzureHttpClient httpClient;

    @Override
    public void init(Puff.Server server,
                     PuffConfig config,
                     @Nullable IOnInitOkHttpClientListener listener) throws Exception {
        this.server = server;
        httpClient = new AzureHttpClient(server, config);
    }

    /**
     * Sends the whole file as one octet-stream body of file.length() bytes with the server's own
     * headers; the callback's offset stays 0, so the bytes it reports come from this single
     * request.
     */
    private Puff.Response uploadSerial(String url, Puff.Server server,
                                       PuffBean bean, PuffCall puffCall) {
        final File file = new File(bean.getFilePath());
        final PuffClient.PostParams params = new PuffClient.PostParams(file, null, file.length());
        params.contentType = "application/octet-stream";
        params.statics = puffCall.getStatics();
        params.headers = server.headers;

        final PuffClient.CancelSignal cancelSignal = new CancelSignal(puffCall);
        final PuffClient.BytesWrittenCallback callback = new AzureProgressCallback(puffCall);
        return httpClient.putBlob(url, params, cancelSignal, callback);
    }

    /**
     * Hands the splitting, reading and sending of blocks to AzureParallelUploader, with a fresh
     * progress callback and cancel signal for this call.
     */
    private Puff.Response uploadParallel(String url, Puff.Server server, PuffCall puffCall,
                                         AzureDynamicSize dynamicSize) throws Exception {
        AzureProgressCallback callback = new AzureProgressCallback(puffCall);
        PuffClient.CancelSignal cancelSignal = new CancelSignal(puffCall);
        AzureParallelUploader parallelUploader = new AzureParallelUploader(httpClient, dynamicSize);
        return parallelUploader.upload(server, url, puffCall.getStatics(), cancelSignal, callback);
    }

    @Override
    public Puff.Response upload(PuffCall puffCall) throws Exception {
        // Every step result below counts milliseconds from this one start, so later entries
        // include the time of earlier steps.
        final long startTime = System.currentTimeMillis();
        PuffStatics statics = puffCall.getStatics();
        if (statics != null) {
            statics.addStep(new PuffStepInfo("AzureUploader.startUpload()"));
        }
        final PuffBean bean = puffCall.getPuffBean();
        final Puff.Token token = puffCall.getToken();
        final Puff.Server server = token.server;
        String url = server.url;
        // The URL is recorded before any request, so it is listed even when the upload fails.
        puffCall.getStatics().uploadUrls.add(url);

        // The server's block size and the bean's file size decide below whether one request or
        // several are used.
        AzureDynamicSize dynamicSize = new AzureDynamicSize(bean.getFilePath(), server.getBlockSize(), bean.getFileSize());
        Puff.Response response;
        long endTime = 0;
        if (dynamicSize.isChunked()) {
            PLog.debug("%s", "AzureUploader startUpload 多数据块上传");
            response = uploadParallel(url, server, puffCall, dynamicSize);
            if (statics != null) {
                endTime = System.currentTimeMillis();
                puffCall.getStatics().addStepResult(new PuffStepInfo("AzureUploader.parallelUpload() :" + '【' + " " + (endTime - startTime) + " ," + "statusCode:" + (response != null ? response.statusCode : "null")
                        + " " + '】'));
            }
        } else {
            PLog.debug("%s", "AzureUploader startUpload 单数据块上传");
            response = uploadSerial(url, server, bean, puffCall);
            if (statics != null) {
                endTime = System.currentTimeMillis();
                puffCall.getStatics().addStepResult(new PuffStepInfo("AzureUploader.serialUpload() :" + '【' + " " + (endTime - startTime) + " ," + "statusCode:" + (response != null ? response.statusCode : "null")
                        + " " + '】'));
            }
        }
        // A null reply from either path is returned as is, with no step result for the whole
        // upload.
        if (response == null) {
            return null;
        }

        // Only 200 and 201 count as success; the reply's content is then replaced by a JSON object
        // with the URL, the server data and the token's access URL.
        if (isSuccessStatus(response.statusCode)) {
            JSONObject object = new JSONObject();
            object.put("signedUrl", url);
            object.put("data", server.data);
            object.put("accessUrl", token.accessUrl);
            response.content = object;

            // The progress callback stops at 99 percent, so 100 percent is reported only here,
            // once the reply is known to be a success.
            if (puffCall.getCallback() != null) {
                PLog.info("%s", "progress === > 100");
                puffCall.getCallback().onProgress(token.key, bean.getFileSize(), 100.00f);
            }
        } else {
            // Failed replies get stage "u" on their error; a failure that has no error object is
            // returned unmarked.
            if (response.error != null) {
                response.error.stage = "u";
            }
        }

        if (statics != null) {
            endTime = System.currentTimeMillis();
            puffCall.getStatics().addStepResult(new PuffStepInfo("AzureUploader.upload() :" + '【' + " " + (endTime - startTime) + " ," + "isSuccess:" + response.isSuccess() + " " + '】'));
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
     * Turns bytes written into progress for the call's listener; offset holds the bytes finished
     * before the current request and stays 0 for a single request.
     */
    protected static class AzureProgressCallback implements PuffClient.BytesWrittenCallback {

        private long offset = 0;
        private PuffCall puffCall;
        private double lastProgress = 0;

        public AzureProgressCallback(PuffCall call) {
            this.puffCall = call;
        }

        @Override
        public void onWrite(long bytesWritten) {
            PuffBean puffBean = puffCall.getPuffBean();
            long fileSize = puffBean.getFileSize();
            // Example: fileSize 1000, offset 600 and bytesWritten 300 give 0.9; a zero fileSize
            // gives 0 instead of a division by zero.
            double progress = fileSize == 0 ? 0 : Math.min((offset + bytesWritten) / (double) fileSize, 1.0);
            // This counts the earlier blocks plus the current request's bytes. It is clamped to
            // fileSize once that total reaches it.
            long uploadedSize = fileSize > 0 && offset + bytesWritten >= fileSize ? fileSize : offset + bytesWritten;
            // Capped at 0.99, so 1000 of 1000 bytes reports 99 percent.
            progress = progress >= 0.99f ? 0.99f : progress;

            // Keeps the reported progress from going down when a later call yields a smaller
            // fraction.
            lastProgress = Math.max(progress, lastProgress);


            PuffStatics statics = puffCall.getStatics();
            // Like uploadedSize, this includes the earlier blocks.
            statics.transferredSize = offset + bytesWritten;

            Puff.Token token = puffCall.getToken();
            // Without a listener or a token nothing is reported, but transferredSize above is
            // still updated.
            if (puffCall.getCallback() != null && token != null) {
                puffCall.getCallback().onProgress(token.key, uploadedSize, lastProgress * 100.f);
                PLog.log("AzureProgressCallback.onWrite() " +
                        "call --> " +
                        "bytesWritten = " + bytesWritten + ", uploadedSize = " + uploadedSize
                        + ", statics.uploadedSize = " + statics.uploadedSize + ", fileSize = " + statics.fileSize + ", progress = " + progress);
            }
        }

        /**
         * Sets the bytes completed before the next request, which onWrite adds to each count.
         */
        public void setOffset(long offset) {
            this.offset = offset;
        }
    }
}
