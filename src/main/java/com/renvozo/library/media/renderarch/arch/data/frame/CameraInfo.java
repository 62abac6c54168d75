/*
 * A plain record of the camera facts carried with a frame. copyFrom fills one record from another
 * so that a pooled instance can be reused, and reset returns it to empty between frames.
 */
package com.renvozo.library.media.renderarch.arch.data.frame;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.renderarch.util.MTSize;

/**
 * What a frame's stages need to know of the camera that made it.
 */
public class CameraInfo {
    public String cameraId;
    public boolean isFrontFacing;
    public boolean isFrontCamera;
    public int orientation;
    public String focusMode;
    public String facing;
    /**
     * The three sizes are final and owned by this record, so copyFrom and reset change their
     * values in place instead of swapping objects, and references taken to them stay valid.
     */
    public final MTSize previewSize = new MTSize();
    public final MTSize pictureSize = new MTSize();
    public final MTSize videoSize = new MTSize();
    /** The preview's aspect ratio the frame was made under (null until the pipeline knows it). */
    public AspectRatio aspectRatio;

    public String getCameraId() {
        return cameraId;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public MTSize getPreviewSize() {
        return previewSize;
    }

    /**
     * Scalars and aspectRatio are taken by assignment, so the aspect ratio object is shared with
     * other; the sizes go through MTSize.copyFrom.
     */
    public void copyFrom(CameraInfo other) {
        cameraId = other.cameraId;
        isFrontFacing = other.isFrontFacing;
        isFrontCamera = other.isFrontCamera;
        orientation = other.orientation;
        focusMode = other.focusMode;
        facing = other.facing;
        previewSize.copyFrom(other.previewSize);
        pictureSize.copyFrom(other.pictureSize);
        videoSize.copyFrom(other.videoSize);
        aspectRatio = other.aspectRatio;
    }

    public void reset() {
        cameraId = null;
        isFrontFacing = isFrontCamera = false;
        orientation = 0;
        focusMode = null;
        previewSize.set(0, 0);
        pictureSize.set(0, 0);
        videoSize.set(0, 0);
        aspectRatio = null;
    }
}
