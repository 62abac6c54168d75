package com.renvozo.library.media.camera.component.videorecorder.audio;

/**
 * Changes recorded audio on its way to the encoder: speed and pitch, skipped spans, or a time curve
 * from a timestamp on. process() gives the changed samples for a buffer, flush() what is left at the end.
 */
public interface AudioTempo {
    void init(int channels, int sampleRate, int audioFormat);

    void setTempo(float tempo);

    void setPitch(float pitch);

    void setSkipTimes(float[] skipTimes, int count);

    void setTimestamp(long timestampUs);

    void setTimeCurve(float x1, float y1, float x2, float y2, float precision);

    void setLogLevel(int level);

    void prepare();

    byte[] process(byte[] data, int length);

    byte[] flush();

    void release();
}
