/*
 * Reads decode-time runs after version and flags; a sample's decode time is the sum of the deltas
 * of all samples before it.
 */
package com.renvozo.lib.videocache3.mp4.atom;

import com.renvozo.lib.videocache3.mp4.ParsableByteArray;

/** 'stts': decoding time to sample (runs of samples with one duration). */
public class SttsAtom extends Atom {
    public static class TimeToSampleItem {
        public int sampleCount;
        public int sampleDelta;
    }

    private final TimeToSampleItem[] items;

    SttsAtom(long offset, long size, ParsableByteArray in) {
        super("stts", offset, size);
        in.skipBytes(4);
        int count = in.readInt();
        items = new TimeToSampleItem[count];
        for (int i = 0; i < count; i++) {
            TimeToSampleItem item = new TimeToSampleItem();
            // Example: (100, 3000) means 100 samples each lasting 3000 timescale units.
            item.sampleCount = in.readInt();
            item.sampleDelta = in.readInt();
            items[i] = item;
        }
    }

    public TimeToSampleItem[] getTimeToSampleItems() {
        return items;
    }
}
