package com.renvozo.library.media.renderarch.arch.input.camerainput;

import android.graphics.RectF;

/**
 * The camera's environment as the pipeline renders it: facing, sensor orientation, EXIF data and
 * the display rect. Each time it is updated after a change, the frames get a new stream data id,
 * so frames of the old environment (before a switch of camera) are not shown with the new one.
 */
public class CameraEnvironmentProvider {
    private String facing;
    private int cameraOrientation;
    private int exifData;
    private final RectF displayRect = new RectF();
    private int streamDataId = 1;
    private boolean changed;

    public synchronized void setFacing(String facing) {
        if (facing == null ? this.facing != null : !facing.equals(this.facing)) {
            this.facing = facing;
            changed = true;
        }
    }

    public synchronized String getFacing() {
        return facing;
    }

    public synchronized void setCameraOrientation(int orientation) {
        if (orientation != cameraOrientation) {
            cameraOrientation = orientation;
            changed = true;
        }
    }

    public synchronized int getCameraOrientation() {
        return cameraOrientation;
    }

    public synchronized void setExifData(int exifData) {
        if (exifData != this.exifData) {
            this.exifData = exifData;
            changed = true;
        }
    }

    public synchronized int getExifData() {
        return exifData;
    }

    public synchronized void setDisplayRect(RectF rect) {
        if (rect != null) {
            displayRect.set(rect);
        }
    }

    public synchronized RectF getDisplayRect() {
        return new RectF(displayRect);
    }

    /** Takes the changes made since the last update: a changed environment gets the next stream id. */
    public synchronized void update() {
        if (changed) {
            changed = false;
            streamDataId++;
        }
    }

    /** The id of the current environment's frames (positive). */
    public synchronized int getStreamDataId() {
        return streamDataId;
    }
}
