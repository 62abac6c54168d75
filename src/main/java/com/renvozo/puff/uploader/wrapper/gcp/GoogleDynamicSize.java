/*
 * Splits a file into upload blocks whose size is a multiple of 256 KiB, works out each block's
 * length from its offset, and reads the block through a RandomAccessFile opened on first use.
 * Callers check isChunked, read blocks by offset, and call close when they are done.
 */
package com.renvozo.puff.uploader.wrapper.gcp;

import com.renvozo.puff.Puff;
import com.renvozo.puff.error.PuffError;
import com.renvozo.puff.log.PLog;
import com.renvozo.puff.uploader.library.dynamic.UploadException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * GCP 上传动态分段
 * <p>
 * 需求：分块大小必须为256K（256 * 1024B）的整数倍
 */
public class GoogleDynamicSize {

    private RandomAccessFile file;
    private String filePath;
    private long fileSize;
    private final long blockSize;
    private final long minBlockSize = 256 * 1024;
    private final long maxBlockSize = 1024 * 1024;

    /**
     * @param filePath  文件地址
     * @param blockSize 最初单次上传的 blockSize
     */
    public GoogleDynamicSize(String filePath, long blockSize, long fileSize) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        // A zero or negative size falls back to 1 MiB, which is already a multiple of 256 KiB.
        if (blockSize <= 0) {
            blockSize = 1024 * 1024;
        }

        // 判断blockSize是否为256K的整倍数
        long reminder = blockSize % minBlockSize;
        // Example: 600 KiB leaves remainder 88 KiB and becomes 512 KiB; 100 KiB is below one unit
        // and becomes 256 KiB.
        if (reminder != 0) {
            long multipleNum = blockSize / minBlockSize; // 取256K的整倍数
            if (multipleNum <= 0) {
                blockSize = minBlockSize;
            } else {
                blockSize = blockSize - reminder;
            }
        }

        this.blockSize = blockSize;
        PLog.debug("GCS=> blockSize = %d", blockSize);
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * A file no larger than one block is sent whole, so a 1 MiB file with 1 MiB blocks is not
     * chunked.
     */
    public boolean isChunked() {
        return blockSize < fileSize;
    }

    /**
     * Example: with fileSize 2.5 MiB and blockSize 1 MiB, offsets 0 and 1 MiB give 1 MiB each and
     * offset 2 MiB gives the last 0.5 MiB.
     */
    public long blockLengthAt(long posInFile) {
        return (posInFile + blockSize) <= fileSize ? blockSize : (fileSize - posInFile);
    }

    /**
     * The file stays open across calls; an IOException while seeking or reading becomes an
     * UploadException that carries an error response.
     */
    public byte[] readBlock(long posInFile) throws Exception {
        if (file == null) {
            file = new RandomAccessFile(filePath, "r");
        }

        byte data[] = new byte[(int) (blockLengthAt(posInFile))];
        try {
            file.seek(posInFile);
            file.read(data, 0, data.length);
            return data;
        } catch (IOException e) {
            Puff.Response response = PuffError.buildErrorResponse(e.getMessage());
            throw new UploadException(e, response);
        }
    }

    /** Closes the file (the next read opens it again). */
    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }
}
