/*
 * Mutable per-frame record pairing RGBA and YUV buffers with a detector result, readiness flags,
 * request flags and timing fields. clear drops only the three data references and leaves flags and
 * times untouched.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.common.MTDetectorResult;

public class DetectFrameHolder {
    public MTRgbaData rgbaData;
    public MTYuvData yuvData;
    public MTDetectorResult detectorResult;
    public boolean rgbaReady;
    public boolean yuvReady;
    public long requestFlags;
    public boolean timesChanged;
    public long faceDestroyTime;
    public long faceActionFadeTime;

    public void clear() {
        this.detectorResult = null;
        this.rgbaData = null;
        this.yuvData = null;
    }
}
