package com.renvozo.library.media.renderarch.arch.data.frame;

import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.util.MTSize;

/**
 * The data a frame source hands to detection: the read-back pixels and what was asked of it.
 */
public class DetectFrameData {
    public final MTYuvData yuvData = new MTYuvData();
    public final MTRgbaData rgbaData = new MTRgbaData();
    public final MTSize textureSize = new MTSize();
    public final RectF cropRect = new RectF();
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
}
