// Stands in for the maker's video editor parameter bean (MTMVMediaParam): crop, cut, speed, padding,
// output and watermark settings of one edit.
package com.renvozo.media.tools.editor;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class MTMVMediaParam {
    public static class OriginWatermarkData {
        public Bitmap bitmap;
        public float x;
        public float y;
        public float width;
        public float height;
        public double startTime;
        public double duration;
    }

    public int x;
    public int y;
    public int width;
    public int height;
    public double startTime;
    public double duration;
    public long seekTime;
    public float speed;
    public float speedScale;
    public int outWidth;
    public int outHeight;
    public String outputPath;
    public int color;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int cutMode;
    public int renderOption;
    public int renderStyle;
    public int renderLevel;
    public final List<String> concatFiles = new ArrayList<>();
    public final List<OriginWatermarkData> watermarks = new ArrayList<>();
    private int alpha;
    private long videoBitrate;
    private long audioBitrate;
    private float frameRate;
    private int fixedSize;
    private int outputRotation;

    public void setCutMode(int mode) {
        cutMode = mode;
    }

    public void setCutRegion(int x, int y, int width, int height, double startTime, double endTime) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.startTime = startTime;
        this.duration = endTime - startTime;
    }

    /** The end of the cut range in the source, in seconds (0: the end of the file). */
    public double getEndTime() {
        return startTime + duration;
    }

    /** The shorter output side in the fixed-size cut mode (2). */
    public int getFixedSize() {
        return fixedSize;
    }

    public int getOutputRotation() {
        return outputRotation;
    }

    public void setOutput(String path, int width, int height) {
        outputPath = path;
        outWidth = width;
        outHeight = height;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public long getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(long videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public long getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(long audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }
}
