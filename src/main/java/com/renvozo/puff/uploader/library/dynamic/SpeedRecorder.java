package com.renvozo.puff.uploader.library.dynamic;

/**
 * The upload speed of an upload's requests: bytes and time of each successful one.
 */
public class SpeedRecorder {
    private long bytes;
    private long millis;

    public synchronized void record(long sentBytes, long elapsedMillis, boolean success, int chunkSize) {
        if (!success) {
            return;
        }
        bytes += sentBytes;
        millis += Math.max(1, elapsedMillis);
    }

    /** Bytes per second so far; 0 before any request. */
    public synchronized long getSpeed() {
        return millis == 0 ? 0 : bytes * 1000 / millis;
    }
}
