package com.renvozo.puff.entity;

/**
 * One block of a file being uploaded in blocks, as its resume record keeps it.
 */
public class Block {
    public String recordKey;
    public String filePath;
    public int blockIndex = -1;
    public long offset;
    public long blockSize;
    /** 1: uploaded. */
    public int uploadState;
    /** The storage server's context of the uploaded block (given back at mkfile). */
    public String contexts;
    /** Seconds. */
    public int createdTime;

    public static int currentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
