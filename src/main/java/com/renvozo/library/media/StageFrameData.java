/*
 * Holds one frame's result for the next stage: yuv and rgba buffers, timing values, the detect
 * result and flags, normalised and pixel rectangles, capture parameters and camera info. The final
 * members are allocated once and updated in place through copyFrom and set, so one instance can be
 * reused from frame to frame.
 */
package com.renvozo.library.media;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.frame.CameraInfo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;

public class StageFrameData {
    public final MTYuvData yuvData = new MTYuvData();
    public final MTRgbaData rgbaData = new MTRgbaData();
    public long captureTime;  //拍摄原始doamin上的时间戳
    public long frameTime;    //拍摄开始渲染时刻在preview domain上的时间戳
    //纳秒级别。
    public long previewTime;
    public long sensorTime;

    public Object extraTag;
    public boolean needsCopy;
    //表示目标阶段，是否需要对该帧数据拷贝
    public DetectData detectData;
    //检测结果
    public int detectFlags;
    //检测设置flags
    public int detectCount;//表示已经完成了多少次检测

    public boolean hasRegion;
    //检测返回的时候，是否传了previewRegion
    public final RectF previewRect = new RectF();
    //检测时传入的区域，在剔除黑边的预览显示区域归一化的结果。
    public final RectF cropRect = new RectF();
    public final Rect surfaceRect = new Rect();
    /** Where the frame is shown on the screen surface, and its content there (normalised). */
    public final Rect displayRect = new Rect();
    /**
     * Stays -1 until a stream id is copied in from the input data.
     */
    public int streamId = -1;
    public final RectF contentRect = new RectF();
    public final CaptureParams stageState = new CaptureParams();
    public final CameraInfo cameraInfo = new CameraInfo();


    public boolean needsFlip;
    public boolean needsMirror;

    /**
     * Clears only the buffers and nested state objects. Times, flags, rectangles, streamId and
     * detectData keep their previous values until overwritten, and fillDetectData overwrites each
     * of them per frame.
     */
    public void reset() {
        yuvData.reset();
        rgbaData.reset();
        stageState.reset();
        cameraInfo.reset();
    }
}
