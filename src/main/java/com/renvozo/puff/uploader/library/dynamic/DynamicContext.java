/*
 * Shared state of one block upload, read and written by the worker threads. For each block index,
 * concurrent maps hold the offset, size, bytes sent and CRC32 of the last chunk read. Volatile
 * fields hold the server URL in use, the block count, the parallel flag and an error flag.
 * readChunk reads each chunk from one RandomAccessFile opened on first use, and release closes it.
 * The upload key is made once, in the constructor, by the server's key generator.
 */
package com.renvozo.puff.uploader.library.dynamic;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.uploader.library.PuffUploader;
import com.renvozo.puff.uploader.library.net.PuffClient;
import com.renvozo.puff.utils.PuffStatics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The state of one block upload: the blocks' offsets and sizes, what each has sent, the server
 * URL in use, and the file the chunks are read from.
 */
public class DynamicContext {
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private final PuffBean bean;
    private final PuffStatics statics;
    private final Puff.Token token;
    private final PuffUploader uploader;
    private final PuffClient.CancelSignal cancelSignal;
    private final PuffClient.BytesWrittenCallback writtenCallback;
    @Nullable
    private final PuffConfig config;
    private final String uploadKey;
    private final SpeedRecorder speedRecorder = new SpeedRecorder();

    private final Map<Integer, Long> blockOffsets = new ConcurrentHashMap<>();
    private final Map<Integer, Long> blockSizes = new ConcurrentHashMap<>();
    private final Map<Integer, Long> blockWritten = new ConcurrentHashMap<>();
    private final Map<Integer, Long> blockCrc = new ConcurrentHashMap<>();
    /**
     * This starts as the token's URL, and setServerUrl can switch it while blocks are in flight.
     */
    private volatile String serverUrl;
    private volatile int totalBlocks;
    private volatile boolean parallel;
    private volatile boolean uploadError;
    private RandomAccessFile file;

    public DynamicContext(PuffBean bean, PuffStatics statics, Puff.Token token, PuffUploader uploader,
                          PuffClient.CancelSignal cancelSignal, PuffClient.BytesWrittenCallback writtenCallback,
                          @Nullable PuffConfig config) {
        this.bean = bean;
        this.statics = statics;
        this.token = token;
        this.uploader = uploader;
        this.cancelSignal = cancelSignal;
        this.writtenCallback = writtenCallback;
        this.config = config;
        this.serverUrl = token.server.url;
        // The key generator runs on the file once, here, so every block shares the same key.
        this.uploadKey = token.server.getKeyGenerator().generate(new File(bean.getFilePath()));
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public PuffBean getPuffBean() {
        return bean;
    }

    public PuffStatics getStatics() {
        return statics;
    }

    public Puff.Token getToken() {
        return token;
    }

    public PuffUploader getUploader() {
        return uploader;
    }

    public PuffClient.CancelSignal getCancelSignal() {
        return cancelSignal;
    }

    public PuffClient.BytesWrittenCallback getBytesWrittenCallback() {
        return writtenCallback;
    }

    public SpeedRecorder getSpeedRecorder() {
        return speedRecorder;
    }

    public long getFileSize() {
        return bean.getFileSize();
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public int getTotalBlocks() {
        return totalBlocks;
    }

    public void setTotalBlocks(int total) {
        totalBlocks = total;
    }

    public boolean isParallel() {
        return parallel;
    }

    public void setParallel(boolean parallel) {
        this.parallel = parallel;
    }

    public boolean hasUploadError() {
        return uploadError;
    }

    public void markUploadError() {
        uploadError = true;
    }

    public void setBlockOffset(int index, long offset) {
        blockOffsets.put(index, offset);
    }

    public long getBlockOffset(int index) {
        Long v = blockOffsets.get(index);
        // A block with no offset set starts at byte 0.
        return v == null ? 0 : v;
    }

    public void setBlockSize(int index, long size) {
        blockSizes.put(index, size);
    }

    public long getBlockSize(int index) {
        Long v = blockSizes.get(index);
        // A block with no size set falls back to the server's block size.
        return v == null ? token.server.getBlockSize() : v;
    }

    public long getBlockWrittenBytes(int index) {
        Long v = blockWritten.get(index);
        return v == null ? 0 : v;
    }

    /**
     * This is synchronized because the read and the put are two steps. Without the lock, two
     * threads adding to the same block could lose one of the counts.
     */
    public synchronized void addBlockWrittenBytes(int index, long bytes) {
        blockWritten.put(index, getBlockWrittenBytes(index) + bytes);
    }

    /** Starts the block over (nothing of it sent). */
    public void resetBlock(int index) {
        // With the entry gone, the written bytes read as 0, so the next readChunk starts again at
        // the block's offset.
        blockWritten.remove(index);
    }

    /** The CRC32 of the chunk of the block read last. */
    public long getBlockCrc32(int index) {
        Long v = blockCrc.get(index);
        // -1 means no chunk has been read yet. CRC32 values lie between 0 and 2^32-1, so -1 never
        // clashes with a real one.
        return v == null ? -1 : v;
    }

    /** The bytes of one request within a block: the server's chunk size, or the whole block. */
    public long getChunkSize(int index) {
        long chunk = token.server.getChunkSize();
        // A chunk size of 0 or less sends each block in one request.
        return chunk > 0 ? chunk : getBlockSize(index);
    }

    /** The block's next chunk (after what it has sent) and the chunk size it was read with. */
    public synchronized Pair<byte[], Integer> readChunk(int index, long blockSize) throws IOException {
        long written = getBlockWrittenBytes(index);
        long chunk = getChunkSize(index);
        // The length is the smaller of the chunk and what is left of the block. For example, with
        // a block of 4194304 bytes, a chunk of 1048576 and 3670016 already written, it reads
        // 524288 bytes. If written reaches blockSize, the negative length is raised to 0 by
        // Math.max, giving an empty array.
        int length = (int) Math.min(chunk, blockSize - written);
        byte[] data = new byte[Math.max(0, length)];
        if (file == null) {
            // The file is opened once and kept open for every later chunk, until release.
            file = new RandomAccessFile(bean.getFilePath(), "r");
        }
        file.seek(getBlockOffset(index) + written);
        // readFully throws EOFException if the file ends before offset + written + length.
        file.readFully(data);
        CRC32 crc = new CRC32();
        crc.update(data);
        // Each read replaces the block's stored CRC.
        blockCrc.put(index, crc.getValue());
        // The second value is the chunk size, not the bytes read. In the example above it is
        // 1048576, while the array holds 524288.
        return new Pair<>(data, (int) chunk);
    }

    public RequestBody createRequestBody(byte[] body) {
        return RequestBody.create(OCTET, body);
    }

    /** Forgets what the blocks have sent (after the upload ended, not when it was cancelled). */
    public void clearProgress() {
        // Offsets and sizes are kept, and only the sent counts and CRCs are cleared.
        blockWritten.clear();
        blockCrc.clear();
    }

    /**
     * release shares readChunk's lock, so the file is never closed during a read. Because the
     * field is set to null, a later readChunk opens the file again.
     */
    public synchronized void release() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }
}
