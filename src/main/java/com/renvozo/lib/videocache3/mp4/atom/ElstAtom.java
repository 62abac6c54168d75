/*
 * Reads the edit list, with 64-bit fields in version 1 and 32-bit fields in version 0.
 */
package com.renvozo.lib.videocache3.mp4.atom;

import com.renvozo.lib.videocache3.mp4.ParsableByteArray;

/** 'elst': the edit list (segment duration in movie time, media time in track time). */
public class ElstAtom extends Atom {
    public static class EditListTableItem {
        public long segmentDuration;
        public long mediaTime;
    }

    public final EditListTableItem[] editListItems;

    ElstAtom(long offset, long size, ParsableByteArray in) {
        super("elst", offset, size);
        int version = in.readUnsignedByte();
        in.skipBytes(3);
        int count = in.readInt();
        editListItems = new EditListTableItem[count];
        for (int i = 0; i < count; i++) {
            EditListTableItem item = new EditListTableItem();
            // In version 0, duration is unsigned but media time is read signed, so a value of -1
            // keeps its sign.
            item.segmentDuration = version == 1 ? in.readLong() : in.readUnsignedInt();
            item.mediaTime = version == 1 ? in.readLong() : in.readInt();
            // Skips the 4-byte media rate of each entry.
            in.skipBytes(4);
            editListItems[i] = item;
        }
    }
}
