/*
 * Reads the sample-to-chunk runs: each entry applies from its first chunk until the next entry's
 * first chunk, and the last entry applies to all remaining chunks.
 */
package com.renvozo.lib.videocache3.mp4.atom;

import com.renvozo.lib.videocache3.mp4.ParsableByteArray;

/** 'stsc': samples per chunk, from each first chunk (numbered from 1) on. */
public class StscAtom extends Atom {
    public static class SampleToChunkItem {
        public int firstChunk;
        public int samplesPerChunk;
        public int sampleDescriptionIndex;
    }

    private final SampleToChunkItem[] items;

    StscAtom(long offset, long size, ParsableByteArray in) {
        super("stsc", offset, size);
        in.skipBytes(4);
        int count = in.readInt();
        items = new SampleToChunkItem[count];
        for (int i = 0; i < count; i++) {
            SampleToChunkItem item = new SampleToChunkItem();
            // Example: entries (1, 10) and (5, 4) put 10 samples in each of chunks 1 to 4, then 4
            // in every chunk from 5 on.
            item.firstChunk = in.readInt();
            item.samplesPerChunk = in.readInt();
            item.sampleDescriptionIndex = in.readInt();
            items[i] = item;
        }
    }

    public SampleToChunkItem[] getSampleToChunkItems() {
        return items;
    }
}
