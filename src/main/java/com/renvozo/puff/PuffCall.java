/*
 * Runs one upload, either on the calling thread through execute or on a shared pool through
 * enqueue, which then hands the statics and the response to the callback. execute asks MPuff for a
 * token and parses it. It then picks a path by the server type: the block protocol through
 * ParallelUploader, or the Azure or Google wrapper. cancel sets a volatile flag. The flag is
 * checked once before the token request, and the block path keeps checking it through isCanceled.
 * Callback, token and flag are volatile because pool threads read them.
 */
package com.renvozo.puff;

import androidx.annotation.Nullable;

import com.renvozo.puff.error.PuffError;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.meitu.MPuff;
import com.renvozo.puff.uploader.wrapper.IPuffUploader;
import com.renvozo.puff.uploader.wrapper.azure.AzureUploader;
import com.renvozo.puff.uploader.wrapper.gcp.GoogleUploader;
import com.renvozo.puff.utils.PuffStatics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One upload: asks the token server for the file's token, then uploads through the wrapper of
 * the storage service the token names (GCP or Azure).
 */
public class PuffCall implements Puff.Call {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so enqueued calls don't wait for
     * one another. It is static, so every call shares it.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final MPuff puff;
    private final PuffBean bean;
    private final PuffStatics statics = new PuffStatics();
    private volatile Puff.Callback callback;
    private volatile Puff.Token token;
    private volatile boolean canceled;

    public PuffCall(MPuff puff, PuffBean bean) {
        this.puff = puff;
        this.bean = bean;
        statics.fileSize = bean.getFileSize();
    }

    public PuffBean getPuffBean() {
        return bean;
    }

    public PuffStatics getStatics() {
        return statics;
    }

    @Nullable
    public Puff.Callback getCallback() {
        return callback;
    }

    @Nullable
    public Puff.Token getToken() {
        return token;
    }

    @Override
    public void enqueue(final Puff.Callback callback) {
        // The callback is stored before the task is submitted, so execute, running on the pool
        // thread, sees it for onPrepare and for progress.
        this.callback = callback;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Puff.Response response = execute();
                // endTime is set after execute returns, whatever the result, and before the
                // callback reads the statics.
                statics.endTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onStatics(statics);
                    callback.onComplete(response, statics);
                }
            }
        });
    }

    @Override
    public Puff.Response execute() {
        // The volatile field is read once, so every check and call below uses the same callback.
        Puff.Callback cb = callback;
        if (cb != null) {
            cb.onPrepare(bean);
        }
        // Cancel is honoured here only before the token request. After that, only the block path
        // watches the flag.
        if (canceled) {
            return new Puff.Response(new Puff.Error("userCancel", "Upload canceled", -2));
        }
        Puff.Response tokenResponse = puff.requestToken(bean);
        if (!tokenResponse.isSuccess()) {
            if (tokenResponse.error != null) {
                // Stage "t" marks a failure of the token step, and "u" in uploadInBlocks marks the
                // upload step.
                tokenResponse.error.stage = "t";
            }
            return tokenResponse;
        }
        token = MPuff.parseToken(tokenResponse.content);
        if (token == null) {
            Puff.Error error = new Puff.Error("token", "token answer without key or server", -3);
            error.stage = "t";
            return new Puff.Response(error);
        }
        // onStarted gets 3 for blocks and 2 for Azure. Any other type, including an unknown one,
        // takes the Google uploader and reports 1.
        if (Puff.Server.TYPE_BLOCKS.equals(token.server.type)) {
            if (cb != null) {
                cb.onStarted(3);
            }
            return uploadInBlocks(cb);
        }
        IPuffUploader uploader = Puff.Server.TYPE_AZURE.equals(token.server.type)
                ? new AzureUploader() : new GoogleUploader();
        if (cb != null) {
            cb.onStarted(Puff.Server.TYPE_AZURE.equals(token.server.type) ? 2 : 1);
        }
        try {
            uploader.init(token.server, puff.getConfig(), null);
            Puff.Response response = uploader.upload(this);
            if (response == null) {
                return PuffError.buildErrorResponse("no answer");
            }
            return response;
        } catch (Exception e) {
            PLog.error("upload failed", e);
            return PuffError.buildErrorResponse(e.toString());
        }
    }

    /**
     * The block-upload protocol (mkblk/bput/mkfile) in parallel blocks, with resume records; a
     * cancelled upload keeps its records and goes on from them the next time.
     */
    private Puff.Response uploadInBlocks(final Puff.Callback cb) {
        final Puff.Server server = token.server;
        com.renvozo.puff.uploader.library.net.PuffClient client =
                new com.renvozo.puff.uploader.library.net.PuffClient(server, puff.getConfig());
        com.renvozo.puff.uploader.library.dynamic.ParallelUploader uploader =
                new com.renvozo.puff.uploader.library.dynamic.ParallelUploader(server, client, puff.getConfig());
        try {
            Puff.Response response = uploader.upload(server, puff.getConfig(), bean, statics, token,
                    this::isCanceled,
                    written -> {
                        // The size check keeps a 0-byte file out of the division. Progress is
                        // capped at 99 until the server answers. For example, 500 of 1000 bytes
                        // gives 50.0, and all 1000 bytes still gives 99.0. The 100 comes only on
                        // success.
                        if (cb != null && bean.getFileSize() > 0) {
                            long done = bean.getWrittenBytes();
                            cb.onProgress(token.key, done, Math.min(99.0, done * 100.0 / bean.getFileSize()));
                        }
                    }, cb);
            if (response == null) {
                return PuffError.buildErrorResponse("no answer");
            }
            if (response.isSuccess() && cb != null) {
                cb.onProgress(token.key, bean.getFileSize(), 100.0);
            }
            if (!response.isSuccess() && response.error != null) {
                response.error.stage = "u";
            }
            return response;
        } catch (Exception e) {
            PLog.error("block upload failed", e);
            return PuffError.buildErrorResponse(e.toString());
        }
    }

    @Override
    public void cancel() {
        // The flag is set before the statics are marked, so a running block upload can stop at its
        // next check.
        canceled = true;
        statics.markCanceled();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
