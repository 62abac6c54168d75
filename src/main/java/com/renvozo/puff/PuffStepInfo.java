package com.renvozo.puff;

/**
 * One step of an upload, for the statics.
 */
public class PuffStepInfo {
    public final String step;
    public final long time;

    public PuffStepInfo(String step) {
        this.step = step;
        this.time = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return step;
    }
}
