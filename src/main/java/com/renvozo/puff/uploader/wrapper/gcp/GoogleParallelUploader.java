/*
 * Uploads a file as consecutive PUT requests to one session URL, each with a Content-Range header.
 * Each reply decides whether the loop moves to the next block, waits and resends, or stops. Blocks
 * come from GoogleDynamicSize and requests run through execute2 on the shared client. After each
 * accepted block the progress callback's offset moves forward, so progress covers the whole file.
 */
package com.renvozo.puff.uploader.wrapper.gcp;

import com.renvozo.puff.Puff;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.net.PuffClient;
import com.renvozo.puff.utils.PuffStatics;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class GoogleParallelUploader extends AbstractGoogleRequest {

    private final int maxRetries = 3;
    private final int httpOk = 200;
    private final int httpCreated = 201;
    private final int httpResumeIncomplete = 308;
    private final int httpServerError = 500;
    private final int httpUnavailable = 503;

    private GoogleDynamicSize dynamicSize;

    GoogleParallelUploader(PuffClient client, GoogleDynamicSize dynamicSize) {
        super(client.getOkHttpClient());
        this.dynamicSize = dynamicSize;
    }

    /**
     * end is inclusive: a first block of 262144 bytes is sent as range 0-262143 of the total.
     */
    private Puff.Response uploadBlock(String url, byte[] data, long start, long end,
                                      long totalSize, PuffStatics sta, PuffClient.CancelSignal cancelSignal,
                                      PuffClient.BytesWrittenCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Range", " bytes " + start + "-" + end + "/" + totalSize);
        final PuffClient.PostParams params = new PuffClient.PostParams(null, data, end - start);
        params.contentType = "application/octet-stream";
        params.headers = headers;
        params.statics = sta;

        //创建RequestBody
        RequestBody requestBody;
        MediaType mediaType = MediaType.parse("application/octet-stream");
        requestBody = RequestBody.create(mediaType, params.data);
        if (callback != null || cancelSignal != null) {
            // 包装进度回调与取消信号
            requestBody = new PuffClient.PuffRequestBody(requestBody, cancelSignal, callback);
        }
        Request.Builder req = new Request.Builder().url(url).
                put(requestBody);
        return execute2(req, params);
    }

    /**
     * Returns the last reply received: the 200 or 201 that ended the upload, or the reply that
     * stopped it.
     */
    public Puff.Response upload(String url, PuffStatics sta, PuffClient.CancelSignal cancelSignal,
                                GoogleUploader.GoogleProgressCallback callback) throws Exception {
        long start = 0;
        Puff.Response response = null;
        boolean completed = false;
        int retries = 0;
        int attempt = 0;
        while (!completed) {
            // After a 500 or 503 start is unchanged, so the same block is read and sent again.
            byte[] data = dynamicSize.readBlock(start);
            response = uploadBlock(url, data, start, start + data.length - 1,
                    dynamicSize.getFileSize(), sta, cancelSignal, callback);
            PLog.log("UploadBlock[" + attempt + " ], size = " + data.length + ", result = [" + response.statusCode + "]");
            // retry or pass
            switch (response.statusCode) {
                case httpOk:
                case httpCreated:
                    // 上传成功
                    start += data.length;
                    callback.setOffset(start);
                    completed = true;
                    break;
                // start moves past the whole block, and the callback's offset follows so that
                // progress continues from there.
                case httpResumeIncomplete:
                    // 上传部分字节
                    start += data.length;
                    callback.setOffset(start);
                    completed = false;// 继续上传
                    attempt = attempt + 1;
                    break;
                case httpServerError:
                case httpUnavailable:
                    // 可恢复错误， 进行重试
                    final long delay = retryDelay(retries);
                    // retries counts 500 and 503 replies over the whole upload, not per block, and
                    // is never reset; the fourth such reply ends the loop.
                    retries++;
                    // A cancelled call also ends the loop here instead of waiting; an interrupted
                    // sleep is only logged, and the block is sent again.
                    if (delay > 0 && (cancelSignal == null || !cancelSignal.isCancelled())) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            PLog.error(e);
                        }
                    } else {
                        // 不可恢复错误， 跳出循环
                        completed = true;
                    }
                    break;
                default:
                    // 不可恢复错误， 跳出循环
                    completed = true;
                    break;
            }
        }
        return response;
    }

    /**
     * Example: retries 0, 1 and 2 wait 1 to 2, 2 to 3 and 4 to 5 seconds, with the random part
     * adding up to one second; from 3 on it returns -1 to stop.
     */
    private long retryDelay(int retries) {
        if (retries >= maxRetries)
            return -1;
        return (long) Math.min(1000.0 * (Math.pow(2.0, retries) + Math.random()), 50000.0);
    }
}
