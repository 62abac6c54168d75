/*
 * Handles tap-to-focus and face metering requests. focusAtPoint moves a screen point into
 * display-relative coordinates and builds a focus area plus a metering area 1.5 times larger. On
 * the focus thread, requestAutoFocus checks preview, camera info, area support, focus mode and
 * lock state, then hands off to triggerAutoFocus. triggerAutoFocus switches to "auto" when it can,
 * applies the parameters and registers a callback that locks or unlocks focus and restores the
 * earlier mode. focusOnFace only meters. previewStarted and autoFocusTriggered carry state between
 * these calls, and onStartPreview must run before any focus request proceeds.
 */
package com.renvozo.library.media.camera.camera3a;

import android.graphics.Rect;
import android.hardware.Camera;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.CameraUtils;
import com.renvozo.library.media.camera.util.Logger;

import java.util.List;

/**
 * 默认手动测光对焦
 */
public class DefaultManualFocusExposure extends BaseFocusExposure {

    /**
     * Set by onStartPreview and cleared by onStopPreview; requestAutoFocus drops every request
     * while it is false.
     */
    private boolean previewStarted = false;
    private NodesServer nodesServer;

    @Override
    protected String getTag() {
        return "DefaultManualFocusExposure";
    }

    @Override
    public void onStartPreview() {
        super.onStartPreview();
        previewStarted = true;
    }

    @Override
    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    @Override
    public void onStopPreview() {
        super.onStopPreview();
        previewStarted = false;
    }

    /**
     * 是否已经触发自动对焦
     */
    private boolean autoFocusTriggered;

    /**
     * 默认在屏幕上的点对点测光对焦
     */
    @Override
    public void focusAtPoint(final int x, final int y, final Rect displayRect,
            final int areaWidth, final int areaHeight, final boolean focusEnabled,
            final boolean meteringEnabled, @MTCamera.FocusOptType final int focusOptType) {
        MTCamera camera = this.camera;

        // Returns before queuing any work when no camera or camera info is attached.
        if (this.cameraInfo == null || camera == null) {
            return;
        }

        // Area calculation and the focus request run on the focus thread, not on the caller's
        // thread.
        runOnFocusThread(new Runnable() {
            @Override
            public void run() {

                int relativeX = x - displayRect.left;  //相对最大预览裁剪区坐标x
                int relativeY = y - displayRect.top;   //相对最大预览裁剪区坐标y
                // areaWidth and areaHeight are halved and used as the area's two lengths. For
                // example, 200 and 120 give 100 and 60.
                int focusLength = areaWidth / 2;
                int focusHeight = areaHeight / 2;
                List<Area> focusAreaList = null;
                // When focus is disabled the list stays null, so triggerAutoFocus passes false for
                // hasFocusArea.
                if (focusEnabled) {
                    focusAreaList = calculateFocusArea(relativeX, relativeY, displayRect,
                            focusLength, focusHeight, 1, cameraInfo);
                }

                List<Area> meteringAreaList = null;
                if (meteringEnabled) {
                    // The metering half-lengths are 1.5 times the focus half-lengths, truncated to
                    // int: 100 and 60 give 150 and 90.
                    meteringAreaList = calculateFocusArea(relativeX, relativeY, displayRect,
                            (int) (focusLength * 1.5f), (int) (focusHeight * 1.5f), 1, cameraInfo);
                }
                // requestAutoFocus may still drop this request if one of its checks fails.
                requestAutoFocus(focusAreaList, meteringAreaList, focusOptType);
            }
        });
    }

    @Override
    public void focusOnFace(final int x, final int y, final Rect previewAreaRect, final int width, final int height, final boolean fullFrame) {
        if (camera == null) {
            return;
        }
        runOnFocusThread(new Runnable() {
            @Override
            public void run() {
                // While AE/AF is locked, face requests are ignored entirely.
                if (isAeAfLocked()) {
                    return;
                }
                // Full-frame metering sets the metering flag but passes a null area list.
                if (fullFrame) {
                    triggerAutoMetering(cameraInfo, null);
                } else {
                    // Face metering is skipped while isFocusBusy() reports a focus run in
                    // progress.
                    if (!isFocusBusy()) {
                        int centreX = x - previewAreaRect.left;
                        int centreY = y - previewAreaRect.top;
                        // Width and height are halved into half-lengths, so a 240x160 face gives
                        // 120 and 80.
                        int focusLength = width / 2;
                        int meteringLength = height / 2;
                        List<Area> focusAreaList =
                                calculateFocusArea(centreX, centreY, previewAreaRect, focusLength, meteringLength,
                                        1, cameraInfo);
                        triggerAutoMetering(cameraInfo, focusAreaList);
                    }
                }
            }
        });
    }

    /**
     * 触发测光
     *
     * @param meteringAreaList 测光区域
     */
    private void triggerAutoMetering(CameraInfo cameraInfo,
            @Nullable List<Area> meteringAreaList) {
        // A device without metering-area support gets a null list instead.
        if (!cameraInfo.isMeteringAreaSupported()) {
            meteringAreaList = null;
        }
        try {
            // No focus animation, no focus area and no focus-mode change; only the metering flag
            // and list are applied.
            boolean focusResult = applyFocusParams(false, false, null, true,
                    meteringAreaList, false, null);
            if (Logger.isEnabled()) {
                Logger.error("DefaultManualFocusExposure", "trigger auto metering is " + focusResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查预览和相机状态后请求对焦
     */
    private void requestAutoFocus(List<Area> focusAreaList, @Nullable List<Area> meteringAreaList, @MTCamera.FocusOptType int focusOptType) {
        // Checks run in a fixed order: preview started, camera info present, area support, focus
        // mode set, and no AE/AF lock. The first failure logs and returns.
        if (!previewStarted) {
            if (Logger.isEnabled()) {
                Logger.error("DefaultManualFocusExposure", "You must start preview before trigger focus.");
            }
            return;
        }
        final CameraInfo cameraInfo = this.cameraInfo;
        if (cameraInfo == null) {
            if (Logger.isEnabled()) {
                Logger.error("DefaultManualFocusExposure", "Opened camera info must not be null on auto focus.");
            }
            return;
        }
        // Returns only when neither focus nor metering areas are supported; supporting either one
        // is enough to continue.
        if (!cameraInfo.isFocusAreaSupported() && !this.cameraInfo.isMeteringAreaSupported()) {
            if (Logger.isEnabled()) {
                Logger.warn("DefaultManualFocusExposure", "Camera device don't support focus or metering.");
            }
            return;
        }
        if (this.cameraInfo.getFocusMode() == null) {
            if (Logger.isEnabled()) {
                Logger.warn("DefaultManualFocusExposure", "Failed to auto focus for current focus mode is null.");
            }
            return;
        }
        if (isAeAfLocked()) {
            if (Logger.isEnabled()) {
                Logger.warn("DefaultManualFocusExposure", "Failed to auto focus for current ae af state has locked.");
            }
            return;
        }
        triggerAutoFocus(this.cameraInfo, focusAreaList, meteringAreaList, focusOptType);
    }

    /**
     * 触发对焦
     *
     * @param meteringAreaList 测光区域
     */
    private void triggerAutoFocus(final CameraInfo cameraInfo,
            List<Area> focusAreaList,
            @Nullable List<Area> meteringAreaList, @MTCamera.FocusOptType final int focusOptType) {
        // Each list is nulled when unsupported, so the flags passed to applyFocusParams follow
        // what the device can do.
        if (!cameraInfo.isFocusAreaSupported()) {
            focusAreaList = null;
        }

        // Metering is also dropped while a focus run is still busy.
        if (isFocusBusy() || !cameraInfo.isMeteringAreaSupported()) {
            meteringAreaList = null;
        }

        final String focusMode = cameraInfo.getFocusMode();
        List<String> supportedFocusModes = cameraInfo.getSupportedFocusModes();

        // Set true only when the current mode is not "auto" and "auto" is supported. For example,
        // "continuous-picture" with "auto" in the supported list switches. Without "auto" support
        // the current mode stays.
        boolean switchFocusMode = false;
        //切换到 AUTO 对焦模式
        if (!"auto".equals(focusMode)
                && CameraUtils.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, supportedFocusModes)) {
            switchFocusMode = true;
            if (Logger.isEnabled()) {
                Logger.debug("DefaultManualFocusExposure", "Switch to AUTO mode to trigger focus.");
            }
        }

        try {
            // Any earlier run that is still pending is cleared first; cancelFocus also resets
            // autoFocusTriggered.
            releaseFocusIfTriggered();

            // The area flags are derived from whether each list survived the filtering above.
            boolean focusResult = applyFocusParams(true, focusAreaList != null,
                    focusAreaList, meteringAreaList != null, meteringAreaList,
                    switchFocusMode, Camera.Parameters.FOCUS_MODE_AUTO);
            // onFocusStarted sets autoFocusTriggered. The callback captures the mode that was
            // active before the switch, so restoreFocusMode can return to it.
            if (focusResult) {
                onFocusStarted(focusOptType);
                setAutoFocusCallback(new FocusExposureInterface.AutoFocusCallback() {
                    @Override
                    public void onAutoFocusResult(boolean success) {
                        restoreFocusMode(cameraInfo, focusMode, success, focusOptType);
                    }
                });
            } else {
                if (Logger.isEnabled()) {
                    Logger.error("DefaultManualFocusExposure", "Failed to trigger auto focus for unable to apply camera parameters.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (Logger.isEnabled()) {
                    Logger.error("DefaultManualFocusExposure", "Failed to trigger auto focus: " + e.getMessage());
                }
                // After a failure the focus state is cleared. If a run had been marked as
                // triggered, focus is unlocked, the flag reset and metering cleared.
                clearFocusState();

                if (autoFocusTriggered) {
                    unlockFocus();
                    autoFocusTriggered = false;
                    clearMeteringArea();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 释放对焦状态
     */
    private void releaseFocusIfTriggered() {
        // Does nothing unless a run was marked as triggered.
        if (autoFocusTriggered) {
            clearMeteringArea();
            cancelFocus();
        }
    }

    @Override
    protected void onFocusStarted(@MTCamera.FocusOptType int focusOptType) {
        // The flag is set before the base class is notified.
        autoFocusTriggered = true;
        super.onFocusStarted(focusOptType);
    }

    @Override
    protected void cancelFocus() {
        // Clears the flag, so releaseFocusIfTriggered and the error path will not act on this run
        // again.
        autoFocusTriggered = false;
        super.cancelFocus();
    }

    /**
     * 重置对焦模式
     */
    private void restoreFocusMode(CameraInfo cameraInfo, String capturingByCamera,
            boolean focusSuccess, @MTCamera.FocusOptType int focusOptType) {
        // A failed focus on a device with focus areas unlocks; a success, or a device without
        // focus areas, locks. The flag is cleared on both paths and on exceptions. The early
        // return when camera is null still runs the finally block.
        try {
            if (camera == null) {
                return;
            }
            if (!focusSuccess && cameraInfo.isFocusAreaSupported()) {
                unlockFocus();
            } else {
                lockFocus();
            }
            autoFocusTriggered = false;
        } catch (Exception e) {
            autoFocusTriggered = false;
            if (Logger.isEnabled()) {
                Logger.logException("DefaultManualFocusExposure", e);
            }
        } finally {
            // The pre-focus mode is reapplied without areas only when it was not "auto"; for
            // example, "continuous-video" is restored, while "auto" needs nothing.
            if (!"auto".equals(capturingByCamera)) {
                boolean restoreResult = applyFocusParams(false, false, null,
                        false, null, true,
                        capturingByCamera);
                if (restoreResult) {
                    if (Logger.isEnabled()) {
                        Logger.debug("DefaultManualFocusExposure", "Resume to " + capturingByCamera + " mode and clear areas.");
                    }
                } else {
                    if (Logger.isEnabled()) {
                        Logger.error("DefaultManualFocusExposure", "Failed to resume to " + capturingByCamera + " mode.");
                    }
                }
            }
        }
    }
}
