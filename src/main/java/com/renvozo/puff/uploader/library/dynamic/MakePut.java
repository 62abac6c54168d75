/*
 * Sends one piece of a block by POSTing chunk data to a bput path built from the block's context
 * stored in the database and an offset, then picks the next stage. A response is accepted when its
 * non-empty ctx comes with a crc32 matching the block's expected CRC, or whenever no backup URL is
 * available. Accepting stores the new ctx and adds the sent bytes to the bean and per-block
 * counters. A failed check returns this same stage so the piece is sent again, and an HTTP failure
 * goes to the shared Stage retry check.
 */
package com.renvozo.puff.uploader.library.dynamic;

import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffContext;
import com.renvozo.puff.db.PuffDBHelper;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.net.PuffClient;

import java.util.Locale;

/**
 * The second step of staged uploading
 * After creating a block, you should upload a small piece into it
 */
public class MakePut extends Stage {
    protected final PuffClient client;
    /**
     * size is the block length, index the block number, and offset the value placed in the bput
     * path.
     */
    protected long size;
    protected int index;
    protected long offset;

    public MakePut(PuffClient client, long size, int index, long offset) {
        this.client = client;
        this.size = size;
        this.index = index;
        this.offset = offset;
    }

    private Pair<Puff.Response, Long> requestPut(DynamicContext context) throws Exception {
        String blockCtx = PuffDBHelper.getBlockContext(PuffContext.getContext(), index, context.getUploadKey());
        String requestPath = String.format(Locale.ENGLISH, "/bput/%s/%d", blockCtx, offset);
        //读取当前 offset 到 offset+size 的数据
        Pair<byte[], Integer> bodyPair = context.readChunk(getIndex(), size);
        byte[] body = bodyPair.first;
        requestUrl = context.getServerUrl();
        PLog.debugFormat("MakePut.request =====>  requestingUrl= %s", requestUrl);
        String url = String.format("%s%s", requestUrl, requestPath);
        long tStart = System.currentTimeMillis();
        Puff.Server currentServer = context.getToken().server;
        boolean isUseServerUrl = false;
        if (currentServer != null) {
            isUseServerUrl = currentServer.isServerUrl(requestUrl);
        }
        Puff.Response response = client.post(url, context.createRequestBody(body), isUseServerUrl,
                context.getCancelSignal(), context.getBytesWrittenCallback());
        long tEnd = System.currentTimeMillis();
        // Only successful posts are fed to the speed recorder.
        if (response != null && response.isSuccess()) {
            context.getSpeedRecorder().record(body.length,
                    tEnd - tStart,
                    response.isSuccess(),
                    bodyPair.second);
        }
        // Returns the body length so handleResponse adds exactly the bytes sent to the progress
        // counters.
        return new Pair<>(response, (long) body.length);
    }

    @Override
    public Pair<Puff.Response, Stage> execute(DynamicContext context) throws Exception {
        return handleResponse(context, requestPut(context));
    }

    protected Pair<Puff.Response, Stage> handleResponse(DynamicContext context,
                                                        Pair<Puff.Response, Long> responsePair) throws Exception {

        Puff.Response tempResponse = responsePair.first;
        // checkResponse returns this stage to retry against a backup URL, or null to stop the
        // caller's loop.
        if (!tempResponse.isSuccess()) {
            Stage stage = super.checkResponse(context, tempResponse);
            return new Pair<>(tempResponse, stage);
        }

        String ctx = tempResponse.content.getString("ctx");
        long crc = tempResponse.content.getLong("crc32");
        // Example: ctx "abc" with a crc32 equal to getBlockCrc32(index) is accepted; an empty ctx
        // or another crc is still accepted when isBackupValid is false.
        if ((!TextUtils.isEmpty(ctx) && crc == context.getBlockCrc32(getIndex())) || !isBackupValid(context)) {
            String uploadKey = context.getUploadKey();
            PuffDBHelper.updateBlockContexts(PuffContext.getContext(), index, uploadKey, ctx);
            context.getPuffBean().addWriteBytes(responsePair.second);
            context.addBlockWrittenBytes(index, responsePair.second);
            return new Pair<>(tempResponse, nextStage(context, responsePair));
        } else {
            PLog.info(index + " response => " + tempResponse.content);
            PLog.info(index + " 重新上传");
        }
        return new Pair<>(tempResponse, this);
    }

    /**
     * 获取 block 块的下标索引
     */
    public int getIndex() {
        return index;
    }

    /**
     * 获取 block 块的长度
     */
    protected long getSize() {
        return size;
    }

    /**
     * 根据当前块的写入进度决定下一个阶段
     */
    protected Stage nextStage(DynamicContext context, Pair<Puff.Response, Long> responsePair) {
        Stage nextState;

        // In parallel mode each block runs in its own task, so a finished block returns null and
        // the uploader runs MakeFile once all blocks are done. Example: size 4194304 with 1048576
        // bytes written gives a new MakePut at offset 1048576.
        if (context.isParallel()) {
            long readOffset = context.getBlockWrittenBytes(index);
//          如果比生成的block size 大，return 空
            if (size <= readOffset) {
                return null;
            }
            nextState = new MakePut(client, size, index, readOffset);
        } else if (context.getPuffBean().isUploadComplete()) {
            nextState = new MakeFile(client);
        } else {
            long readOffSet = context.getBlockWrittenBytes(index);
            if (readOffSet < size) {
                nextState = new MakePut(client, size, index, readOffSet);
            } else {
                nextState = new MakeBlock(client, context.getBlockSize(index + 1), index + 1, 0);

            }
        }
        return nextState;
    }
}
