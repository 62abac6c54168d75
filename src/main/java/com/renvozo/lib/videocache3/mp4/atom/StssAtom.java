/*
 * Reads the sync sample numbers after version and flags; sample 1 is the first in the track, so
 * subtract 1 for an array index.
 */
package com.renvozo.lib.videocache3.mp4.atom;

import com.renvozo.lib.videocache3.mp4.ParsableByteArray;

/** 'stss': the sync (key frame) samples, numbered from 1. */
public class StssAtom extends Atom {
    public static class SyncSampleBox {
        public int sampleNumber;
    }

    private final SyncSampleBox[] boxes;

    StssAtom(long offset, long size, ParsableByteArray in) {
        super("stss", offset, size);
        in.skipBytes(4);
        int count = in.readInt();
        boxes = new SyncSampleBox[count];
        for (int i = 0; i < count; i++) {
            SyncSampleBox box = new SyncSampleBox();
            // Each entry is a single 4-byte sample number.
            box.sampleNumber = in.readInt();
            boxes[i] = box;
        }
    }

    public SyncSampleBox[] getSyncSampleBoxes() {
        return boxes;
    }
}
