/*
 * Reads chunk offsets after skipping version and flags, one entry per chunk in the order numbered
 * by 'stsc'.
 */
package com.renvozo.lib.videocache3.mp4.atom;

import com.renvozo.lib.videocache3.mp4.ParsableByteArray;

/** 'stco' / 'co64': the file offset of each chunk. */
public class StcoAtom extends Atom {
    public static class ChunkOffsetItem {
        public long offset;
    }

    private final ChunkOffsetItem[] items;

    StcoAtom(long offset, long size, ParsableByteArray in, boolean wide) {
        super(wide ? "co64" : "stco", offset, size);
        in.skipBytes(4);
        int count = in.readInt();
        items = new ChunkOffsetItem[count];
        for (int i = 0; i < count; i++) {
            ChunkOffsetItem item = new ChunkOffsetItem();
            // 'co64' entries are 8 bytes and 'stco' entries are unsigned 4 bytes; both are held as
            // long.
            item.offset = wide ? in.readLong() : in.readUnsignedInt();
            items[i] = item;
        }
    }

    public ChunkOffsetItem[] getChunkOffsetItems() {
        return items;
    }
}
