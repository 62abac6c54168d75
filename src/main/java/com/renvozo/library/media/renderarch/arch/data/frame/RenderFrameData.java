package com.renvozo.library.media.renderarch.arch.data.frame;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;

import java.nio.ByteBuffer;

/**
 * One frame on the render thread: its texture (fbo), the detection data and the input metadata that
 * the consumers and output receivers read.
 */
public class RenderFrameData {
    /** The framebuffer holding the frame as it is now (effects write into new ones). */
    public MTFbo fbo;
    /** The frame's own framebuffer from the producer, given back to the cache after the frame. */
    public MTFbo textureFbo;
    /** The frame as it was before effects, for stages that read the source. */
    public MTFbo textureData;
    public MTFboTextureCache fboCache;
    public boolean fboTransferred;
    public boolean fboTakenByReceiver;
    public Object attachment;
    public Object extraInfo;

    public final CameraInfo cameraInfo = new CameraInfo();
    public final MTYuvData yuvData = new MTYuvData();
    public final MTRgbaData rgbaData = new MTRgbaData();
    public DetectData detectData;
    public int detectFlags;
    public int detectCount;
    public boolean needsCopy;
    public boolean needsFlip;
    public boolean hasRegion;
    public boolean isCapture;
    public boolean matchStream = true;

    /** The part of the screen surface the frame is shown in, and the frame's content in it (normalised). */
    public final Rect displayRect = new Rect();
    public final RectF contentRect = new RectF();
    /** Whether the content is cut out of the texture (contentRect) rather than the whole texture. */
    public boolean isTextureCut;
    /** CPU pixels of the frame, uploaded into its framebuffer before it is shown. */
    public ByteBuffer pixelBuffer;
    public final RectF previewRect = new RectF();
    public final RectF cropRect = new RectF();
    public final Rect surfaceRect = new Rect();

    public long captureTime;
    public long frameTime;
    public long previewTime;
    public long sensorTime;
    /** Presentation time in nanoseconds. */
    public long timestamp;
    public long frameIndex;
    public long frameId;
    public int streamId;
    public int width;
    public int height;
    public int orientation;
    public int rotation;

    public final FrameExtraData extraData = new FrameExtraData();
    public final FrameInfo inputFrameInfo = new FrameInfo();
    public final FrameInfo sourceFrameInfo = new FrameInfo();
    public TimeConsumingCollector timeCollector = new TimeConsumingCollector();
    public FrameTracer timer;
    public FrameTracer tracer = new FrameTracer();

    public ByteBuffer outputBuffer;
    public Bitmap outputBitmap;

    public void reset() {
        fbo = null;
        textureFbo = null;
        textureData = null;
        fboCache = null;
        fboTransferred = false;
        fboTakenByReceiver = false;
        attachment = null;
        extraInfo = null;
        cameraInfo.reset();
        yuvData.reset();
        rgbaData.reset();
        detectData = null;
        detectFlags = detectCount = 0;
        needsCopy = needsFlip = hasRegion = isCapture = false;
        matchStream = true;
        displayRect.setEmpty();
        contentRect.setEmpty();
        isTextureCut = false;
        pixelBuffer = null;
        previewRect.setEmpty();
        cropRect.setEmpty();
        surfaceRect.setEmpty();
        extraData.clear();
        inputFrameInfo.reset();
        sourceFrameInfo.reset();
        timeCollector.clear();
        timer = null;
        tracer.clear();
        outputBuffer = null;
        outputBitmap = null;
    }
}
