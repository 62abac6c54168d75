package com.renvozo.library.media.renderarch.arch.data.frame.innerstream;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.CaptureParams;
import com.renvozo.library.media.DetectFrameHolder;
import com.renvozo.library.media.renderarch.arch.data.frame.CameraInfo;

/**
 * What an input (camera, image, external frame) tells the later stages of one frame.
 */
public class InputStageData {
    public final TextureInputData textureData = new TextureInputData();
    public final CameraInfo cameraInfo = new CameraInfo();
    public final CaptureParams captureParams = new CaptureParams();
    public final DetectFrameHolder detectData = new DetectFrameHolder();
    public final RectF contentRect = new RectF();
    public final Rect displayRect = new Rect();
    public final Rect surfaceRect = new Rect();
    public String inputType;
    public int inputId;
    /** The stream the frame belongs to; the consumer shows only frames of its stream. */
    public int streamId = -1;
    public long frameIndex;
    public long frameTime;
    public long captureTime;
    public int imageFormat;
    public int orientation;
    public int rotation;
    public int deviceOrientation;
    public int displayRotation;
    public int transformRotation;
    public boolean isCameraInput;
    public boolean needClearCache;
    public boolean clearCache;
}
