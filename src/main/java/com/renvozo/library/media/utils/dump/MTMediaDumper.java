package com.renvozo.library.media.utils.dump;

import java.util.ArrayList;
import java.util.List;

/**
 * Dumps the frames of one hub while enabled: every frame, or (when dumping on parameter changes only)
 * the frames after a change. What is dumped is kept by frame as stage/name entries.
 */
public class MTMediaDumper {
    private final int hubType;
    private volatile boolean enabled;
    private volatile boolean dumpOnParamsChangeOnly;
    private volatile long pendingFrame = -1;
    private final List<String> entries = new ArrayList<>();

    public MTMediaDumper(int hubType) {
        this.hubType = hubType;
    }

    public int getHubType() {
        return hubType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDumpOnParamsChangeOnly() {
        return dumpOnParamsChangeOnly;
    }

    public void setDumpOnParamsChangeOnly(boolean only) {
        this.dumpOnParamsChangeOnly = only;
    }

    /** Asks for the frame at this time (or index) to be dumped. */
    public synchronized void requestDump(long frame) {
        pendingFrame = frame;
    }

    public boolean shouldDump(long frame) {
        return enabled && (!dumpOnParamsChangeOnly || pendingFrame == frame);
    }

    public boolean shouldDumpFrame(long frameTimestamp) {
        return shouldDump(frameTimestamp);
    }

    public synchronized void dump(long frame, String stage, Object... parts) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder().append(frame).append(' ').append(stage);
        for (Object part : parts) {
            sb.append(' ').append(part);
        }
        entries.add(sb.toString());
    }

    public synchronized void onFrameEnd(long frame) {
        if (pendingFrame == frame) {
            pendingFrame = -1;
        }
    }

    public synchronized List<String> getEntries() {
        return new ArrayList<>(entries);
    }
}
