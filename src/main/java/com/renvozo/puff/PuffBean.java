/*
 * Holds one file to upload, where it should go and how many of its bytes have been sent. The size
 * is read from disk when the bean is made and read again by reset. Uploaders add sent bytes
 * through an atomic counter, so several threads can report at once, and isUploadComplete compares
 * that total with the size.
 */
package com.renvozo.puff;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * One file to upload and where it goes.
 */
public class PuffBean {
    private final String module;
    private final String filePath;
    private final PuffFileType fileType;
    @Nullable
    private final String folder;
    @Nullable
    private final String bucket;
    /**
     * Not final, because reset reads the size again.
     */
    private long fileSize;
    private final PuffOption puffOption = new PuffOption();
    private final java.util.concurrent.atomic.AtomicLong writtenBytes = new java.util.concurrent.atomic.AtomicLong();

    public PuffBean(String module, String filePath, PuffFileType fileType, @Nullable String folder,
                    @Nullable String bucket) {
        this.module = module;
        this.filePath = filePath;
        this.fileType = fileType;
        this.folder = folder;
        this.bucket = bucket;
        // File.length() returns 0 for a missing file, so a null path and an absent file both give
        // size 0.
        this.fileSize = filePath == null ? 0 : new File(filePath).length();
    }

    public String getModule() {
        return module;
    }

    public String getFilePath() {
        return filePath;
    }

    public PuffFileType getFileType() {
        return fileType;
    }

    @Nullable
    public String getFolder() {
        return folder;
    }

    @Nullable
    public String getBucket() {
        return bucket;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** Reads the size again, for a file that changed since the bean was made; nothing written yet. */
    public void reset() {
        fileSize = filePath == null ? 0 : new File(filePath).length();
        writtenBytes.set(0);
    }

    public PuffOption getPuffOption() {
        return puffOption;
    }

    public void addWriteBytes(long bytes) {
        writtenBytes.addAndGet(bytes);
    }

    public long getWrittenBytes() {
        return writtenBytes.get();
    }

    public boolean isUploadComplete() {
        // This compares with >= rather than ==, so a total past the size still counts as done. For
        // example, 1100 bytes counted for a 1000-byte file is complete, and a size of 0 is
        // complete before anything is sent.
        return writtenBytes.get() >= fileSize;
    }
}
