package com.renvozo.lib.videocache3.mp4.atom;

/** A sample size box: one size for all samples, or one per sample. */
public abstract class SampleSizeAtom extends Atom {
    protected SampleSizeAtom(String type, long offset, long size) {
        super(type, offset, size);
    }

    public abstract int getSampleCount();

    /** The size of every sample, or 0 when each has its own. */
    public abstract int getSampleSize();

    public abstract StszAtom.SampleSizeItem[] getSampleSizeItems();
}
