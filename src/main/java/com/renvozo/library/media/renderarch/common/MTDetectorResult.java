package com.renvozo.library.media.renderarch.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Detection results kept with an image so that it need not be detected again: the engine's result
 * object and the flags of the detections it holds.
 */
public class MTDetectorResult implements Cloneable {
    public Object aiEngineResult;
    public long detectedFlags;
    public int width;
    public int height;
    public Map<String, Object> extras = new HashMap<>();

    @Override
    public MTDetectorResult clone() throws CloneNotSupportedException {
        MTDetectorResult copy = (MTDetectorResult) super.clone();
        copy.extras = new HashMap<>(extras);
        return copy;
    }

    @Override
    public String toString() {
        return "MTDetectorResult{flags=" + detectedFlags + ", " + width + "x" + height + ", result=" + aiEngineResult + "}";
    }
}
