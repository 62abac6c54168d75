/*
 * Runs touch-driven auto-focus and holds the result until the phone shakes or a tracked face
 * moves, then restores the camera's earlier focus mode and clears the areas. Touches follow the
 * same path as the hold variant: triggerTouchFocus, then tryTriggerFocus, then startAutoFocus,
 * which records focusMode and hasFocusArea for the later restore in resumeFocusMode. A failed pass
 * restores the mode at once. After a successful pass, focusDone lets onPhoneShake (fed by
 * MovementDetector) and onFaceMove queue a single restore on the focus thread, with resetScheduled
 * preventing duplicates. Movement detection runs from onPreviewStarted until onPreviewStopped or
 * release.
 */
package com.renvozo.library.media.camera.camera3a;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.component.focusmanager.detector.MovementDetector;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.CameraUtils;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.annotation.CameraThread;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 摄像头自动聚焦测光节点，触摸后保持对焦，手机晃动或人脸移动时恢复原对焦模式
 */
public class ManualShakenClearFocusExposure extends BaseFocusExposure implements BaseFocusExposure.FaceMoveListener {

    private static final String TAG = "ShakenClearFocusExposureOne";
    // 预览是否开始
    private boolean previewStarted = false;
    // 是否正在自动对焦
    private boolean autoFocusing;
    /**
     * The camera mode recorded at the last touch, which resumeFocusMode puts back.
     */
    private String focusMode;
    /**
     * Whether the last pass actually sent focus areas; this decides whether a restore touches the
     * focus mode and focus areas at all.
     */
    private boolean hasFocusArea = true;
    /**
     * Time of the last successful pass, used for the 2000 ms grace period in onPhoneShake. At -1
     * the elapsed time is very large, so the grace period never applies.
     */
    private long lastFocusTimeMs = -1;

    // 3A节点
    private NodesServer nodesServer;
    private MovementDetector movementDetector;
    /**
     * Wrapping this instance in a weak reference keeps the detector's listener from keeping the
     * exposure reachable.
     */
    private MovementDetector.MovementDetectorListener movementListener = new WeakMovementDetectorListener(this);

    //重置中
    private volatile boolean resetScheduled;
    //对焦完成
    private volatile boolean focusDone;

    public ManualShakenClearFocusExposure(Context context) {
        // The application context is used so that the detector does not hold the caller's context.
        movementDetector = new MovementDetector(context.getApplicationContext(), movementListener);
        movementDetector.setThreshold(0.299f);
    }

    /**
     * 处理自动对焦回调结果
     */
    private void handleAutoFocusResult(final CameraInfo cameraInfo,
                                       final String focusMode,
                                       boolean tookPicture, @MTCamera.FocusOptType int optType) {
        Logger.debug(TAG, "onAutoFocus callback " + tookPicture);
        try {
            if (!tookPicture && cameraInfo.isFocusSupported()) {
                //失败，尝试重置对焦
                cancelFocus();
            } else {
                // Starts the grace window in which small movements don't clear the new focus.
                lastFocusTimeMs = System.currentTimeMillis();
                onFocusSuccess();
            }
            autoFocusing = false;
        } catch (Exception e) {
            autoFocusing = false;
            if (Logger.isEnabled()) {
                Logger.exception(TAG, e);
            }
        } finally {
            // Only failure restores immediately; success keeps the areas until movement is
            // detected.
            if (tookPicture || !cameraInfo.isFocusSupported()) {
                //成功
            } else {
                //失败
                resumeFocusMode(focusMode, hasFocusArea);
            }
        }
    }

    /**
     * 触发自动测光
     */
    private void triggerAutoMetering(CameraInfo cameraInfo, @Nullable List<Area> meteringAreas) {
        final List<Area> effectMeteringAreas = cameraInfo.isMeteringSupported() ? meteringAreas : null;
        if (!cameraInfo.isMeteringSupported()) {
            return;
        }
        try {
            // Only the metering slot is enabled, so the focus mode and focus areas are left
            // unchanged.
            boolean success = applyFocusParams(false, false, null, true, effectMeteringAreas, false, null);
            if (Logger.isEnabled()) {
                Logger.error(TAG, "trigger auto metering is " + success);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果当前正在自动聚焦，则重置聚焦状态
     */
    private void resetFocusIfActive() {
        // An unfinished earlier pass is unlocked and cleared; the clearFocusState override also
        // drops autoFocusing.
        if (autoFocusing) {
            unlockFocus();
            clearFocusState();
        }
    }

    private void startAutoFocus(final CameraInfo cameraInfo,
                                final List<Area> focusAreas,
                                @Nullable final List<Area> meteringArea,
                                @MTCamera.FocusOptType int optType) {

        final List<Area> effectFocusAreas = cameraInfo.isFocusSupported() ? focusAreas : null;
        final List<Area> effectMeteringArea = !isFaceModeActive() && cameraInfo.isMeteringSupported() ? meteringArea : null;
        // Records the mode the camera reports at touch time, so a later restore goes back to
        // whatever was active when this touch began.
        final String focusMode = this.focusMode = cameraInfo.getFocusMode();
        final List<String> supportFocusModes = cameraInfo.getSupportedFocusModes();
        final boolean addAutoModeSupport = !"auto".equals(focusMode) && CameraUtils.isSupported("auto", supportFocusModes);
        if (addAutoModeSupport && Logger.isEnabled()) {
            Logger.debug(TAG, "Switch to AUTO mode to trigger focus.");
        }
        // The mode is switched to "auto" only when focus areas are actually sent; a metering-only
        // touch keeps the current mode.
        final boolean effectFocusSupport = effectFocusAreas != null && addAutoModeSupport;
        // Saved so that resumeFocusMode undoes only what this pass changed.
        hasFocusArea = effectFocusAreas != null;

        try {
            resetFocusIfActive();
            final boolean success = applyFocusParams(true,
                    effectFocusAreas != null, effectFocusAreas,
                    effectMeteringArea != null, effectMeteringArea,
                    effectFocusSupport, "auto");
            if (success) {
                // autoFocusing now blocks movement-driven resets until the result arrives.
                onAutoFocusStarted(optType);
                setAutoFocusCallback(new FocusExposureInterface.AutoFocusCallback() {
                    @Override
                    public void onAutoFocusResult(boolean tookPicture) {
                        handleAutoFocusResult(cameraInfo, focusMode, tookPicture, optType);
                    }
                });
            } else if (Logger.isEnabled()) {
                Logger.error(TAG, "Failed to trigger auto focus for unable to apply camera parameters.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "Failed to trigger auto focus: " + e.getMessage());
                }
                // On an exception the defaults are restored and a started pass is cancelled, so
                // the shake and face handlers aren't blocked forever by autoFocusing.
                restoreFocusDefaults();
                if (autoFocusing) {
                    //中断自动对焦状态
                    cancelFocus();
                    autoFocusing = false;
                    unlockFocus();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 恢复到焦点模式
     */
    @CameraThread
    private void resumeFocusMode(String focusMode, boolean hasFocusArea) {
        try {
            // A failed unlock is only logged, so the restore below still runs.
            unlockFocus();
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.exception(TAG, e);
            }
        }

        final CameraInfo cameraInfo = this.cameraInfo;
        if (cameraInfo == null) {
            return;
        }

        final boolean isAutoFocus = "auto".equals(focusMode);
        // The mode is switched back only when this pass changed it. Example: original "auto" gives
        // false; original "continuous-picture" with focus areas gives true; a metering-only pass
        // gives false.
        final boolean shouldUseAuto = isAutoFocus ? false : hasFocusArea;
        // Focus areas are cleared only if they were set; metering areas are cleared whenever
        // metering is supported.
        final boolean focusSupport = cameraInfo.isFocusSupported() && hasFocusArea;
        final boolean meteringSupport = cameraInfo.isMeteringSupported();

        final boolean success = applyFocusParams(false,
                focusSupport, null,
                meteringSupport, null,
                shouldUseAuto, focusMode);
        if (success) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Resume to " + focusMode + " mode and clear areas, focus and metering support : " + focusSupport + " " + meteringSupport + " " + hasFocusArea);
            }
        } else if (Logger.isEnabled()) {
            Logger.error(TAG, "Failed to resume to " + focusMode + " mode, focus and metering support : " + focusSupport + " " + meteringSupport + " " + hasFocusArea);
        }
        // Cleared even when the apply fails, so further movement is ignored until another pass
        // succeeds.
        focusDone = false;
    }

    /**
     * 根据指定是否使用聚焦模式和测光模式状态触发对焦并解析对焦区域
     */
    private void tryTriggerFocus(List<Area> focusAreas, @Nullable List<Area> meteringArea, @MTCamera.FocusOptType int optType) {
        if (!previewStarted) {
            //没有先启动相机预览
            if (Logger.isEnabled()) {
                Logger.error(TAG, "You must start preview before trigger focus.");
            }
            return;
        }

        CameraInfo cameraInfo = this.cameraInfo;
        if (cameraInfo == null) {
            //对焦数据不能为空
            if (Logger.isEnabled()) {
                Logger.error(TAG, "Opened camera info must not be null on auto focus.");
            }
            return;
        }

        if (cameraInfo.isFocusSupported() || cameraInfo.isMeteringSupported()) {
            //支持聚焦或测光
        } else {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Camera device don't support focus or metering.");
            }
            return;
        }

        if (cameraInfo.getFocusMode() == null) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Failed to auto focus for current focus mode is null.");
            }
            return;
        }

        if (isAeAfLocked()) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Failed to auto focus for current ae af state has locked.");
            }
            return;
        }
        startAutoFocus(cameraInfo, focusAreas, meteringArea, optType);
    }

    /**
     * 启动抖动检测
     */
    private void startMovementDetection() {
        movementDetector.start();
    }

    /**
     * Reached from the detector through the weak listener. The checks return early while a pass is
     * running, before any success, while a restore is already queued, under an AE/AF lock or while
     * a face is moving.
     */
    private void onPhoneShake(float level) {
        if (autoFocusing) {
            //不影响当前正在进行的自动聚焦流程
            return;
        }

        if (!focusDone) {
            //当前没有执行聚焦流程
            return;
        }

        if (resetScheduled) {
            //当前已经在等待重置
            return;
        }

        if (isAeAfLocked() || isFaceMoving()) {
            //auto-lock 锁定状态 或 正在响应人脸移动时 不重置对焦
            return;
        }

        // Example: level 0.5 at 1500 ms after success is ignored; level 0.5 at 2500 ms, or level
        // 0.9 at any time, goes on to reset.
        if (level < 0.799F && System.currentTimeMillis() - lastFocusTimeMs < 2000) {
            //距离上次聚焦成功不足2000ms, 并且移动幅度没有达到阈值时不重置
            return;
        }

        if (level > 0.799F) {
            Logger.debug(TAG, "onPhoneShakeCheckFocusState move threshold hard");
        }

        Logger.debug(TAG, "onPhoneShakeCheckFocusState reset " + level);
        // Set before posting and cleared in the task's finally block, so a burst of movement
        // events queues only one restore.
        resetScheduled = true;

        runOnFocusThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again on the focus thread because a new touch pass may have started
                    // after the event was accepted.
                    if (!autoFocusing) {
                        resumeFocusMode(ManualShakenClearFocusExposure.this.focusMode, ManualShakenClearFocusExposure.this.hasFocusArea);
                    }
                } finally {
                    resetScheduled = false;
                }
            }
        });
    }

    /**
     * 停止抖动检测
     */
    private void stopMovementDetection() {
        movementDetector.stop();
    }

    @Override
    public void onPreviewStarted() {
        super.onPreviewStarted();
        previewStarted = true;
        // Detection runs only while the preview is running, so shakes while stopped have no
        // effect.
        startMovementDetection();
    }

    @Override
    public void triggerTouchFocus(final int x, final int y, final Rect touchRect,
                                  final int areaWidth, final int areaHeight,
                                  final boolean useFocus, final boolean useMetering,
                                  @MTCamera.FocusOptType final int optType) {
        final MTCamera camera = this.camera;
        // Unlike the hold variant, the cameraInfo captured at touch time is the one used inside
        // the task.
        final CameraInfo cameraInfo = this.cameraInfo;

        if (cameraInfo != null && camera != null) {
            runOnFocusThread(new Runnable() {
                @Override
                public void run() {
                    final int reviseX = x - touchRect.left;
                    final int reviseY = y - touchRect.top;
                    List<Area> focusArea = null;
                    List<Area> meteringArea = null;
                    if (useFocus) {
                        //如果使用自动对焦模式
                        focusArea = calculateFocusArea(reviseX, reviseY, touchRect,
                                areaWidth / 2, areaHeight / 2, 1, cameraInfo);
                    }
                    if (useMetering) {
                        //如果使用测光模式
                        meteringArea = calculateFocusArea(reviseX, reviseY, touchRect,
                                (int) (areaWidth / 2 * 1.5F), (int) (areaHeight / 2 * 1.5F), 1, cameraInfo);
                    }
                    tryTriggerFocus(focusArea, meteringArea, optType);
                }
            });
        }

    }

    /**
     * 返回日志TAG
     *
     * @return 日志TAG
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onFaceMove() {
        // Same early-return checks as onPhoneShake, but without the time-based grace period.
        if (autoFocusing) {
            //不影响当前正在进行的自动聚焦流程
            return;
        }

        if (!focusDone) {
            //当前没有执行完聚焦流程
            return;
        }

        if (resetScheduled) {
            //当前已经在等待重置
            return;
        }

        if (isAeAfLocked() || isFaceMoving()) {
            return;
        }

        Logger.debug(TAG, "reset auto focus on face move");
        resetScheduled = true;
        runOnFocusThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lock, face-moving and auto-focus states are checked again when the task
                    // runs, since they may have changed after the event was accepted.
                    if (!isAeAfLocked() && !isFaceMoving() && !autoFocusing) {
                        resumeFocusMode(ManualShakenClearFocusExposure.this.focusMode, ManualShakenClearFocusExposure.this.hasFocusArea);
                    }
                } finally {
                    resetScheduled = false;
                }
            }
        });
    }

    @Override
    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    @Override
    protected void clearFocusState() {
        autoFocusing = false;
        super.clearFocusState();
    }

    @Override
    public void release() {
        // Fields go back to their initial values so that a later session can't act on a stale
        // mode, area flag or focus time.
        super.release();
        stopMovementDetection();
        focusMode = null;
        hasFocusArea = true;
        focusDone = false;
        lastFocusTimeMs = -1;
    }

    @Override
    public void triggerTouchMetering(final int x, final int y, final Rect touchRect,
                                     final int areaWidth, final int areaHeight, final boolean useAuto) {
        final MTCamera camera = this.camera;
        final CameraInfo cameraInfo = this.cameraInfo;
        // Both checks happen before posting, and the captured cameraInfo is used inside the task.
        if (camera == null) {
            return;
        }
        if (cameraInfo == null) {
            return;
        }
        runOnFocusThread(new Runnable() {
            @Override
            public void run() {

                if (isAeAfLocked()) {
                    return;
                }
                if (useAuto) {
                    // A null list returns metering to automatic.
                    triggerAutoMetering(cameraInfo, null);
                } else {
                    // Face-driven metering takes precedence, so the tap is ignored.
                    if (isFaceModeActive()) {
                        //先响应人脸的手动聚焦测光，不触发点按聚焦
                        return;
                    }
                    final int reviseX = x - touchRect.left;
                    final int reviseY = y - touchRect.top;
                    final List<Area> meteringAreas = calculateFocusArea(reviseX, reviseY, touchRect,
                            areaWidth / 2, areaHeight / 2, 1, cameraInfo);
                    triggerAutoMetering(cameraInfo, meteringAreas);
                }
            }
        });
    }

    @Override
    protected void onAutoFocusStarted(@MTCamera.FocusOptType int optType) {
        autoFocusing = true;
        super.onAutoFocusStarted(optType);
    }

    @Override
    public void onPreviewStopped() {
        super.onPreviewStopped();
        previewStarted = false;
        stopMovementDetection();
    }

    @Override
    protected void onFocusSuccess() {
        super.onFocusSuccess();
        // Set only after the base success handling; this enables the shake and face-move resets.
        focusDone = true;
    }

    /**
     * Forwards movement levels to the exposure through a weak reference and drops them once the
     * exposure has been collected.
     */
    private static class WeakMovementDetectorListener implements MovementDetector.MovementDetectorListener {

        private WeakReference<ManualShakenClearFocusExposure> exposureRef;

        public WeakMovementDetectorListener(ManualShakenClearFocusExposure exposure) {
            this.exposureRef = new WeakReference<>(exposure);
        }

        @Override
        public void onMovementStopped() {
        }

        @Override
        public void onMovement(float level) {
            ManualShakenClearFocusExposure exposure = exposureRef.get();
            if (exposure != null) {
                exposure.onPhoneShake(level);
            }
        }
    }
}
