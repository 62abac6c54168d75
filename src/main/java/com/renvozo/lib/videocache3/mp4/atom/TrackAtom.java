/*
 * Marks one track box so the tree can be searched for tracks.
 */
package com.renvozo.lib.videocache3.mp4.atom;

/** 'trak': one track. */
public class TrackAtom extends Atom {
    TrackAtom(long offset, long size) {
        super("trak", offset, size);
    }
}
