// Stand-in for the native MTEE render engine's frame description: the values set on it.
package com.renvozo.mtee.data;

public class MTEEFrameData {
    private int frameType;
    private int frameResolution;
    private int width;
    private int height;
    private boolean continuousInputStream = true;

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public int getFrameResolution() {
        return frameResolution;
    }

    public void setFrameResolution(int frameResolution) {
        this.frameResolution = frameResolution;
    }

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setIsContinuousInputStream(boolean continuous) {
        this.continuousInputStream = continuous;
    }

    public boolean isContinuousInputStream() {
        return continuousInputStream;
    }
}
