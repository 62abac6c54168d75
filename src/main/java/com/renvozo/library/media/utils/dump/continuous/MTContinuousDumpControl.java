/*
 * startDump arms a DumpStrategy, shouldDump decides frame by frame whether to dump, dumpFrame
 * writes a stage's RGBA and YUV data, and stopDump disarms.
 */
package com.renvozo.library.media.utils.dump.continuous;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;

/**
 * Dumps frames continuously for a while (the strategy's duration, every interval-th frame).
 */
public interface MTContinuousDumpControl {
    void startDump(DumpStrategy strategy);

    void stopDump();

    boolean shouldDump(long frameTime);

    void dumpFrame(long frameTime, String stage, MTRgbaData rgbaData, MTYuvData yuvData);

    /** How long and how often to dump, and what to keep. */
    class DumpStrategy {
        private long duration;
        /**
         * Starts at 1, meaning every frame; duration starts at 0, and neither images nor details
         * are kept until set.
         */
        private long interval = 1;
        private boolean saveImage;
        private boolean saveDetail;

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getInterval() {
            return interval;
        }

        /**
         * Values below 1 are not checked here; MTContinuousDumpControlImpl treats them as 1.
         */
        public void setInterval(long interval) {
            this.interval = interval;
        }

        public boolean isSaveImage() {
            return saveImage;
        }

        public void setSaveImage(boolean saveImage) {
            this.saveImage = saveImage;
        }

        public boolean isSaveDetail() {
            return saveDetail;
        }

        public void setSaveDetail(boolean saveDetail) {
            this.saveDetail = saveDetail;
        }
    }
}
