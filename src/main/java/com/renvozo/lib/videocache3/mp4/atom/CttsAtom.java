/*
 * Reads the composition offset runs of a 'ctts' box into an array after skipping version and
 * flags.
 */
package com.renvozo.lib.videocache3.mp4.atom;

import com.renvozo.lib.videocache3.mp4.ParsableByteArray;

/** 'ctts': composition offsets (runs of samples with one offset). */
public class CttsAtom extends Atom {
    public static class CompositionOffsetItem {
        public int sampleCount;
        public int sampleOffset;
    }

    private final CompositionOffsetItem[] items;

    CttsAtom(long offset, long size, ParsableByteArray in) {
        super("ctts", offset, size);
        in.skipBytes(4);
        int count = in.readInt();
        items = new CompositionOffsetItem[count];
        for (int i = 0; i < count; i++) {
            CompositionOffsetItem item = new CompositionOffsetItem();
            // Each run is two 4-byte values; the offset is kept signed.
            item.sampleCount = in.readInt();
            item.sampleOffset = in.readInt();
            items[i] = item;
        }
    }

    public CompositionOffsetItem[] getCompositionOffsetItems() {
        return items;
    }
}
