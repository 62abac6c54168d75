package com.renvozo.puff.uploader.wrapper.azure;

import com.renvozo.puff.Puff;
import com.renvozo.puff.error.PuffError;
import com.renvozo.puff.uploader.library.dynamic.UploadException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Azure blocks of a file: the server's block size (4 MiB when it gives none); a file no larger
 * than one block goes up in one Put Blob.
 */
public class AzureDynamicSize {
    private final String filePath;
    private final long fileSize;
    private final long blockSize;
    private RandomAccessFile file;

    public AzureDynamicSize(String filePath, long blockSize, long fileSize) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.blockSize = blockSize <= 0 ? 4L * 1024 * 1024 : blockSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isChunked() {
        return blockSize < fileSize;
    }

    public long blockLengthAt(long posInFile) {
        return (posInFile + blockSize) <= fileSize ? blockSize : (fileSize - posInFile);
    }

    public byte[] readBlock(long posInFile) throws Exception {
        if (file == null) {
            file = new RandomAccessFile(filePath, "r");
        }
        byte[] data = new byte[(int) blockLengthAt(posInFile)];
        try {
            file.seek(posInFile);
            file.readFully(data);
            return data;
        } catch (IOException e) {
            Puff.Response response = PuffError.buildErrorResponse(e.getMessage());
            throw new UploadException(e, response);
        }
    }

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
