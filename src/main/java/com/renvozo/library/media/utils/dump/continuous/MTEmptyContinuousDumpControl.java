/*
 * Implements MTContinuousDumpControl with no state: startDump and stopDump ignore their calls, and
 * dumpFrame drops every frame it is given.
 */
package com.renvozo.library.media.utils.dump.continuous;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;

/**
 * The continuous dump while none is asked for: never dumps.
 */
public class MTEmptyContinuousDumpControl implements MTContinuousDumpControl {
    @Override
    public void startDump(DumpStrategy strategy) {
    }

    @Override
    public void stopDump() {
    }

    @Override
    public boolean shouldDump(long frameTime) {
        // False for any frame time, even after startDump.
        return false;
    }

    @Override
    public void dumpFrame(long frameTime, String stage, MTRgbaData rgbaData, MTYuvData yuvData) {
    }
}
