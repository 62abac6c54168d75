package com.renvozo.library.media.camera.component.videorecorder;

/** The video recorder of the camera. */
public abstract class MTVideoRecorder {

    /** A span of the recording, in milliseconds, that is left out. */
    public static class SkipTimeValue {
        private final long start;
        private final long end;

        public SkipTimeValue(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }
}
