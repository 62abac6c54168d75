/*
 * Decides, frame by frame, when to lock or unlock auto exposure and when to trigger face metering,
 * based on face and full-frame brightness. onFrameData stores the latest YUV buffer and rotation,
 * and onRectsChanged and onFaceRectChanged store the preview, focus and crop rects. onFaceDetected
 * then measures brightness, updates 150-frame sliding averages and drives the focus manager.
 * aeLocked is read back through onAeAfLockChanged or setExposureLock; the lockAutoExposure calls
 * here do not set it. Face metering needs a camera from attachCamera, and onCameraClosed and
 * onCameraSwitch drop it.
 */
package com.renvozo.library.media.camera.camera3a.strategy;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.camera3a.BaseFocusExposure;
import com.renvozo.library.media.camera.camera3a.BaseManualFaceFocusExposure;
import com.renvozo.library.media.camera.camera3a.FocusExposureInterface;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.CoordinateUtil;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;

import java.util.LinkedList;
import java.util.List;

/**
 * 自动人脸测光逻辑
 */
public class ManualFaceFocusExposureV1 extends BaseManualFaceFocusExposure {

    private static final String TAG = "ManualFaceFocusExposureV1";

    private Rect focusRect = new Rect();
    /**
     * Target area for mapFaceRect: its size is the scale and its top-left corner the offset.
     */
    private Rect previewRect = new Rect();
    /**
     * Reference rect for the 0.2 movement checks in onFaceDetected and checkFaceMoved; null means
     * the next call captures a new one.
     */
    private RectF stableFaceRect;
    /**
     * Previous frame's face rect, compared with a 0.02 tolerance to count stableFrames.
     */
    private RectF lastFaceRect;
    private RectF cropRect = new RectF();

    private int displayOrientation;
    /**
     * Consecutive frames with the face within 0.02 of the previous one; auto metering fires only
     * when this equals autoMeteringFrames.
     */
    private int stableFrames = 0;
    private boolean hasMeteringArea = false;
    /**
     * Updated only by onAeAfLockChanged and setExposureLock, so lock and unlock rules see a new
     * state only after that callback arrives.
     */
    private boolean aeLocked;
    /**
     * Exclusive bounds: a brightness of exactly 70 or 180 counts as out of range.
     */
    private int brightnessLow = 70;
    private int brightnessHigh = 180;
    /**
     * Set when face metering is triggered, and cleared when metering areas are emptied; while
     * false, checkFaceMoved never calls the listener.
     */
    private boolean autoFaceMetering = false;
    private boolean aeLockRequested;
    /**
     * From setManualFocusing; while true every frame takes the no-face branch of onFaceDetected.
     */
    private boolean exposureFixed;
    private MTCamera camera;
    private boolean meteringEnabled = true;
    private boolean ignoreFocusFlag = false;
    private Matrix matrix;
    private final RectF mappedRect = new RectF();
    private MTYuvData yuvData;
    private BaseFocusExposure.FaceMoveListener faceMoveListener;
    private MTCameraFocusManager focusManager;
    private BaseFocusExposure.FaceBrightnessCalculator brightnessCalculator;
    private int autoMeteringFrames = 24;

    private volatile long noFaceFrames = 0;
    /**
     * Counts in-range calm frames; an unstable frame does not clear it, so the 73 frames needed to
     * lock need not be consecutive.
     */
    private volatile long stableCount = 0;
    //一定M帧人脸亮度总和，用于计算平均亮度
    private volatile long faceBrightnessSum = 0;
    //一定M帧屏幕亮度总和，用于计算平均亮度
    private volatile long frameBrightnessSum = 0;
    //M帧人脸亮度计数
    private volatile long faceBrightnessCount = 0;
    //M帧屏幕亮度计数
    private volatile long frameBrightnessCount = 0;
    //人脸亮度不稳定帧数计数
    private volatile int unstableCount = 0;
    //人脸亮度稳定帧数计数
    private volatile int calmCount = 0;
    private volatile int pendingAeReset = 0;
    private volatile int pendingAfReset = 0;
    //是否需要重算测光点
    private volatile boolean needsRelock = true;
    //人脸亮度M帧滑窗
    private LinkedList<Integer> faceBrightnessHistory = new LinkedList<>();
    //屏幕亮度M帧滑窗
    private LinkedList<Integer> frameBrightnessHistory = new LinkedList<>();
    //上一次锁定时的人脸亮度
    private int lockFaceBrightness = 0;
    //上一次锁定时的屏幕亮度
    private int lockFrameBrightness = 0;
    //人脸或屏幕亮度相对锁定值连续升高的帧数计数
    private volatile int unlockStreak = 0;
    //暗脸帧数条件
    private LockCondition darkFaceCondition = new LockCondition();
    //屏幕亮帧数条件
    private LockCondition brightFrameCondition = new LockCondition();
    //亮脸帧数条件
    private LockCondition brightFaceCondition = new LockCondition();
    //无脸帧数条件
    private LockCondition noFaceCondition = new LockCondition();

    public ManualFaceFocusExposureV1(MTCameraFocusManager focusManager,
        BaseFocusExposure.FaceBrightnessCalculator brightnessCalculator) {
        // Both references are also kept locally, because the lock calls and brightness sampling
        // here go through them directly.
        super(focusManager, brightnessCalculator);
        this.focusManager = focusManager;
        this.brightnessCalculator = brightnessCalculator;

        darkFaceCondition.setThreshold(3); //检测3帧，防抖
        brightFrameCondition.setThreshold(3); //检测3帧，防抖
        brightFaceCondition.setThreshold(3); //检测3帧，防抖
        noFaceCondition.setThreshold(24); //检测24帧
    }

    /**
     * Maps a rect from image space to preview pixels. It rotates by -degrees about the origin,
     * shifts the result back into positive coordinates, scales by preview size over image size,
     * then offsets by the preview's top-left. Example: degrees 0, image 1x1, previewRect
     * (0,0,1080,1920), face (0.25,0.25,0.75,0.75) gives (270,480,810,1440).
     */
    @WorkerThread
    private RectF mapFaceRect(RectF faceRectF, int imageWidth, int imageHeight, int degrees) {
        if (faceRectF == null) {
            return null;
        }
        if (matrix == null) {
            matrix = new Matrix();
        }
        CoordinateUtil.rotateRect(degrees, cropRect, mappedRect);
        matrix.reset();
        matrix.setRotate(-degrees);
        // Rotating by -degrees moves points to negative coordinates; each translation moves them
        // back. With the 1x1 image used here, 90 maps (x,y) to (y,1-x) and 180 maps it to
        // (1-x,1-y).
        switch (degrees) {
            case 90: {
                matrix.postTranslate(0, imageWidth);
                break;
            }
            case 180: {
                matrix.postTranslate(imageHeight, imageWidth);
                break;
            }
            case 270: {
                matrix.postTranslate(imageHeight, 0);
                break;
            }
            default:
        }
        matrix.postScale((float) previewRect.width() / imageWidth, (float) previewRect.height() / imageHeight);
        matrix.postTranslate(previewRect.left, previewRect.top);
        RectF ret = new RectF();
        ret.set(faceRectF);
        matrix.mapRect(ret);
        return ret;
    }

    private void resetAeState() {
        // Clears only stableCount and the four conditions, not the windows, sums, lock baselines
        // or unlockStreak, so after an unlock a new lock again needs 73 stable frames.
        stableCount = 0;
        darkFaceCondition.reset();
        brightFrameCondition.reset();
        brightFaceCondition.reset();
        noFaceCondition.reset();
    }

    /**
     * Unlocks AE and empties both windows, their sums and the lock counters, so the averages
     * rebuild under the new exposure.
     */
    private void unlockAeAndClearWindows() {
        // The lock baselines and unlockStreak survive this reset.
        focusManager.lockAutoExposure(false);
        faceBrightnessSum = 0;
        faceBrightnessCount = 0;
        frameBrightnessCount = 0;
        frameBrightnessSum = 0;
        resetAeState();
        faceBrightnessHistory.clear();
        frameBrightnessHistory.clear();
    }

    /**
     * Does nothing until attachCamera supplies a camera. A null rect goes to camera.focusOnFace with zeros instead of
     * the focus manager.
     */
    private void triggerFaceMetering(RectF faceRect) {
        // Reads the field once, so the null check and the call use the same reference even if
        // onCameraClosed runs meanwhile.
        MTCamera camera = this.camera;
        if (camera == null) {
            return;
        }
        // Counters restart so the frames after metering are judged from fresh counts.
        unstableCount = 0;
        calmCount = 0;
        resetAeState();
        if (faceRect == null) {
            camera.focusOnFace(0, 0, null, 0, 0, true);
        } else {
            // With a 1x1 image, faceRect's coordinates are scaled as fractions of the preview. The
            // rotation is displayOrientation minus 90 wrapped into 0..359: for example 0 becomes
            // 270 and 90 becomes 0.
            final RectF rectF = mapFaceRect(faceRect, 1, 1, (displayOrientation - 90 + 360) % 360);
            // Casts truncate, so centre and size are whole preview pixels rounded toward zero.
            int x = (int) rectF.centerX();
            int y = (int) rectF.centerY();
            int width = (int) rectF.width();
            int height = (int) rectF.height();
            focusManager.triggerFocusExposure(MTCamera.FocusOptType.FACE, x, y, width, height, ignoreFocusFlag, true,
                meteringEnabled);
        }
    }

    /**
     * Returns 0 without a buffer, rect or calculator. The buffer's width is also passed as its row
     * stride.
     */
    private int calculateFaceBrightness(RectF rect) {
        if (yuvData == null || rect == null) {
            return 0;
        }
        if (brightnessCalculator == null) {
            return 0;
        }
        return brightnessCalculator
            .calculateBrightness(yuvData.data, yuvData.width, yuvData.height, yuvData.width, rect);
    }

    private void checkFaceMoved(RectF faceRectF) {
        // Without a listener stableFaceRect is never captured here, so the 0.2 relock check in
        // onFaceDetected never fires either.
        if (faceMoveListener == null) {
            return;
        }
        if (stableFaceRect == null) {
            // Keeps the caller's rect object itself, not a copy.
            stableFaceRect = faceRectF;
        } else {
            if (Math.abs(faceRectF.left - stableFaceRect.left) > 0.2f ||
                Math.abs(faceRectF.top - stableFaceRect.top) > 0.2f) {
                stableFaceRect = null;
                if (autoFaceMetering) {
                    BaseFocusExposure.FaceMoveListener listener = faceMoveListener;
                    if (listener != null) {
                        listener.onFaceMove();
                    }
                }
            }
        }
    }

    @Override
    public void onCapture() {
    }

    @Override
    public void onStartCapture() {

    }

    @Override
    public void onReset() {
        // Clears the windows, sums, counts, baselines and streak, but not the four conditions,
        // needsRelock or the lock state.
        stableCount = 0;
        noFaceFrames = 0;
        faceBrightnessCount = 0;
        frameBrightnessSum = 0;
        frameBrightnessCount = 0;
        faceBrightnessSum = 0;
        lockFaceBrightness = 0;
        lockFrameBrightness = 0;
        unlockStreak = 0;
        faceBrightnessHistory.clear();
        frameBrightnessHistory.clear();
    }

    @Override
    public void onSurfaceChanged() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFlashModeSet(String focusMode) {

    }

    @Override
    public void setExposureLock(boolean autoExposureLock) {
        // Only records the state; no request goes to the focus manager.
        aeLocked = autoExposureLock;
        aeLockRequested = autoExposureLock;

    }

    /**
     * A touch stops face relock checks until the face moves more than 0.2 or disappears.
     */
    @Override
    public void focusAtPoint(int x, int y, Rect displayRect, int areaWidth, int areaHeight, boolean focusEnabled,
        boolean meteringEnabled, @MTCamera.FocusOptType int focusOptType) {
        // Other focus types leave needsRelock as it is.
        if (focusOptType == MTCamera.FocusOptType.TOUCH) {
            needsRelock = false;
        }
    }

    @Override
    public void onAspectRatioChanged(@NonNull AspectRatio currentRatio, @NonNull AspectRatio newRatio) {

    }

    /**
     * Runs once per frame and uses the orientation and buffer last stored by c. The face rect is
     * remapped per orientation, and 90 passes through unchanged. For 180 with yuvData.height = 720,
     * (100, 50, 200, 150) becomes (50, 520, 150, 620).
     */
    @Override
    public void onFaceDetected(int N, RectF rectF, RectF mappedFaceRect) {
        // desRect stays the incoming rect for orientation 90 or any unlisted value, or when no
        // buffer has arrived.
        RectF desRect = mappedFaceRect;
        if (mappedFaceRect != null && yuvData != null) {
            new RectF(mappedFaceRect);
            switch (displayOrientation) {
                case 180: {
                    desRect = new RectF(mappedFaceRect.top, yuvData.height - mappedFaceRect.right, mappedFaceRect.bottom,
                        yuvData.height - mappedFaceRect.left);
                    break;
                }
                case 270: {
                    desRect = new RectF(yuvData.width - mappedFaceRect.right, yuvData.height - mappedFaceRect.bottom,
                        yuvData.width - mappedFaceRect.left, yuvData.height - mappedFaceRect.top);
                    break;
                }
                case 0: {
                    // With yuvData.width = 1280, (100, 50, 200, 150) becomes (1130, 100, 1230,
                    // 200).
                    desRect = new RectF(yuvData.width - mappedFaceRect.bottom, mappedFaceRect.left,
                        yuvData.width - mappedFaceRect.top, mappedFaceRect.right);
                    break;
                }
            }
        }
        final int curFaceBrightness = calculateFaceBrightness(desRect);
        // Full-frame brightness uses the same calculator over the whole buffer; without a buffer
        // both values are 0.
        int curFrameBrightness = yuvData != null ?
            calculateFaceBrightness(new RectF(0, 0, yuvData.width, yuvData.height)) : 0;

        // Runs on every frame, before the face/no-face split. The first 150 frames only add. After
        // that, the oldest value (addFirst puts new values at the head, so it is at the tail) is
        // subtracted and the count is pinned at 150. At frame 151 the sum covers frames 2 to 151.
        frameBrightnessCount++;
        frameBrightnessHistory.addFirst(curFrameBrightness);
        if (frameBrightnessCount <= 150) {
            frameBrightnessSum = frameBrightnessSum + curFrameBrightness;
        } else {
            frameBrightnessSum =
                frameBrightnessSum + (curFrameBrightness - frameBrightnessHistory.removeLast());
            frameBrightnessCount = 150;
        }

        // The average includes the current frame, so on the first frame the deviation is 0.
        float averageFrameBrightness = (float) frameBrightnessSum / frameBrightnessCount;
        if (rectF == null || N == 0 || exposureFixed) {
            // A jump of more than 40 from the average is a hit, and the 24th hit, with no two calm
            // frames in a row between, unlocks AE. This rule still applies while exposureFixed is
            // set.
            if (aeLocked && Math.abs(averageFrameBrightness - curFrameBrightness) > 40) {
                if (noFaceCondition.onHit()) {
                    unlockAeAndClearWindows();
                    return;
                }
            } else {
                noFaceCondition.onMiss();
            }
            //无人脸超过150帧，或屏幕亮度持续剧烈变化时，若处于亮度锁定状态则需要解锁
            stableCount = 0;
            // noFaceFrames is cleared only when a face frame reaches the face window, or by
            // onReset.
            noFaceFrames++;
            if (!exposureFixed && aeLocked && (noFaceFrames > 150 || noFaceCondition.isReached())) {
                Logger.debug(TAG, "unlock ae dector not face 5s, or frame brightness is not suitable");
                unlockAeAndClearWindows();
            }
            // A frame brighter than 220 for 3 hits unlocks AE.
            if (!exposureFixed && aeLocked && curFrameBrightness > 220) {
                if (brightFrameCondition.onHit()) {
                    unlockAeAndClearWindows();
                    return;
                }
            } else {
                brightFrameCondition.onMiss();
            }
            // Prepares for the face's return: the face window resumes and stability counting
            // restarts from the next face frame.
            needsRelock = true;
            stableFrames = 0;
            lastFaceRect = null;
            stableFaceRect = null;
            return;
        }
        // Face logic is skipped until onRectsChanged supplies a non-empty focus rect, but the frame window
        // above was already updated.
        if (focusRect == null || focusRect.isEmpty()) {
            return;
        }

        // A move of more than 0.2 on left or top re-enables the checks stopped by a touch.
        if (stableFaceRect != null) {
            if ((Math.abs(rectF.left - stableFaceRect.left) > 0.2f ||
                Math.abs(rectF.top - stableFaceRect.top) > 0.2f)) {
                needsRelock = true;
            }
        }
        // While a touch holds needsRelock false, the face window and all lock, unlock and metering
        // rules pause.
        if (!needsRelock) {
            return;
        }
        noFaceFrames = 0;
        // The same 150-frame sliding window, applied to face brightness.
        faceBrightnessCount++;
        faceBrightnessHistory.addFirst(curFaceBrightness);
        if (faceBrightnessCount <= 150) {
            faceBrightnessSum = faceBrightnessSum + curFaceBrightness;
        } else {
            faceBrightnessSum =
                faceBrightnessSum + (curFaceBrightness - faceBrightnessHistory.removeLast());
            faceBrightnessCount = 150;
        }
        // Positive when the current face is darker than its average.
        float brightnessDiff = (float) faceBrightnessSum / faceBrightnessCount - curFaceBrightness;
        //稳定性计算，最近M 帧人脸亮度波动 小于 阈值，认为稳定
        if (Math.abs(brightnessDiff) < 15 && Math.abs(averageFrameBrightness - curFrameBrightness) < 15) {
            if (curFaceBrightness > brightnessLow && curFaceBrightness < brightnessHigh &&
                curFrameBrightness > brightnessLow && curFrameBrightness < brightnessHigh) {
                stableCount++;
            }
        }
        // The current face and frame must also be in range. Returning here skips the unlock checks
        // and leaves lastFaceRect unchanged for this frame.
        if (!aeLocked && stableCount > 72) { //人脸亮度稳定超过72帧，锁定AE
            if (curFaceBrightness > brightnessLow && curFaceBrightness < brightnessHigh &&
                curFrameBrightness > brightnessLow && curFrameBrightness < brightnessHigh) {
                Logger.debug(TAG, "lock ae , brightness = " + curFaceBrightness);
                focusManager.lockAutoExposure(true);
                //用于后面ae 锁定后，人脸or屏幕亮度剧烈变化时解锁
                lockFaceBrightness = curFaceBrightness;
                lockFrameBrightness = curFrameBrightness;
                return;
            }
        }
        //下面逻辑只有在ae锁定时，才需要执行
        //锁定后人脸或屏幕亮度相对锁定值持续升高时累计计数，超过11帧解锁
        if (aeLocked &&
            ((curFaceBrightness - lockFaceBrightness > 30) || (curFrameBrightness - lockFrameBrightness > 40))) {
            unlockStreak++;
        } else {
            unlockStreak = 0;
        }

        if (aeLocked && unlockStreak > 11) {
            focusManager.lockAutoExposure(false);
            //如果达到了解锁条件由于会重新进入锁定判断，因此需要清除内部采样值，帮助判断
            resetAeState();
            return;
        }
        // Since calculateFaceBrightness returns 0 without a buffer, such frames also count as
        // dark.
        if (aeLocked && curFaceBrightness < 55) {
            if (darkFaceCondition.onHit()) {
                focusManager.lockAutoExposure(false);
                resetAeState();
                return;
            }
        } else {
            darkFaceCondition.onMiss();
        }
        //亮脸需要快速解锁
        if (aeLocked && curFaceBrightness > 200) {
            if (brightFaceCondition.onHit()) {
                focusManager.lockAutoExposure(false);
                resetAeState();
                return;
            }
        } else {
            brightFaceCondition.onMiss();
        }

        //判断人脸是否移动
        checkFaceMoved(rectF);
        if (lastFaceRect != null) {
            // The first face frame after a no-face frame has no lastFaceRect, so counting starts
            // on the second.
            if (Math.abs(rectF.left - lastFaceRect.left) > 0.02f
                || Math.abs(rectF.top - lastFaceRect.top) > 0.02f) {
                stableFrames = 0;
            } else {
                stableFrames++;
                //如果用户没有手动添加测光点
                //如果人脸稳定M帧后，对应的亮度 小于 brightnessLow 或者 大于 brightnessHigh
                //满足条件进入自动人脸测光模式，触发一次对焦测光
                boolean autoMeteringTriggered = false;
                // The equality means it fires once per still period. It fires again only after a
                // move larger than 0.02 or a no-face frame resets stableFrames.
                if (!hasMeteringArea
                    && stableFrames == autoMeteringFrames
                    && (curFaceBrightness < brightnessLow || curFaceBrightness > brightnessHigh)) {
                    Logger.debug(TAG,
                        "auto face metering " + curFaceBrightness + " " + brightnessLow + " " + brightnessHigh);
                    //检测到需要进行自动人脸测光的时候，需要主动将现有状态进行重置
                    focusManager.lockAutoExposure(false);
                    resetAeState();
                    autoFaceMetering = true;
                    triggerFaceMetering(rectF);
                    autoMeteringTriggered = true;
                }
                // A frame is unstable only when both face and frame deviate by more than 15. Any
                // other frame is calm, and three calm frames in a row clear unstableCount.
                if (Math.abs(brightnessDiff) > 15 && Math.abs(averageFrameBrightness - curFrameBrightness) > 15) {
                    unstableCount++;
                    calmCount = 0;
                } else {
                    calmCount++;
                }
                if (calmCount > 2) {
                    unstableCount = 0;
                }
                //人脸亮度持续不稳定时，重新触发自动人脸测光
                if (!autoMeteringTriggered
                    && (unstableCount > 24 || curFaceBrightness > 200 && unstableCount > 6)) {
                    unstableCount = 0;
                    calmCount = 0;
                    stableCount = 0;
                    resetAeState();
                    focusManager.lockAutoExposure(false);
                    autoFaceMetering = true;
                    triggerFaceMetering(rectF);
                }
            }
        }
        // Stored by reference. The early returns above leave the previous rect in place.
        lastFaceRect = rectF;
    }

    @Override
    public void onFrameData(EffectFrameData data) {
        // Supplies the buffer for brightness and the orientation used to remap the face rect in
        // onFaceDetected and triggerFaceMetering.
        this.displayOrientation = data.rotation;
        this.yuvData = data.yuvData;
    }

    @Override
    public void setBrightnessRange(int minBrightness, int maxBrightness) {
        // No ordering check; both bounds are exclusive in every comparison.
        brightnessLow = minBrightness;
        brightnessHigh = maxBrightness;
    }

    @Override
    public void onPreviewRatioChanged(@NonNull AspectRatio ratio) {

    }

    @Override
    public void setNodesServer(NodesServer server) {

    }

    @Override
    public void onMeteringAreasSet(List<Area> areaList) {
        // A non-empty list blocks the 24-frame auto metering. An empty or null list also silences
        // the face-move listener.
        hasMeteringArea = areaList != null && !areaList.isEmpty();
        if (!hasMeteringArea) {
            autoFaceMetering = false;
        }
        Logger.debug(TAG, "onMeteringAreaSet " + hasMeteringArea);
    }

    @Override
    public void onFocusAreasSet(List<Area> areaList) {

    }

    @Override
    public void setAutoFocusEnabled(boolean enabled) {
        // Passed as the last argument of triggerFocusExposure.
        meteringEnabled = enabled;
    }

    public void setFaceMoveListener(BaseFocusExposure.FaceMoveListener listener) {
        this.faceMoveListener = listener;
    }

    @Override
    public void onFaceRectChanged(RectF srcRect, Rect dstRect, AspectRatio outputRatio) {
        // Copied into cropRect, which mapFaceRect rotates into mappedRect.
        cropRect.set(srcRect);
    }

    /**
     * Without a camera, triggerFaceMetering does nothing until attachCamera runs again.
     */
    @Override
    public void onCameraClosed() {
        this.camera = null;
    }

    @Override
    public void focusOnFace(int x, int y, Rect previewAreaRect, int width, int height,
        boolean fullFrame) {

    }

    @Override
    public void onCameraSwitch(String cameraId) {
        // Clears the camera like onCameraClosed; face metering waits for the next attachCamera.
        this.camera = null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStartPreview() {

    }

    @Override
    public void onRectsChanged(RectF previewRectF, boolean isPreviewChanged, Rect previewRect, boolean isFocusChanged,
        Rect focusRect) {
        // Each rect is copied only when its flag is set; otherwise the stored one stays.
        if (isPreviewChanged) {
            this.previewRect.set(previewRect);
        }
        if (isFocusChanged) {
            this.focusRect.set(focusRect);
        }
    }

    @Override
    public void onStopPreview() {

    }

    @Override
    public void onAeAfLockChanged(boolean autoExposureLock) {
        aeLocked = autoExposureLock;
    }

    @Override
    public void onFocusInterfaceSet(FocusExposureInterface requester) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void attachCamera(MTCamera camera, CameraInfo info) {
        // Enables triggerFaceMetering; the info argument is not stored.
        this.camera = camera;
    }

    @Override
    public void setManualFocusing(boolean fixed) {
        // While true, onFaceDetected skips all face rules and applies only the no-face unlock
        // checks.
        exposureFixed = fixed;
    }

    @Override
    public void onRelease() {

    }
}
