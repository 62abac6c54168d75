// Stand-in for the native audio tempo library: 16-bit PCM is sped up or slowed down by picking
// samples (pitch follows the speed), spans to skip are dropped; the time curve is not applied.
package com.renvozo.library.media.camera.component.videorecorder.audio;

import java.io.ByteArrayOutputStream;

public class AudioTempoFactoryImpl implements AudioTempoFactory {

    @Override
    public AudioTempo create() {
        return new SampleTempo();
    }

    static final class SampleTempo implements AudioTempo {
        private int channels = 1;
        private int sampleRate = 44100;
        private float tempo = 1f;
        private float[] skipTimes = new float[0];
        private long timestampUs;
        private double position;

        @Override
        public void init(int channels, int sampleRate, int audioFormat) {
            this.channels = Math.max(1, channels);
            this.sampleRate = Math.max(1, sampleRate);
        }

        @Override
        public void setTempo(float tempo) {
            this.tempo = tempo > 0 ? tempo : 1f;
        }

        @Override
        public void setPitch(float pitch) {
        }

        @Override
        public void setSkipTimes(float[] skipTimes, int count) {
            float[] times = new float[Math.max(0, Math.min(count, skipTimes == null ? 0 : skipTimes.length))];
            if (times.length > 0) {
                System.arraycopy(skipTimes, 0, times, 0, times.length);
            }
            this.skipTimes = times;
        }

        @Override
        public void setTimestamp(long timestampUs) {
            this.timestampUs = timestampUs;
        }

        @Override
        public void setTimeCurve(float x1, float y1, float x2, float y2, float precision) {
        }

        @Override
        public void setLogLevel(int level) {
        }

        @Override
        public void prepare() {
            position = 0;
        }

        private boolean skipped(long us) {
            float seconds = us / 1_000_000f;
            for (int i = 0; i + 1 < skipTimes.length; i += 2) {
                if (seconds >= skipTimes[i] && seconds < skipTimes[i + 1]) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public byte[] process(byte[] data, int length) {
            int frameBytes = 2 * channels;
            int frames = Math.max(0, Math.min(length, data == null ? 0 : data.length)) / frameBytes;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            double local = position;
            while (local < frames) {
                int frame = (int) local;
                long us = timestampUs + frame * 1_000_000L / sampleRate;
                if (!skipped(us)) {
                    out.write(data, frame * frameBytes, frameBytes);
                }
                local += tempo;
            }
            position = local - frames;
            timestampUs += frames * 1_000_000L / sampleRate;
            return out.toByteArray();
        }

        @Override
        public byte[] flush() {
            return new byte[0];
        }

        @Override
        public void release() {
            skipTimes = new float[0];
        }
    }
}
