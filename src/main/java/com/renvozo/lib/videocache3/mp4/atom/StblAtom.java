package com.renvozo.lib.videocache3.mp4.atom;

/** 'stbl': the sample table of a track. */
public class StblAtom extends Atom {
    StblAtom(long offset, long size) {
        super("stbl", offset, size);
    }
}
