/*
 * Uploads a file as fixed-size blocks run in parallel, one executor task per block, each task
 * running its own chain of stages starting from MakeBlock. Block records in the database drive
 * resuming: a stored set of blocks is reused and only blocks not marked uploaded are resubmitted,
 * while a first upload splits the file and inserts a record for each block. Tasks push failure
 * responses onto a shared stack and increment a shared finished counter, which the calling thread
 * polls until it equals the total block count. When the database counts every block as uploaded,
 * MakeFile runs until it returns no next stage.
 */
package com.renvozo.puff.uploader.library.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffContext;
import com.renvozo.puff.PuffStepInfo;
import com.renvozo.puff.db.PuffDBHelper;
import com.renvozo.puff.entity.Block;
import com.renvozo.puff.error.FileExistsException;
import com.renvozo.puff.error.FileSizeException;
import com.renvozo.puff.error.PuffError;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.PuffUploader;
import com.renvozo.puff.uploader.library.net.PuffClient;
import com.renvozo.puff.utils.ExecutorServiceManager;
import com.renvozo.puff.utils.ExecutorUtil;
import com.renvozo.puff.utils.PuffStatics;
import com.renvozo.puff.utils.PuffUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程上传
 */
public class ParallelUploader extends PuffUploader {
    /**
     * Executor size, at least 1; forced to 1 when parallel mode is disabled in the config.
     * Example: a thread number of 0 becomes 1.
     */
    private final int threadCount;
    /**
     * Incremented once per block, either by a finished task or by the upload loop for an already
     * uploaded block; waitForBlocks compares it with the total.
     */
    private final AtomicInteger finishedCount = new AtomicInteger(0);
    /**
     * Failure responses pushed by block tasks; checkUploadResult returns the most recent one.
     */
    private final Stack<Puff.Response> responses = new Stack<>();
    private PuffClient client;
    private Puff.Server server;
    private List<Block> blocks;
    /**
     * Size of the last block, used by createBlocks in place of the server block size.
     */
    private long remainsSize = 0;
    /**
     * Set from the cancel signal by any task and read by all of them, so one cancellation stops
     * the remaining tasks from running stages.
     */
    private volatile boolean canceled;

    public ParallelUploader(Puff.Server server, PuffClient client, PuffConfig config) {
        this.client = client;
        this.server = server;
        int uploadThreads = server.getThreadNumber();
        if (config.isDisableParallelMode() || uploadThreads < 1) {
            uploadThreads = 1;
        }
        PLog.debug("uploadThreads = " + uploadThreads);
        this.threadCount = uploadThreads;
    }

    @Nullable
    private Puff.Response checkUploadResult(DynamicContext context, Puff.Callback callback) {
        // Blocks until every block task has counted itself finished, so the database count below
        // sees the final block states.
        Puff.Response errorResponse = waitForBlocks(context);
        int successCount = PuffDBHelper.countUploadedBlocks(PuffContext.getContext(), context.getUploadKey());
        int contextTotalBlocks = context.getTotalBlocks();
        PLog.debug("checkUploadResult successCount=" + successCount + ",contextTotalBlocks="
                + contextTotalBlocks);
        // All blocks uploaded: MakeFile is repeated while it hands back a next stage, its final
        // response becomes the result, and the upload records are deleted.
        if (successCount == contextTotalBlocks) {
            PLog.info("Call MakeFile Command .");
            MakeFile makeFileStage = new MakeFile(client);
            Pair<Puff.Response, Stage> stagePair;
            do {
                stagePair = makeFileStage.execute(context);
            } while (stagePair.second != null);
            errorResponse = stagePair.first;
            PuffDBHelper.deleteRecords(PuffContext.getContext(), context.getUploadKey());
        } else if (!responses.isEmpty()) {
            errorResponse = responses.pop();
        }
        return errorResponse;
    }

    /**
     * Must run before any task is submitted, since the finished counter has to start at zero for
     * waitForBlocks to reach the total.
     */
    private synchronized void reset() {
        this.finishedCount.set(0);
        this.responses.clear();
    }

    private void createBlocks(ExecutorService executor, DynamicContext context) {
        final int blockCount = context.getTotalBlocks();
        for (int i = 0; i < blockCount; i++) {
            long blockSize = server.getBlockSize();
            // Example: 10485760 bytes with 4194304-byte blocks gives 3 blocks at offsets 0,
            // 4194304 and 8388608, the last one 2097152 bytes long.
            if (i == blockCount - 1) {
                blockSize = remainsSize;
            }
            MakePut firstStage = new MakeBlock(client, blockSize, i, i * server.getBlockSize());
            //将每个block 块的信息保存到数据库
            Block block = new Block();
            block.filePath = context.getPuffBean().getFilePath();
            block.blockIndex = i;
            block.offset = firstStage.offset;
            block.blockSize = firstStage.size;
            block.recordKey = context.getUploadKey();
            block.createdTime = Block.currentTime();
            // The record is stored and the context gets the block's offset and size before the
            // task is submitted, so the task and later resumes see them.
            PuffDBHelper.insertBlock(PuffContext.getContext(), block);
            context.setBlockOffset(block.blockIndex, block.offset);
            context.setBlockSize(block.blockIndex, block.blockSize);
            blocks.add(block);
            submitTask(executor, context, firstStage, block);
        }
    }

    private void shutdownExecutor(ExecutorService executor, int threadCount) {
        try {
            ExecutorServiceManager.getInstance().release(executor, threadCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitTask(ExecutorService executor, final DynamicContext context,
                            final Stage firstStage, final Block block) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A task that starts after another one saw the cancellation returns without
                    // sending anything; the finally block still counts it as finished.
                    if (canceled) {
                        PLog.warn("canceled by user");
                        return;
                    }
                    if (context.getCancelSignal().isCancelled()) {
                        canceled = true;
                        return;
                    }
                    Stage nextStage = firstStage;
                    Pair<Puff.Response, Stage> responsePair = null;
                    // Runs stages until one returns no next stage, a cancellation is seen, or any
                    // task has marked an upload error.
                    while (nextStage != null && !canceled) {
                        if (context.hasUploadError()) {
                            PLog.debug("execute stage break on upload error");
                            break;
                        }
                        responsePair = nextStage.start(context);
                        nextStage = responsePair.second;
                    }

                    if (responsePair != null && responsePair.first != null) {
                        // A successful last response marks the block uploaded only when its
                        // written bytes reach its size; otherwise it stays at state 0 for a later
                        // resume.
                        if (responsePair.first.isSuccess()) {
                            // 更新block，block作为一个线程任务对象，会经常执行，而如果断点上传，需要获取数据库的最新信息
                            long blockHadWrittenBytes = context.getBlockWrittenBytes(block.blockIndex);
                            long blockSize = context.getBlockSize(block.blockIndex);
                            if (blockHadWrittenBytes >= blockSize) {
                                block.uploadState = 1;
                            } else {
                                block.uploadState = 0;
                            }
                            PuffDBHelper.updateBlockState(PuffContext.getContext(), block);
                            PLog.debug("ParallelUploader update block state :" + block.uploadState + ",blockIndex:" + block.blockIndex
                                    + ",blockHadWrittenBytes:" + blockHadWrittenBytes + ",blockSize:" + blockSize);
                        } else {
                            responses.push(responsePair.first);
                        }
                    }
                } catch (Exception e) {
                    Puff.Error error = new Puff.Error("upload", "execute submitTask failed, "
                            + PuffUtils.formatMessage(e.toString()), -4001);
                    Puff.Response errorResponse = new Puff.Response(error);
                    responses.push(errorResponse);
                    PLog.warn(e);
                } finally {
                    canceled = context.getCancelSignal().isCancelled();
                    synchronized (finishedCount) {
                        finishedCount.addAndGet(1);
                    }
                }
            }
        });
    }

    @Nullable
    private Puff.Response waitForBlocks(DynamicContext context) {
        // Polls every 300 ms; an interrupt is printed and polling goes on.
        while (finishedCount.get() != context.getTotalBlocks()) {
            // Main Thread wait
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Puff.Response errorResponse = null;
        if (canceled) {
            Puff.Error error = new Puff.Error("userCancel", "Upload canceled", -2);
            errorResponse = new Puff.Response(error);
        }

        return errorResponse;
    }

    @Override
    public PuffClient getClient() {
        return client;
    }

    @Override
    public Puff.Response upload(Puff.Server storageServer, @Nullable PuffConfig config, PuffBean bean, PuffStatics statics,
                                Puff.Token token, PuffClient.CancelSignal cancelSignal,
                                PuffClient.BytesWrittenCallback writtenCallback, Puff.Callback callback) throws Exception {
        // The executor is returned to the manager in the outer finally, whatever the upload
        // result.
        final ExecutorService executor = ExecutorServiceManager.getInstance().obtain(threadCount);
        try {
            Puff.Response errorResponse = null;
            /*Begin  init config */
            PLog.notice("Config:ThreadNumber=" + storageServer.getThreadNumber());
            PLog.notice("Config:blockSize=" + storageServer.getBlockSize());
            PLog.notice("Config:ChunkSize=" + storageServer.getChunkSize());
            PLog.notice("Config:ConnectTimeOut=" + storageServer.getConnectTimeout());
            PLog.notice("Config:ReadWriteTimeOut=" + storageServer.getReadWriteTimeout());
            Context context = PuffContext.getContext();
            bean.reset();

            /*Begin* init statics*/
            if (statics != null) {
                statics.addStep(new PuffStepInfo("ParallelUploader.startUpload()"));
            }
            /*End* init statics*/

            PLog.notice(">>>> Multiple Upload Mode ! <<<< ");

            if (statics != null) {
                statics.uploadMode = 2;
                statics.threadCount = storageServer.getThreadNumber();
                // 异步计算文件 md5
                ExecutorUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(statics.fileMd5)) {
                            statics.fileMd5 = PuffUtils.getFileMd5(bean.getFilePath());
                        }
                    }
                });
            }

            DynamicContext dynamicContext = new DynamicContext(bean, statics,
                    token,
                    this,
                    cancelSignal,
                    writtenCallback, config);
            // Parallel mode makes MakePut end each block's chain instead of moving on to the next
            // block.
            dynamicContext.setParallel(true);
            final String uploadKey = dynamicContext.getUploadKey();
            /*End init config */

            try {
                reset();

                this.blocks = PuffDBHelper.loadBlocks(context, storageServer, uploadKey, bean);
                PLog.warn("history records " + this.blocks.size());
                Exception historyRecordException = null;
                // Stored records are checked in order and checking stops at the first problem: a
                // zero-size block clears all history so the file is split again, while an empty
                // path, a missing file or an empty file is thrown as an exception.
                if (!this.blocks.isEmpty()) {
                    boolean needClearHistoryRecord = false;
                    String fullFile = bean.getFilePath();
                    for (Block b : blocks) {
                        if (b.blockSize == 0) {
                            needClearHistoryRecord = true;
                            break;
                        }
                        if (TextUtils.isEmpty(fullFile)) {
                            historyRecordException = new FileNotFoundException("FileNotFoundException ! path is empty string !");
                            break;
                        }
                        File file = new File(fullFile);
                        if (!file.exists()) {
                            historyRecordException = new FileNotFoundException("FileNotFoundException ! path is "
                                    + fullFile);
                            break;
                        }
                        if (file.length() == 0) {
                            historyRecordException = new FileSizeException("FileSizeException ! path is "
                                    + fullFile);
                            break;
                        }
                    }
                    if (needClearHistoryRecord) {
                        blocks.clear();
                        PuffDBHelper.deleteBlocks(context, uploadKey);
                    }
                    if (historyRecordException != null) {
                        PLog.error("will throw exception:", historyRecordException);
                        throw historyRecordException;
                    }
                }

                //如果已经有上传过的块了，就接着上次传
                PLog.info("Need upload blocks size = " + this.blocks.size());
                if (!this.blocks.isEmpty()) {
                    for (Block b : blocks) {
                        dynamicContext.setBlockOffset(b.blockIndex, b.offset);
                        dynamicContext.setBlockSize(b.blockIndex, b.blockSize);
                        // Blocks already marked uploaded are not resubmitted but are counted as
                        // finished, so the total is still reached.
                        if (b.uploadState != 1) {
                            MakePut firstStage = new MakeBlock(client, b.blockSize, b.blockIndex, b.offset);
                            submitTask(executor, dynamicContext, firstStage, b);
                            PLog.debug("尚未上传" + "  块index = " + b.blockIndex);
                        } else {
                            PLog.debug("已经上传" + "  块index = " + b.blockIndex);
                            finishedCount.addAndGet(1);
                        }
                    }
                    //断点上传时获取 blockSize
                    storageServer.setBlockSize(this.blocks.get(0).blockSize);

                    if (this.blocks.size() > 1) {
                        this.remainsSize = this.blocks.get(this.blocks.size() - 1).blockSize;
                    } else {
                        this.remainsSize = 0;
                    }
                    //计算当前文件的块数,一会儿方便循环
                    dynamicContext.setTotalBlocks(this.blocks.size());
                } else {
                    //只有首次上传文件会走这里,例如一个文件被分为了几份,每份传什么,从哪开始传.
                    long fileSize = dynamicContext.getFileSize();
                    // An empty or unreadable size is rejected before any block is created.
                    if (fileSize <= 0) {
                        throw new FileSizeException("FileSizeException ! The upload file size is " + fileSize);
                    }
                    long blockSize = this.server.getBlockSize();
                    // A missing block size falls back to 4194304 bytes (4 MiB) on the
                    // constructor's server.
                    if (blockSize <= 0) {
                        blockSize = 4194304L;
                        this.server.setBlockSize(blockSize);
                    }
                    // Example: 8388608 bytes with 4194304-byte blocks divide exactly, giving 2
                    // blocks and a last block size of 4194304; 10485760 bytes give 3 blocks and a
                    // remainder of 2097152.
                    int blockCount = fileSize % blockSize == 0 ? (int) (fileSize / blockSize) : (int) (fileSize / blockSize) + 1;
                    // 计算剩余的
                    if (fileSize % blockSize != 0) {
                        remainsSize = fileSize % blockSize;
                    } else {
                        remainsSize = blockSize;
                    }

                    PLog.debug("Create New Task , blockCount:" + blockCount + ",remainsSize:" + remainsSize + ",fileSize:" + fileSize);
                    dynamicContext.setTotalBlocks(blockCount);
                    createBlocks(executor, dynamicContext);
                }

                errorResponse = checkUploadResult(dynamicContext, callback);
            } catch (Throwable throwable) {
                String errorInfo = Log.getStackTraceString(throwable);
                errorResponse = PuffError.buildErrorResponse(errorInfo);
                PLog.error("parallel upload error.", throwable);
            } finally {
                try {
                    if (blocks != null) {
                        blocks.clear();
                    }
                    // A cancellation overrides any other result with a -2 response and keeps the
                    // block records for a later resume; every other ending, success or failure,
                    // deletes them and clears progress.
                    if (canceled) {
                        if (statics != null) {
                            statics.markCanceled();
                        }
                        Puff.Error error = new Puff.Error("userCancel", "User Canceled", -2);
                        errorResponse = new Puff.Response(error);
                    } else {
                        PuffDBHelper.deleteBlocks(context, uploadKey);
                        dynamicContext.clearProgress();
                    }
                    // Cleared so this instance can run another upload.
                    canceled = false;
                } finally {
                    dynamicContext.release();
                }
            }
            // 服务端返回 614 时抛出文件已存在异常
            if (errorResponse != null && errorResponse.statusCode == 614) {
                throw new FileExistsException();
            }
            return errorResponse;
        } finally {
            shutdownExecutor(executor, threadCount);
        }
    }

}
