package com.renvozo.library.media.camera.component.videorecorder.timestamper;

import com.renvozo.library.media.camera.component.videorecorder.MTVideoRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaves spans of the recording out: a frame inside a span (start inclusive, end exclusive, in
 * milliseconds since the first frame) is dropped, and a later frame moves earlier by the length of
 * the spans before it.
 */
public class SkipTimeStamper extends AbsTimeStamper {

    private final List<MTVideoRecorder.SkipTimeValue> spans;

    public SkipTimeStamper(ArrayList<MTVideoRecorder.SkipTimeValue> skipParams) {
        spans = skipParams != null ? new ArrayList<>(skipParams) : new ArrayList<MTVideoRecorder.SkipTimeValue>();
    }

    @Override
    public boolean accept(long offsetNs) {
        for (MTVideoRecorder.SkipTimeValue span : spans) {
            if (offsetNs >= span.getStart() * 1_000_000L && offsetNs < span.getEnd() * 1_000_000L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public long convert(long offsetNs) {
        long skippedNs = 0;
        for (MTVideoRecorder.SkipTimeValue span : spans) {
            long endNs = span.getEnd() * 1_000_000L;
            if (endNs <= offsetNs) {
                skippedNs += endNs - span.getStart() * 1_000_000L;
            }
        }
        return offsetNs - skippedNs;
    }
}
