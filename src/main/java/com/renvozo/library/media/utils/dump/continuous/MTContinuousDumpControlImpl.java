/*
 * Dumps frames into continuous_<hub> under the dump folder while a strategy is armed. startDump
 * sets a deadline of now plus the duration in milliseconds, shouldDump lets every interval-th call
 * through until then, and dumpFrame appends a detail line and raw RGBA bytes as the strategy asks.
 * stopDump clears the strategy, which ends both.
 */
package com.renvozo.library.media.utils.dump.continuous;

import android.content.Context;
import android.os.SystemClock;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.utils.dump.MTMediaDumpControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Dumps every interval-th frame for the strategy's duration into media_dump/continuous_&lt;hub&gt;/:
 * one detail line per frame and stage, and the pixels when the strategy saves images.
 */
public class MTContinuousDumpControlImpl implements MTContinuousDumpControl {
    private final Context context;
    private final int hubType;
    private volatile DumpStrategy strategy;
    private volatile long endTime;
    /**
     * Counts shouldDump calls since startDump; it is touched only inside synchronized methods.
     */
    private long frameCount;

    public MTContinuousDumpControlImpl(Context context, int hubType) {
        this.context = context;
        this.hubType = hubType;
    }

    public File getDir() {
        return new File(MTMediaDumpControl.getDir(context), "continuous_" + hubType);
    }

    @Override
    public synchronized void startDump(DumpStrategy strategy) {
        this.strategy = strategy;
        this.endTime = SystemClock.elapsedRealtime() + strategy.getDuration();
        this.frameCount = 0;
        getDir().mkdirs();
    }

    @Override
    public synchronized void stopDump() {
        strategy = null;
    }

    @Override
    public synchronized boolean shouldDump(long frameTime) {
        DumpStrategy s = strategy;
        if (s == null || SystemClock.elapsedRealtime() > endTime) {
            return false;
        }
        // Every call counts, whether it passes or not: with interval 3, calls 0, 3 and 6 return
        // true; an interval below 1 acts as 1.
        return frameCount++ % Math.max(1, s.getInterval()) == 0;
    }

    @Override
    public void dumpFrame(long frameTime, String stage, MTRgbaData rgbaData, MTYuvData yuvData) {
        // Reads the strategy once, so a stopDump on another thread cannot clear it halfway; the
        // deadline and interval are checked only in shouldDump.
        DumpStrategy s = strategy;
        if (s == null) {
            return;
        }
        File dir = getDir();
        dir.mkdirs();
        if (s.isSaveDetail()) {
            String line = frameTime + " " + stage
                    + (rgbaData == null ? "" : " rgba " + rgbaData.width + "x" + rgbaData.height)
                    + (yuvData == null ? "" : " yuv " + yuvData.width + "x" + yuvData.height) + "\n";
            append(new File(dir, "detail.txt"), line.getBytes(StandardCharsets.UTF_8));
        }
        if (s.isSaveImage() && rgbaData != null && rgbaData.data != null) {
            ByteBuffer buffer = rgbaData.data.duplicate();
            // Copies from position 0 to the limit of a duplicate, leaving the caller's buffer
            // position unchanged.
            buffer.rewind();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            append(new File(dir, frameTime + "_" + stage + "_" + rgbaData.width + "x" + rgbaData.height + ".rgba"), bytes);
        }
    }

    private static void append(File file, byte[] bytes) {
        // Append mode makes detail.txt grow line by line; a repeated frame, stage and size adds to
        // the same image file.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(bytes);
        } catch (IOException e) {
            android.util.Log.w("MTContinuousDump", "not saved", e);
        }
    }
}
