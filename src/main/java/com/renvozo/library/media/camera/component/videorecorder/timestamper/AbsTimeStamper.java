package com.renvozo.library.media.camera.component.videorecorder.timestamper;

/**
 * Restamps the frames of a recording: each frame's time since the first (in nanoseconds) is
 * either dropped or given a new time in the file.
 */
public abstract class AbsTimeStamper {

    /** Whether the frame at {@code offsetNs} since the first goes into the file. */
    public abstract boolean accept(long offsetNs);

    /** The time in the file of an accepted frame at {@code offsetNs}. */
    public abstract long convert(long offsetNs);
}
