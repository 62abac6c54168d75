package com.renvozo.library.media.camera.render.core.util;

import android.graphics.Rect;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;

/**
 * What a frame brings to the effects renderer besides its texture: its time, the camera and
 * device state, the CPU copies of the frame (RGBA or YUV) and the preview's valid area and ratio.
 */
public class ARTextureData {
    public long timestamp;
    public boolean isRecording;
    public boolean isFrontCamera;
    public int deviceOrientation;
    public int displayRotation;
    public int imageOrientation;
    public int textureWidth;
    public int textureHeight;
    public boolean isRgbaSource;
    public MTRgbaData rgbaData;
    public MTYuvData yuvData;
    public final Rect validRect = new Rect();
    public AspectRatio aspectRatio;
}
