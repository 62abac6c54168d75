/*
 * Reads sample sizes: a nonzero sampleSize is the size of every sample and leaves the table empty;
 * zero means one unsigned 4-byte size per sample.
 */
package com.renvozo.lib.videocache3.mp4.atom;

import com.renvozo.lib.videocache3.mp4.ParsableByteArray;

/** 'stsz': sample sizes. */
public class StszAtom extends SampleSizeAtom {
    public static class SampleSizeItem {
        public long size;
    }

    private final int sampleSize;
    private final int sampleCount;
    private final SampleSizeItem[] items;

    StszAtom(long offset, long size, ParsableByteArray in) {
        super("stsz", offset, size);
        in.skipBytes(4);
        sampleSize = in.readInt();
        sampleCount = in.readInt();
        // Example: sampleSize 512 with sampleCount 100 gives an empty array, with every sample 512
        // bytes; sampleSize 0 gives 100 entries.
        items = new SampleSizeItem[sampleSize == 0 ? sampleCount : 0];
        for (int i = 0; i < items.length; i++) {
            SampleSizeItem item = new SampleSizeItem();
            item.size = in.readUnsignedInt();
            items[i] = item;
        }
    }

    @Override
    public int getSampleCount() {
        return sampleCount;
    }

    @Override
    public int getSampleSize() {
        return sampleSize;
    }

    @Override
    public StszAtom.SampleSizeItem[] getSampleSizeItems() {
        return items;
    }
}
