/*
 * Holds the pacing values that decodeLoop reads and advances for each rendered frame.
 */
package com.renvozo.library.media.camera.video.mock;

/**
 * 保存时间戳的中间值
 */
public final class SpeedController implements VideoPlayer.SpeedControl {
    public long mediaTimeOffset;
    public long wallClockStart;
    public boolean pendingReset;
}
