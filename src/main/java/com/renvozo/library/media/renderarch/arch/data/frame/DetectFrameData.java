/*
 * A pooled carrier of one frame's read-back pixels and its detection request. A producer fills the
 * fields, and updateFrameInfo derives frameInfo from whichever pixel form is present. copy makes a
 * detached snapshot for work that outlives the frame, and reset or recycle returns the object to
 * empty for reuse.
 */
package com.renvozo.library.media.renderarch.arch.data.frame;

import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.util.MTSize;

import java.nio.ByteBuffer;

/**
 * The data a frame source hands to detection: the read-back pixels and what was asked of it.
 */
public class DetectFrameData {
    public final MTYuvData yuvData = new MTYuvData();
    public final MTRgbaData rgbaData = new MTRgbaData();
    public final MTSize textureSize = new MTSize();
    public final RectF cropRect = new RectF();
    public final FrameInfo frameInfo = new FrameInfo();
    public long frameTime;
    public long requestFlags;
    public int detectFlags;
    public int detectCount;
    public int orientation;
    public int rotation;
    public boolean isDetectData;
    public boolean needDetect;
    public boolean needsCopy;
    public Object extraTag;
    public Object imageReference;
    public TimeConsumingCollector timeConsumingCollector;

    public void reset() {
        yuvData.reset();
        rgbaData.reset();
        textureSize.set(0, 0);
        cropRect.setEmpty();
        frameInfo.reset();
        frameTime = 0;
        requestFlags = 0;
        detectFlags = 0;
        detectCount = 0;
        orientation = 0;
        rotation = 0;
        isDetectData = false;
        needDetect = false;
        needsCopy = false;
        extraTag = null;
        imageReference = null;
        timeConsumingCollector = null;
    }

    /** Sets frameInfo from the frame's pixels: the RGBA ones, else the YUV ones. */
    public void updateFrameInfo() {
        // The RGBA form wins whenever its buffer is set, even if YUV bytes are present too; for
        // example, RGBA 720x1280 with YUV 1080x1920 gives frameInfo 720x1280.
        boolean rgba = rgbaData.data != null;
        frameInfo.width = rgba ? rgbaData.width : yuvData.width;
        frameInfo.height = rgba ? rgbaData.height : yuvData.height;
        frameInfo.orientation = rgba ? rgbaData.orientation : yuvData.orientation;
    }

    /** A copy that owns its own pixels, for work done after the producer reuses this frame's buffers. */
    public DetectFrameData copy() {
        DetectFrameData copy = new DetectFrameData();
        copy.yuvData.copyFrom(yuvData);
        // MTYuvData.copyFrom takes the byte array by reference, so the array is cloned here to
        // give the copy its own bytes.
        copy.yuvData.data = yuvData.data == null ? null : yuvData.data.clone();
        copy.rgbaData.copyFrom(rgbaData);
        if (rgbaData.data != null) {
            // duplicate shares the bytes but keeps its own position, so rewinding it reads from
            // index 0 up to the source's limit without moving the original's position.
            ByteBuffer source = rgbaData.data.duplicate();
            source.rewind();
            // put leaves the new direct buffer's position at its end, hence the rewind so that
            // readers start at zero.
            copy.rgbaData.data = ByteBuffer.allocateDirect(source.remaining()).put(source);
            copy.rgbaData.data.rewind();
        }
        copy.textureSize.set(textureSize.width, textureSize.height);
        copy.cropRect.set(cropRect);
        copy.frameInfo.copyFrom(frameInfo);
        copy.frameTime = frameTime;
        copy.requestFlags = requestFlags;
        copy.detectFlags = detectFlags;
        copy.detectCount = detectCount;
        copy.orientation = orientation;
        copy.rotation = rotation;
        copy.isDetectData = isDetectData;
        copy.needDetect = needDetect;
        copy.needsCopy = needsCopy;
        // extraTag, imageReference and the time collector are shared with the original, not
        // copied.
        copy.extraTag = extraTag;
        copy.imageReference = imageReference;
        copy.timeConsumingCollector = timeConsumingCollector;
        return copy;
    }

    /** Lets go of the frame's pixels once its work is done. */
    public void recycle() {
        // Dropping the references through reset is all recycle does; the old buffers are left for
        // collection.
        reset();
    }
}
