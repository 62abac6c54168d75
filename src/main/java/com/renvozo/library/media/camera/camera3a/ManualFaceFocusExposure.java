/*
 * Triggers face metering from steady single-face detections. onFaceDetected counts frames in which
 * the face barely moves. When the count reaches stableFrameThreshold with no metering areas set,
 * it measures face brightness from the latest YUV frame. If that brightness falls outside
 * [minBrightness, maxBrightness], it maps the face into picture coordinates and asks the focus
 * manager for a FACE focus/exposure. Frame data, rect changes, metering-area updates, locks and
 * camera attach/close callbacks only update fields that onFaceDetected reads, and most other
 * callbacks do nothing.
 */
package com.renvozo.library.media.camera.camera3a;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.CoordinateUtil;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;

import java.util.List;

public class ManualFaceFocusExposure extends BaseManualFaceFocusExposure {
    /**
     * 保存人脸检测后对焦区域矩形
     */
    private RectF faceBounds = new RectF();
    /**
     * 预览显示区域
     */
    private Rect previewRect = new Rect();
    /**
     * 摄像机预览区域矩形
     */
    private Rect pictureRect = new Rect();
    /**
     * Created on the first mapFaceRect call and reused afterwards.
     */
    private Matrix matrix;
    /**
     * The previous frame's face rect; cleared whenever tracking is reset.
     */
    private RectF lastFaceRect;
    private final RectF tempRect = new RectF();
    /**
     * 人脸变化稳定的帧数
     */
    private int stableFrameCount = 0;
    /**
     * 是否存在测光区域
     */
    private boolean hasMeteringAreas = false;
    /**
     * 最小亮度值
     */
    private int minBrightness = 70;
    /**
     * 最大亮度值
     */
    private int maxBrightness = 180;
    /**
     * 是否已经触发人脸对焦
     */
    private boolean faceFocusTriggered = false;

    /**
     * The latest frame from onFrameData; brightness is measured on it.
     */
    private MTYuvData yuvData;
    /**
     * 当前帧的帧旋转角
     */
    private int frameOrientation;

    // 人脸检测亮度计算器
    private BaseFocusExposure.FaceBrightnessCalculator brightnessCalculator;

    /**
     * 人脸跟踪监听器
     */
    private BaseFocusExposure.FaceMoveListener faceMoveListener;

    /**
     * Passed as the last argument to triggerFocusExposure.
     */
    private boolean autoFocusEnabled = true;

    // 是否锁对焦
    private boolean focusLocked;
    // 是否锁测光
    private boolean meteringLocked;
    // 是否锁测光对焦
    private boolean exposureLocked;
    // 用于判断人脸是否移动的参考区域
    private RectF pendingFaceRect;
    private boolean focusFlag = false;
    // 触发人脸对焦的稳定帧数
    private int stableFrameThreshold = 24;
    // 对焦管理
    private MTCameraFocusManager focusManager;

    /**
     * Set by attachCamera and cleared on camera switch or close; triggerFaceFocus does nothing
     * while it is null.
     */
    private MTCamera camera;

    /**
     * The focus manager and calculator go both to the base class and to local fields used by this
     * class.
     */
    public ManualFaceFocusExposure(MTCameraFocusManager focusableView, BaseFocusExposure.FaceBrightnessCalculator calculator) {
        super(focusableView, calculator);
        this.focusManager = focusableView;
        this.brightnessCalculator = calculator;
    }

    @Override
    public void onFaceDetected(int count, RectF faceOnView, RectF faceOnData) {
        // 不处理任何锁状态和多人脸
        if (faceOnView == null || count == 0 || count > 1 || focusLocked || exposureLocked || meteringLocked) {
            // A null face, zero faces, more than one face, or any active lock resets tracking, so
            // counting restarts from scratch.
            stableFrameCount = 0;
            lastFaceRect = null;
            pendingFaceRect = null;
            return;
        }
        // 预览区域无效时不处理
        if (previewRect == null || previewRect.isEmpty()) {
            // Returns without storing lastFaceRect, so the next frame is compared with the last
            // stored face.
            return;
        }
        // 筛选稳定区域的人脸
        updateFaceTracking(faceOnView);
        if (lastFaceRect != null) {
            // Only left and top are compared, against a 0.02 threshold: a left edge moving from
            // 0.40 to 0.41 counts as steady, while 0.40 to 0.43 does not.
            boolean changed = (Math.abs(faceOnView.left - lastFaceRect.left) > 0.02f) || (Math.abs(faceOnView.top -
                    lastFaceRect.top) > 0.02f);

            if (changed) {
                stableFrameCount = 0;
            } else {
                // The check fires only when the count equals the threshold exactly. With the
                // default 24 it runs once, on the 24th steady frame in a row. Later steady frames
                // do not repeat it until the count resets.
                stableFrameCount++;
                // 人脸变动范围在 2%以内并且没有测光区域 并且达到稳定人脸帧数时，计算亮度
                if (!hasMeteringAreas && stableFrameCount == stableFrameThreshold) {
                    // 人脸测光
                    int brightness = calculateFaceBrightness(faceOnData);
                    // 亮度在正常范围以外时 触发人脸测光
                    boolean outOfRange = brightness < minBrightness || brightness > maxBrightness;
                    // With the default range 70–180, a brightness of 60 or 200 triggers metering
                    // and 120 does not.
                    if (outOfRange) {
                        Logger.debug("ManualFaceFocusExposure", "auto face metering " + brightness + " " + minBrightness +
                                " " + maxBrightness);
                        // 触发过人脸对焦/测光
                        faceFocusTriggered = true;
                        triggerFaceFocus(faceOnView);
                    }
                }
            }
        }
        // Stored whether or not the face moved, so each frame is compared with the one just before
        // it.
        lastFaceRect = faceOnView;
    }

    /**
     * Builds a matrix that rotates by -degree and shifts the result back into positive coordinates
     * using the raw size. It then scales to pictureRect and offsets by pictureRect's origin. With
     * raw size 1, degree 90 and pictureRect (0,0,1080,1920), the point (0.25,0.5) becomes
     * (0.5,0.75) and then (540,1440). Angles other than 0, 90, 180 and 270 are rotated without any
     * shift.
     */
    @WorkerThread
    private RectF mapFaceRect(RectF faceRect, int rawWidth, int rawHeight, int degree) {
        if (faceRect == null) {
            return null;
        }
        if (matrix == null) {
            matrix = new Matrix();
        }

        //将人脸转化成view坐标系的矩形
        CoordinateUtil.rotateRect(degree, this.faceBounds,
                this.tempRect);

        matrix.reset();
        //rotate the matrix according to the rotation
        matrix.setRotate(-degree);

        switch (degree) {
            case 0:
                break;
            case 90:
                matrix.postTranslate(0, rawWidth);
                break;
            case 180:
                matrix.postTranslate(rawHeight, rawWidth);
                break;
            case 270:
                matrix.postTranslate(rawHeight, 0);
                break;
            default:
                break;
        }

        // With raw size 1, the scale equals pictureRect's size; an empty pictureRect collapses the
        // result to zero size.
        float scaleX = (float) pictureRect.width() / rawWidth;
        float scaleY = (float) pictureRect.height() / rawHeight;

        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(pictureRect.left, pictureRect.top);

        final RectF mappedRect = new RectF();

        // The face is copied into a new rect, so the caller's rect is not changed.
        mappedRect.set(faceRect);

        matrix.mapRect(mappedRect);

        return mappedRect;
    }

    /**
     * 触发人脸对焦
     *
     * @param faceRect 人脸区域，为空时全屏测光
     */
    private void triggerFaceFocus(RectF faceRect) {
        if (camera == null) {
            return;
        }
        // A null face requests full-frame metering through the camera; onFaceDetected always
        // passes a non-null rect.
        if (faceRect == null) {
            camera.focusOnFace(0, 0, null, 0, 0, true);
        } else {
            // The degree is frameOrientation minus 90, wrapped to 0–359: 90 gives 0, 0 gives 270,
            // and 270 gives 180. Raw size 1 treats the face rect as normalized.
            RectF faceOnSurfaceViewRect = mapFaceRect(faceRect, 1, 1, (frameOrientation - 90 + 360) % 360);
            int centerX = (int) faceOnSurfaceViewRect.centerX();
            int centerY = (int) faceOnSurfaceViewRect.centerY();
            int width = (int) faceOnSurfaceViewRect.width();
            int height = (int) faceOnSurfaceViewRect.height();
            // The center and size are truncated to int pixels before they are sent.
            focusManager.triggerFocusExposure(MTCamera.FocusOptType.FACE, centerX, centerY, width, height,
                    focusFlag, true, autoFocusEnabled);
        }
    }


    private int calculateFaceBrightness(RectF rectF) {
        // Returns 0 when the frame, rect or calculator is missing; with the default minimum of 70,
        // that 0 counts as out of range. The frame width is passed twice, the second time in the
        // row-stride position.
        int bright = 0;
        if (yuvData != null && rectF != null && brightnessCalculator != null) {
            // 计算人脸亮度
            bright = brightnessCalculator.calculateBrightness(yuvData.data, yuvData.width, yuvData.height,
                    yuvData.width, rectF);
        }
        if (Logger.isEnabled()) {
            Logger.debug("ManualFaceFocusExposure", "calculate brightness " + bright);
        }
        return bright;
    }

    private void updateFaceTracking(RectF faceRect) {
        // Movement tracking runs only when a listener has been set.
        if (faceMoveListener == null) {
            // 没有设置人脸跟随对焦
            return;
        }
        // The first face becomes the reference. A move of more than 0.2 in left or top clears it,
        // so the next face becomes the new reference. The listener is told only if a face focus
        // was triggered earlier.
        if (pendingFaceRect == null) {
            pendingFaceRect = faceRect;
        } else {
            boolean changed = (Math.abs(faceRect.left - pendingFaceRect.left) > 0.2f) || (Math.abs(faceRect.top -
                    pendingFaceRect.top) > 0.2f);
            if (changed) {
                // 人脸位置已经移动了
                pendingFaceRect = null;
                if (faceFocusTriggered && faceMoveListener != null) {
                    faceMoveListener.onFaceMove();
                }
            }
        }
    }

    @Override
    public void onCapture() {

    }

    @Override
    public void onStartPreview() {

    }

    @Override
    public void onStopPreview() {

    }

    @Override
    public void onFocusInterfaceSet(FocusExposureInterface focusInterface) {

    }

    @Override
    public void focusAtPoint(int x, int y, Rect displayRect, int areaWidth, int areaHeight, boolean focusEnabled, boolean
            meteringEnabled, @MTCamera.FocusOptType int focusOptType) {

    }

    @Override
    public void onCameraSwitch(String cameraId) {
        // The camera is dropped on switch until attachCamera supplies a new one.
        camera = null;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onSurfaceChanged() {

    }

    @Override
    public void onAspectRatioChanged(@NonNull AspectRatio oldRatio, @NonNull AspectRatio newRatio) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStartCapture() {

    }

    @Override
    public void onFlashModeSet(String flashMode) {

    }

    @Override
    public void onPreviewRatioChanged(@NonNull AspectRatio ratio) {

    }

    @Override
    public void setNodesServer(NodesServer nodesServer) {

    }

    @Override
    public void onFrameData(EffectFrameData frameData) {
        // Rotation and YUV data are kept for the next face detection's brightness and mapping.
        frameOrientation = frameData.rotation;
        yuvData = frameData.yuvData;
    }

    @Override
    public void onMeteringAreasSet(List<Area> meteringAreas) {
        // Non-empty metering areas stop the brightness check. Null or empty areas clear
        // faceFocusTriggered, so later face movement is not reported.
        hasMeteringAreas = meteringAreas != null && !meteringAreas.isEmpty();
        if (!hasMeteringAreas) {
            faceFocusTriggered = false;
        }
        Logger.debug("ManualFaceFocusExposure", "onMeteringAreaSet " + hasMeteringAreas);
    }

    @Override
    public void  setBrightnessRange(int min, int max) {
        // Stored as given, with no check that min is at most max.
        minBrightness = min;
        maxBrightness = max;
    }

    @Override
    public void onFocusAreasSet(List<Area> focusAreas) {

    }

    @Override
    public void setAutoFocusEnabled(boolean flag) {
        this.autoFocusEnabled = flag;
    }

    public void setFaceMoveListener(BaseFocusExposure.FaceMoveListener listener) {
        this.faceMoveListener = listener;
    }

    @Override
    public void onFaceRectChanged(RectF previewRect, Rect pictureRect, AspectRatio
            oldRatio) {
        // Only faceBounds is updated; the picture rect and ratio arguments are ignored here.
        this.faceBounds.set(previewRect);
    }

    @Override
    public void setManualFocusing(boolean manualFocusing) {
        // Shares exposureLocked with setExposureLock, so whichever call runs last decides its
        // value.
        this.exposureLocked = manualFocusing;
    }

    @Override
    public void setExposureLock(boolean lock) {
        // Sets both exposure and focus locks; either one makes onFaceDetected reset and ignore
        // faces.
        this.exposureLocked = lock;
        this.focusLocked = lock;
    }

    @Override
    public void setMeteringLock(boolean lock) {
        this.meteringLocked = lock;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDestroy() {

    }


    @Override
    public void onRectsChanged(RectF displayRect,  boolean pictureRectChanged, Rect pictureRect, boolean previewRectChanged, Rect previewRect) {
        // Only the rects flagged as changed are copied, into the existing instances, so these
        // fields are never null.
        if (pictureRectChanged) {
            this.pictureRect.set(pictureRect);
        }

        if (previewRectChanged) {
            this.previewRect.set(previewRect);
        }
    }

    @Override
    public void attachCamera(MTCamera camera, CameraInfo cameraInfo) {
        this.camera = camera;
    }

    @Override
    public void onCameraClosed() {
        camera = null;
    }

    @Override
    public void focusOnFace(int x, int y, Rect previewAreaRect, int width, int height,
            boolean fullFrame) {

    }
}
