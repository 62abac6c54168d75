// Stand-in for the native player SDK's decoder settings: which codecs decode in hardware
// (MediaCodec), as flags handed to the player.
package com.renvozo.mtplayer;

public class MTDecoderConfig {
    public static final int AVC = 1;
    public static final int HEVC = 2;
    /** Set once the config has been applied to a player. */
    public static final long FLAG_APPLIED = 1L << 8;

    private int hardwareTypes;
    private boolean applied;

    public MTDecoderConfig copyFrom(MTDecoderConfig other) {
        hardwareTypes = other.hardwareTypes;
        applied = other.applied;
        return this;
    }

    public MTDecoderConfig enableHardwareDecode(int type) {
        hardwareTypes |= type;
        return this;
    }

    public boolean isHardwareDecodeEnabled(int type) {
        return (hardwareTypes & type) != 0;
    }

    public void disableHardwareDecode(int type) {
        hardwareTypes &= ~type;
    }

    /** Hardware decoding draws into a surface, so the player waits for one. */
    public boolean needsSurface() {
        return hardwareTypes != 0;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public long getFlags() {
        return hardwareTypes | (applied ? FLAG_APPLIED : 0L);
    }
}
