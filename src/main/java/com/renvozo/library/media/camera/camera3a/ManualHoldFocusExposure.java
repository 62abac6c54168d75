/*
 * Runs a touch-driven auto-focus pass, holds the resulting focus and metering areas for a while,
 * then restores the camera's earlier focus mode and clears the areas. A touch is handled on the
 * focus thread: triggerTouchFocus turns the point into areas, tryTriggerFocus checks that focus
 * can run, and startAutoFocus switches to "auto" mode and installs a result callback.
 * handleAutoFocusResult then calls scheduleFocusReset, which runs a restore task after
 * FOCUS_RESET_DELAY on success, or at once on failure. onPreviewStarted must come before any
 * touch, and resetFocusMode carries the original mode across touches that arrive while a restore
 * is still pending.
 */
package com.renvozo.library.media.camera.camera3a;

import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.CameraUtils;
import com.renvozo.library.media.camera.util.Logger;

import java.util.List;

/**
 * 摄像头自动聚焦测光节点，触摸后保持对焦测光区域，一段时间后恢复原对焦模式
 */
public class ManualHoldFocusExposure extends BaseFocusExposure {

    private static final String TAG = "ManualHoldFocusExposure";

    /**
     * Delay passed to postDelayed before a successful (or focus-less) pass is released and the
     * original focus mode comes back.
     */
    private static final int FOCUS_RESET_DELAY = 3000;
    // 预览是否开始
    private boolean previewStarted = false;
    // 是否正在自动对焦
    private boolean autoFocusing;

    // 3A节点
    private NodesServer nodesServer;

    /**
     * 聚焦重置任务
     */
    private Runnable resetRunnable;

    /**
     * 待执行的重置任务要恢复的对焦模式，没有待执行任务时为 null
     */
    private String resetFocusMode;

    /**
     * 处理自动对焦回调结果
     */
    private void handleAutoFocusResult(final CameraInfo cameraInfo,
                                       final String focusMode,
                                       boolean tookPicture, @MTCamera.FocusOptType int optType) {

        // The finally block makes sure a restore is scheduled even if cancelFocus or
        // onFocusSuccess throws, so the camera is not left in "auto" mode with stale areas.
        try {
            // A false result counts as failure only when the camera supports focus; on a
            // metering-only camera it takes the success path, because only metering was applied.
            if (!tookPicture && cameraInfo.isFocusSupported()) {
                //失败，尝试重置对焦
                cancelFocus();
            } else {
                onFocusSuccess();
            }
            autoFocusing = false;
        } catch (Exception e) {
            autoFocusing = false;
            if (Logger.isEnabled()) {
                Logger.exception(TAG, e);
            }
        } finally {
            // Worked cases: tookPicture=true gives a delayed reset; tookPicture=false with focus
            // supported resets immediately; focus unsupported always delays, whatever the result.
            scheduleFocusReset(focusMode, tookPicture || !cameraInfo.isFocusSupported());
        }
    }

    /**
     * 根据指定是否使用聚焦模式和测光模式状态触发对焦并解析对焦区域
     */
    private void tryTriggerFocus(List<Area> focusAreas, @Nullable List<Area> meteringArea, @MTCamera.FocusOptType int optType) {
        // The checks run in order and each one logs and returns, so no camera parameters change
        // unless all of them pass.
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

        // Without a current mode there would be nothing to restore once the hold ends.
        if (cameraInfo.getFocusMode() == null) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Failed to auto focus for current focus mode is null.");
            }
            return;
        }

        // A user AE/AF lock takes priority, so a touch must not override it.
        if (isAeAfLocked()) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Failed to auto focus for current ae af state has locked.");
            }
            return;
        }
        startAutoFocus(cameraInfo, focusAreas, meteringArea, optType);
    }

    /**
     * 触发自动测光
     */
    private void triggerAutoMetering(CameraInfo cameraInfo, @Nullable List<Area> meteringAreas) {
        // Nothing is applied when metering is unsupported. A null list, which is what useAuto
        // passes, resets metering to automatic.
        final List<Area> effectMeteringAreas = cameraInfo.isMeteringSupported() ? meteringAreas : null;
        if (!cameraInfo.isMeteringSupported()) {
            return;
        }
        try {
            // Only the metering flag and list are passed; focus areas and the mode switch stay
            // off, so the focus mode and any focus area are left as they are.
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
        // An unfinished earlier pass is unlocked and its state cleared before a new one starts;
        // clearFocusState also resets autoFocusing through the override below.
        if (autoFocusing) {
            unlockFocus();
            clearFocusState();
        }
    }

    private void startAutoFocus(final CameraInfo cameraInfo,
                                final List<Area> focusAreas,
                                @Nullable final List<Area> meteringArea,
                                @MTCamera.FocusOptType int optType) {

        // Each list becomes null when the camera can't use it, and metering is also dropped while
        // face mode is active, so face-driven metering is not overwritten by the tap.
        final List<Area> effectFocusAreas = cameraInfo.isFocusSupported() ? focusAreas : null;
        final List<Area> effectMeteringArea = !isFaceModeActive() && cameraInfo.isMeteringSupported() ? meteringArea : null;
        // If a restore is still pending, the camera is probably in the "auto" mode set by the
        // previous touch, so the remembered original is used instead. Example: in
        // "continuous-picture", the first touch switches to "auto"; a second touch within the
        // delay still records "continuous-picture" as the mode to restore.
        final String focusMode = resetFocusMode != null ? resetFocusMode : cameraInfo.getFocusMode();
        final List<String> supportFocusModes = cameraInfo.getSupportedFocusModes();
        // A switch is requested only when the mode isn't already "auto" and the device lists
        // "auto" as supported; otherwise the current mode is kept.
        final boolean addAutoModeSupport = !"auto".equals(focusMode) && CameraUtils.isSupported("auto", supportFocusModes);
        if (addAutoModeSupport && Logger.isEnabled()) {
            Logger.debug(TAG, "Switch to AUTO mode to trigger focus.");
        }
        try {
            resetFocusIfActive();
            // The focus and metering flags follow whether each list survived the support checks,
            // so an unsupported area type is never sent.
            final boolean success = applyFocusParams(true,
                    effectFocusAreas != null, effectFocusAreas,
                    effectMeteringArea != null, effectMeteringArea,
                    addAutoModeSupport, "auto");
            // The callback is installed only after the parameters were applied; it captures the
            // mode that the later restore will put back.
            if (success) {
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
            // On an exception the defaults are restored and, if the pass had already started, it
            // is cancelled and unlocked so autoFocusing doesn't stay true.
            e.printStackTrace();
            try {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "Failed to trigger auto focus: " + e.getMessage());
                }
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
     * 调用这个方法以重置对焦（恢复到原对焦模式并清除区域）
     *
     * @param resetDelay true 延时后重置，否则立即重置
     */
    private void scheduleFocusReset(final String focusMode, boolean resetDelay) {
        // Only the most recent restore may run, so a pending one is removed before it is replaced.
        if (resetRunnable != null) {
            removeCallbacks(resetRunnable);
        }
        // A second touch during the hold passes in the mode read from resetFocusMode, so the
        // original mode survives repeated touches.
        resetFocusMode = focusMode;
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so any touch after the restore reads the camera's own mode again.
                resetFocusMode = null;
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "resetAutoFocus");
                }
                try {
                    // A failed unlock is only logged, so the mode restore below still runs.
                    unlockFocus();
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.exception(TAG, e);
                    }
                }
                // cameraInfo is read when the task runs, not when it is scheduled. If it is null
                // by then, only unlockFocus has run.
                final CameraInfo cameraInfo = ManualHoldFocusExposure.this.cameraInfo;
                if (cameraInfo == null) {
                    return;
                }

                // If the original mode was "auto", unlockFocus alone is enough. Otherwise the
                // original mode is set back and the areas are cleared by passing null lists.
                if (!"auto".equals(focusMode)) {
                    // Null area lists with the support flags set are what clear the focus and
                    // metering areas.
                    final boolean focusSupport = cameraInfo.isFocusSupported();
                    final boolean meteringSupport = cameraInfo.isMeteringSupported();

                    final boolean success = applyFocusParams(false,
                            focusSupport, null,
                            meteringSupport, null,
                            true, focusMode);
                    if (success) {
                        if (Logger.isEnabled()) {
                            Logger.debug(TAG, "Resume to " + focusMode + " mode and clear areas, focus and metering support : " + focusSupport + " " + meteringSupport);
                        }
                    } else if (Logger.isEnabled()) {
                        Logger.error(TAG, "Failed to resume to " + focusMode + " mode, focus and metering support : " + focusSupport + " " + meteringSupport);
                    }
                }
            }
        };

        if (resetDelay) {
            postDelayed(resetRunnable, FOCUS_RESET_DELAY);
        } else {
            // The immediate case runs the restore synchronously on the calling thread, which here
            // is the thread that delivered the auto-focus result.
            resetRunnable.run();
        }

    }

    @Override
    public void onPreviewStarted() {
        super.onPreviewStarted();
        // tryTriggerFocus refuses every touch until this flag is set.
        previewStarted = true;
    }

    @Override
    public void triggerTouchFocus(final int x, final int y, final Rect touchRect,
                                  final int areaWidth, final int areaHeight,
                                  final boolean useFocus, final boolean useMetering,
                                  @MTCamera.FocusOptType final int optType) {
        // The camera and cameraInfo are checked here before queuing, but the task reads cameraInfo
        // again when it runs.
        final MTCamera camera = this.camera;

        if (this.cameraInfo != null && camera != null) {
            runOnFocusThread(new Runnable() {
                @Override
                public void run() {
                    // Converts screen coordinates into ones relative to touchRect. Example:
                    // left=100, top=200 and a touch at (400, 600) gives (300, 400).
                    final int reviseX = x - touchRect.left;
                    final int reviseY = y - touchRect.top;
                    List<Area> focusArea = null;
                    List<Area> meteringArea = null;
                    if (useFocus) {
                        //如果使用自动对焦模式
                        focusArea = calculateFocusArea(reviseX, reviseY, touchRect,
                                areaWidth / 2, areaHeight / 2, 1, cameraInfo);
                    }
                    // The metering area is 1.5 times the focus half-size, with integer division
                    // first. Example: areaWidth=201 gives 100, then (int)150.0 = 150.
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
    public void setNodesServer(NodesServer nodesServer) {
        // The nodes server is stored here when it is supplied.
        this.nodesServer = nodesServer;
    }

    @Override
    protected void clearFocusState() {
        // The flag is cleared before the base state, so a new pass is not blocked by a stale
        // value.
        autoFocusing = false;
        super.clearFocusState();
    }

    @Override
    public void release() {
        // A pending restore is cancelled so it can't touch the camera after release; the reset
        // fields are cleared only after the base release has finished.
        if (resetRunnable != null && camera != null) {
            removeCallbacks(resetRunnable);
        }
        super.release();
        resetRunnable = null;
        resetFocusMode = null;
    }

    @Override
    public void triggerTouchMetering(final int x, final int y, final Rect touchRect,
                                     final int areaWidth, final int areaHeight, final boolean useAuto) {
        // Only the camera is checked here; cameraInfo is read inside the task, which returns if it
        // has become null.
        if (camera == null) {
            return;
        }
        runOnFocusThread(new Runnable() {
            @Override
            public void run() {
                final CameraInfo cameraInfo = ManualHoldFocusExposure.this.cameraInfo;
                if (cameraInfo == null) {
                    return;
                }
                if (isAeAfLocked()) {
                    if (Logger.isEnabled()) {
                        Logger.warn(TAG, "Failed to auto metering for current ae af state has locked.");
                    }
                    return;
                }
                // With a null list, triggerAutoMetering returns metering to automatic instead of a
                // tapped region.
                if (useAuto) {
                    triggerAutoMetering(cameraInfo, null);
                } else {
                    // While face mode is active, face-driven metering takes precedence and the tap
                    // is ignored.
                    if (isFaceModeActive()) {
                        //先响应人脸的手动聚焦测光，不触发点按聚焦
                        return;
                    }
                    final int reviseX = x - touchRect.left;
                    final int reviseY = y - touchRect.top;
                    // Unlike triggerTouchFocus, the plain half-size is used here, with no 1.5×
                    // enlargement.
                    final List<Area> meteringAreas = calculateFocusArea(reviseX, reviseY, touchRect,
                            areaWidth / 2, areaHeight / 2, 1, cameraInfo);
                    triggerAutoMetering(cameraInfo, meteringAreas);
                }
            }
        });
    }

    @Override
    protected void onAutoFocusStarted(@MTCamera.FocusOptType int optType) {
        // resetFocusIfActive and the exception path in startAutoFocus check this flag.
        autoFocusing = true;
        super.onAutoFocusStarted(optType);
    }

    @Override
    public void onPreviewStopped() {
        super.onPreviewStopped();
        // Cleared so that touches after the preview stops are rejected by tryTriggerFocus.
        previewStarted = false;
    }
}
