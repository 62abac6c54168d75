/*
 * Reads the movie timescale and duration; for example, 60000 units at a timescale of 1000 make
 * 60000 ms.
 */
package com.renvozo.lib.videocache3.mp4.atom;

import com.renvozo.lib.videocache3.mp4.ParsableByteArray;

/** 'mvhd': the movie's timescale and duration. */
public class MvhdAtom extends Atom {
    public final int timescale;
    public final long duration;

    MvhdAtom(long offset, long size, ParsableByteArray in) {
        super("mvhd", offset, size);
        int version = in.readUnsignedByte();
        in.skipBytes(3);
        if (version == 1) {
            // Version 1 has 64-bit creation and modification times, so 16 bytes are skipped
            // instead of 8.
            in.skipBytes(16);
            timescale = in.readInt();
            duration = in.readLong();
        } else {
            in.skipBytes(8);
            timescale = in.readInt();
            duration = in.readUnsignedInt();
        }
    }
}
