/*
 * Relays camera events to node observers after the superclass handles them, so nodes can follow
 * lifecycle, preview, focus, flash, picture and layout changes. Each handler fetches an observer
 * list from the NodesServer supplied by the builder, walks it in index order and calls only the
 * observers whose type matches the event. One observer that implements several interfaces can
 * therefore get several callbacks for one event. High-rate traffic uses the server's separate
 * frequently-observer list: preview frames, parameter values, frame stop and the preview-open
 * query. The allowCrossCameraNodes flag, changed by opening, resetting, restoring and preview
 * stop, decides whether CrossCameraNodes observers get display-rect changes.
 */
package com.renvozo.library.media.camera;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.media.camera.basecamera.BaseCamera;
import com.renvozo.library.media.camera.basecamera.StateCamera;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewParams;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.SecurityProgram;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.HubNodesCameraParamObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesCameraPreviewParamsObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesFrameNotifyObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesInvokeObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesResetFirstFrameObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesSizeChangedObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesStatisticsNodes;
import com.renvozo.library.media.camera.nodes.observer.MTCameraNodesSurfaceStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesAutoFocusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesBaseCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraPermissionDeniedObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraShutterObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesFlashAndFocusModeObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesFrameCallbackObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesJpegPictureObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesLifecycleObserver;
import com.renvozo.library.media.camera.nodes.observer.core.CrossCameraNodes;
import com.renvozo.library.media.camera.nodes.observer.core.NodesFrequentlyObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.MethodTimeUtils;
import com.renvozo.library.media.renderarch.arch.annotation.CameraThread;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * 该Camera支持使用Node来分发相机的状态，实现相机状态的监听
 */
public class NodesDispatchCamera extends MTCameraImpl {
    // Always true, so the checks in onJpegPictureTaken never run
    static final boolean assertionsDisabled = true;
    /**
     * Supplies both observer lists to every handler. It is assigned once from the builder and
     * never checked for null, so the builder must carry a server before any event arrives.
     */
    private NodesServer nodesServer;
    /**
     * Read only through allowsNode, and so only by onValidRectChange. It starts false. The
     * constructor sets it when flip is disabled. With flip enabled, resetCameraState clears it and
     * openCamera or onRestoreState sets it again. onPreviewStopped sets it in every case.
     */
    private boolean allowCrossCameraNodes = false;

    /**
     * Superclass teardown runs first. Each status observer then gets onCameraDestroyed in list
     * order, so nodes learn of destruction only after the base camera has done its own cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                ((NodesBaseCameraStatusObserver) observerList.get(i)).onCameraDestroyed();
            }
        }
    }

    /**
     * Release is bracketed by two passes over one fetched list. Statistics nodes are told before
     * the superclass releases the camera, so they can still read its state. Status observers are
     * told after the release completes.
     */
    @Override
    public void releaseCamera() {
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof InternalNodesStatisticsNodes) {
                ((InternalNodesStatisticsNodes) observerList.get(i)).beforeCameraRelease();
            }
        }
        // Must stay between the two loops; moving it would make statistics nodes run after release
        // or status observers run before it.
        super.releaseCamera();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                ((NodesBaseCameraStatusObserver) observerList.get(i)).onCameraRelease();
            }
        }
    }

    /**
     * The builder is handed to the superclass first; only then are its node server and the flip
     * setting read here.
     */
    public NodesDispatchCamera(StateCamera cameraStateMachine, MTCamera.Builder builder) {
        super(cameraStateMachine, builder);
        nodesServer = builder.nodesServer;
        // Without flip, the flag is set here and stays true as long as isFlipEnabled keeps
        // returning false. The other writers either act only when flip is enabled or set the flag
        // to true.
        if (!isFlipEnabled()) {
            allowCrossCameraNodes = true;
        }
    }

    /**
     * 判断，是否允许该节点继续运作
     */
    private boolean allowsNode(Nodes observer) {
        // Example: with the flag false, a CrossCameraNodes observer gives false and is skipped,
        // while any other observer gives true. With the flag true, every observer gives true.
        return allowCrossCameraNodes || !(observer instanceof CrossCameraNodes);
    }

    /**
     * 相机停止之前
     */
    @CameraThread
    @Override
    public void onCameraStopping(BaseCamera baseCamera) {
        // The superclass stop handling runs before nodes hear beforeCameraStopPreview, so they
        // react to a camera already marked as stopping.
        super.onCameraStopping(baseCamera);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        // An empty list skips dispatch entirely; the same guard appears in most handlers below.
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    // The start time stays 0 when timing is off. It is only read when timing is
                    // on, and then it is taken from TimeUtilsDebug.now() and paired with the
                    // method name for logMethodTime.
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = TimeUtilsDebug.now();
                    }
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).beforeCameraStopPreview();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "beforeCameraStopPreview", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * The isCameraChanged flag goes only to the superclass. Preview-params observers receive just
     * the old and new parameters, so they cannot tell a camera switch from an ordinary change.
     */
    @Override
    protected void onPreviewParamsChanged(@NonNull PreviewParams oldParams, @NonNull PreviewParams newParams, boolean isCameraChanged) {
        super.onPreviewParamsChanged(oldParams, newParams, isCameraChanged);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof InternalNodesCameraPreviewParamsObserver) {
                ((InternalNodesCameraPreviewParamsObserver) observerList.get(i)).onPreviewParamsChanged(oldParams, newParams);
            }
        }
    }

    /**
     * 切换结束
     */
    @CameraThread
    @Override
    protected void onSwitchCameraFinished() {
        // After the superclass completes the switch, status observers get afterSwitchCamera in
        // list order, each timed when timing is enabled.
        super.onSwitchCameraFinished();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = TimeUtilsDebug.now();
                    }
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).afterSwitchCamera();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "afterSwitchCamera", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * 相机第一帧
     */
    @RenderThread
    @Override
    protected void onFirstFrameAvailable() {
        // Two passes run over the same list. The first delivers onFirstFrameAvailable to status
        // and frame-callback observers. The second delivers afterFirstFrameAvailable to invoke
        // observers, so every first-frame callback has returned before any after-callback starts.
        super.onFirstFrameAvailable();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        // The cached size serves only the empty checks; both loops re-read the list size on each
        // iteration.
        int size = observerList.size();
        if (size > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).onFirstFrameAvailable();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "onFirstFrameAvailable", startTimeMs);
                    }
                } else if (observerList.get(i) instanceof NodesFrameCallbackObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesFrameCallbackObserver) observerList.get(i)).onFirstFrameAvailable();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "onFirstFrameAvailable", startTimeMs);
                    }
                }
            }
        }
        // This second pass lets invoke observers rely on all first-frame handling having finished.
        if (size > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof InternalNodesInvokeObserver) {
                    ((InternalNodesInvokeObserver) observerList.get(i)).afterFirstFrameAvailable();
                }
            }
        }
    }

    /**
     * 聚焦模式改变
     *
     * @param focusMode 当前聚焦模式
     */
    @Override
    public void onFocusModeChanged(@NonNull String focusMode) {
        // Focus mode changes go only to flash-and-focus observers, after the superclass has
        // recorded the new mode. Each call is timed when timing is enabled.
        super.onFocusModeChanged(focusMode);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesFlashAndFocusModeObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesFlashAndFocusModeObserver) observerList.get(i)).onFocusModeChanged(focusMode);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "onFocusModeChanged", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * 画面比例改变
     *
     * @param before 之前画面比例
     * @param after  新比例
     */
    @Override
    protected void beforeAspectRatioChanged(@NonNull AspectRatio before, @NonNull AspectRatio after, boolean isLimitChanged, boolean isReset) {
        // The superclass handles the change first. Nodes then hear of it before the switch itself
        // completes; onAspectRatioSwitchFinish reports the end.
        super.beforeAspectRatioChanged(before, after, isLimitChanged, isReset);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                // These are two independent checks, not else-if. An observer that is both a status
                // observer and a statistics node gets both overloads, the short one first.
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).beforeAspectRatioChanged(before, after);
                }
                // Only statistics nodes receive isLimitChanged and isReset. Status observers get
                // just the before and after ratios.
                if (observerList.get(i) instanceof InternalNodesStatisticsNodes) {
                    ((InternalNodesStatisticsNodes) observerList.get(i)).beforeAspectRatioChanged(before, after, isLimitChanged, isReset);
                }
            }
        }
    }

    /**
     * Jpeg数据返回
     */
    @Override
    public void onJpegPictureTaken(PictureInfo bean) {
        // The superclass handles the picture before any node sees it.
        super.onJpegPictureTaken(bean);
        if (!assertionsDisabled) {
            if (bean.data == null) {
                throw new AssertionError("Jpeg picture data must not be null on jpeg picture taken.");
            }
        }
        if (!assertionsDisabled) {
            if (bean.aspectRatio == null) {
                throw new AssertionError("Jpeg picture ratio must not be null on jpeg picture taken.");
            }
        }
        if (!assertionsDisabled) {
            if (bean.cropRect == null) {
                throw new AssertionError("Jpeg picture crop rect must not be null on jpeg picture taken.");
            }
        }
        // Each JPEG observer receives this camera and the same PictureInfo object. A field one
        // observer changes on the bean is seen by observers later in the list.
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesJpegPictureObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesJpegPictureObserver) observerList.get(i)).onJpegPictureTaken(this, bean);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "onJpegPictureTaken", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * Forwards onInvoke to invoke observers only, after the superclass, with no timing.
     */
    @Override
    public void onInvoke() {
        super.onInvoke();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof InternalNodesInvokeObserver) {
                ((InternalNodesInvokeObserver) observerList.get(i)).onInvoke();
            }
        }
    }

    /**
     * 闪光灯模式预设属性已应用
     *
     * @param newFlashMode 已应用的闪光灯模式
     */
    @Override
    public void onFlashModeApplied(String newFlashMode) {
        // An applied flash mode is reported to status observers. A changed flash mode, in
        // onFlashModeChanged, goes instead to flash-and-focus observers.
        super.onFlashModeApplied(newFlashMode);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                ((NodesBaseCameraStatusObserver) observerList.get(i)).onFlashModeApplied(newFlashMode);
            }
        }
    }

    /**
     * 闪光灯模式改变
     *
     * @param newFlashMode 当前闪光灯模式
     */
    @Override
    public void onFlashModeChanged(@NonNull String newFlashMode) {
        // Runs after the superclass has taken the new mode. Only flash-and-focus observers are
        // called, each timed when timing is enabled.
        super.onFlashModeChanged(newFlashMode);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesFlashAndFocusModeObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesFlashAndFocusModeObserver) observerList.get(i)).onFlashModeChanged(newFlashMode);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "onFlashModeChanged", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * Status changes reach only internal status observers, with no argument. Observers must query
     * the camera themselves for the new status.
     */
    @Override
    public void onCameraStatusChanged() {
        super.onCameraStatusChanged();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof InternalNodesCameraStatusObserver) {
                    ((InternalNodesCameraStatusObserver) observerList.get(i)).onCameraStatusChanged();
                }
            }
        }
    }

    /**
     * Preview-ready is delivered only to reset-first-frame observers, after the superclass has
     * handled it.
     */
    @Override
    public void onPreviewReady() {
        super.onPreviewReady();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof InternalNodesResetFirstFrameObserver) {
                ((InternalNodesResetFirstFrameObserver) observerList.get(i)).onPreviewReady();
            }
        }
    }

    /**
     * 成功创建相机实例并且相机已经配属运行完毕。
     */
    @CameraThread
    @Override
    public void onCameraOpenSuccess(BaseCamera baseCamera, @NonNull CameraInfo cameraInfo) {
        // The superclass opens first, then one loop both tags statistics nodes with the camera id
        // and reports success to camera-status observers.
        super.onCameraOpenSuccess(baseCamera, cameraInfo);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                // This comes before the success callback in the same iteration, so an observer
                // that is both types already holds the camera id when onCameraOpenSuccess reaches
                // it.
                if (observerList.get(i) instanceof InternalNodesStatisticsNodes) {
                    ((InternalNodesStatisticsNodes) observerList.get(i)).setCameraId(cameraInfo.getCameraId());
                }
                if (observerList.get(i) instanceof NodesCameraStatusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesCameraStatusObserver) observerList.get(i)).onCameraOpenSuccess(this, cameraInfo);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "onCameraOpenSuccess", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * Of the dispatch methods here, this is the only one that consults allowsNode. All five rect
     * and flag arguments are passed unchanged to each admitted display-rect observer.
     */
    @Override
    @MainThread
    public void onValidRectChange(RectF validDisplayRect, boolean displayLargeMode, Rect displayFullRect, boolean fullValid, Rect displayInnerFullRect) {
        super.onValidRectChange(validDisplayRect, displayLargeMode, displayFullRect, fullValid, displayInnerFullRect);
        ArrayList<NodesObserver> internalObservers = nodesServer.getNodesObservers();
        for (int i = 0; i < internalObservers.size(); i++) {
            if (!(internalObservers.get(i) instanceof NodesDisplayRectObserver)) {
                continue;
            }
            // Only display-rect observers reach this check, because other types are skipped above.
            // A blocked CrossCameraNodes is skipped alone; observers placed after it still hear
            // the change.
            if (allowsNode(internalObservers.get(i))) {
                long startTimeMs = 0;
                if (MethodTimeUtils.isEnabled()) {
                    startTimeMs = System.currentTimeMillis();
                }
                ((NodesDisplayRectObserver) internalObservers.get(i))
                        .onValidRectChange(validDisplayRect, displayLargeMode, displayFullRect, fullValid, displayInnerFullRect);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logMethodTime(internalObservers.get(i), "onValidRectChange", startTimeMs);
                }
            } else {
                // a disallowed node is skipped and the dispatch goes on to the remaining observers
                continue;
            }
        }
    }


    /**
     * 安全策略检测未通过
     */
    @Override
    protected void onSecurityCheckFailed() {
        // A failed security check is reported only to permission-denied observers, after the
        // superclass.
        super.onSecurityCheckFailed();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof NodesCameraPermissionDeniedObserver) {
                ((NodesCameraPermissionDeniedObserver) observerList.get(i)).onSecurityCheckFailed();
            }
        }
    }

    @Override
    public void onCameraError(BaseCamera baseCamera, @NonNull String error) {
        // Status observers receive only the error string; the BaseCamera argument goes to the
        // superclass alone.
        super.onCameraError(baseCamera, error);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).onCameraError(error);
                }
            }
        }
    }


    @Override
    public void resetCameraState() {
        // The flag is cleared before the superclass resets. Any display-rect dispatch that the
        // reset causes through this class therefore already skips CrossCameraNodes observers.
        if (isFlipEnabled()) {
            allowCrossCameraNodes = false;
        }
        super.resetCameraState();
    }

    /**
     * 发现当前持续权限可疑
     */
    @Override
    protected void onDoubtfulSecurityPrograms(@NonNull List<SecurityProgram> doubtfulSecurityPrograms) {
        // The same list object is handed to every permission-denied observer in turn.
        super.onDoubtfulSecurityPrograms(doubtfulSecurityPrograms);
        ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesCameraPermissionDeniedObserver) {
                ((NodesCameraPermissionDeniedObserver) observers.get(i)).onDoubtfulSecurityPrograms(doubtfulSecurityPrograms);
            }
        }
    }

    /**
     * 对焦在移动
     */
    @Override
    public void onAutoFocusMoving() {
        // Focus-moving events go to autofocus observers with this camera as the source, without
        // timing.
        super.onAutoFocusMoving();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesAutoFocusObserver) {
                    ((NodesAutoFocusObserver) observerList.get(i)).onAutoFocusMoving(this);
                }
            }
        }
    }

    /**
     * 相机已经停止
     */
    @Override
    public void onPreviewStopped() {
        super.onPreviewStopped();
        // Set after the superclass has stopped the preview, whether or not flip is enabled. From
        // here on, CrossCameraNodes observers get display-rect changes again until a reset clears
        // the flag.
        allowCrossCameraNodes = true;
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof NodesLifecycleObserver) {
                ((NodesLifecycleObserver) observerList.get(i)).onPreviewStopped();
            }
        }
    }

    /**
     * The opened camera is prepared to start its preview.
     */
    @Override
    public void onCameraReady() {
        // Lifecycle observers learn that the camera is ready only after the superclass has handled
        // it.
        super.onCameraReady();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof NodesLifecycleObserver) {
                ((NodesLifecycleObserver) observerList.get(i)).onCameraReady();
            }
        }
    }


    /**
     * 相机拍照结束
     */
    @Override
    public void onAfterTakePicture() {
        // Marks the end of a capture for JPEG observers. It pairs with onBeforeTakePicture, and
        // each call gets this camera and is timed when timing is enabled.
        super.onAfterTakePicture();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesJpegPictureObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesJpegPictureObserver) observerList.get(i)).afterTakePicture(this);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "afterTakePicture", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * 画面比例变更
     *
     * @param aspectRatio 更新后的画面比例
     */
    @RenderThread
    @Override
    protected void onAspectRatioSwitchFinish(@NonNull AspectRatio aspectRatio) {
        // Closes the change announced by beforeAspectRatioChanged. Status observers get the final
        // ratio after the superclass applies it.
        super.onAspectRatioSwitchFinish(aspectRatio);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).onAspectRatioSwitchFinish(aspectRatio);
                }
            }
        }
    }

    /**
     * 对焦结束
     */
    @Override
    public void onAutoFocusEnded() {
        // Focus-ended events go to autofocus observers with this camera as the source.
        super.onAutoFocusEnded();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesAutoFocusObserver) {
                    ((NodesAutoFocusObserver) observerList.get(i)).onAutoFocusEnded(this);
                }
            }
        }
    }

    /**
     * 相机是否已经开启
     *
     * @param isOpened 是否开启
     */
    @Override
    protected void onOpenFlagChanged(boolean isOpened) {
        // The new open flag is forwarded unchanged to invoke observers after the superclass has
        // recorded it.
        super.onOpenFlagChanged(isOpened);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof InternalNodesInvokeObserver) {
                ((InternalNodesInvokeObserver) observerList.get(i)).onOpenFlagChanged(isOpened);
            }
        }
    }

    /**
     * 相机准备拍照
     */
    @Override
    public void onBeforeTakePicture() {
        // JPEG observers hear beforeTakePicture after the superclass has prepared the capture.
        // Each call gets this camera and is timed with TimeUtilsDebug.now() when timing is
        // enabled.
        super.onBeforeTakePicture();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesJpegPictureObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = TimeUtilsDebug.now();
                    }
                    ((NodesJpegPictureObserver) observerList.get(i)).beforeTakePicture(this);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "beforeTakePicture", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * 恢复外部状态
     */
    @Override
    public void onRestoreState(@Nullable Bundle bundle) {
        // When flip is enabled, restoring state re-admits CrossCameraNodes observers to
        // display-rect dispatch after the superclass restores the bundle. No observer is notified
        // here.
        super.onRestoreState(bundle);
        if (isFlipEnabled()) {
            allowCrossCameraNodes = true;
        }
    }

    /**
     * JPEG图像绘制完毕
     */
    @Override
    public void onJpegPictureFinished() {
        // JPEG observers get onJpegPictureFinished with this camera, without timing, after the
        // superclass.
        super.onJpegPictureFinished();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesJpegPictureObserver) {
                    ((NodesJpegPictureObserver) observerList.get(i)).onJpegPictureFinished(this);
                }
            }
        }
    }

    /**
     * 相机准备预览
     *
     * @param baseCamera 基础相机
     */
    @Override
    public void onCameraStarting(BaseCamera baseCamera) {
        // Status observers hear beforeCameraStartPreview after the superclass begins starting the
        // camera.
        super.onCameraStarting(baseCamera);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        int size = observerList.size();
        if (size > 0) {
            // The loop bound is the size read before dispatch, unlike most other loops here, which
            // re-read it on each iteration.
            for (int i = 0; i < size; i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = TimeUtilsDebug.now();
                    }
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).beforeCameraStartPreview();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "beforeCameraStartPreview", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * 所有的预览帧数据都已经绘制完毕，之后不会再有预览帧数据
     */
    @Override
    protected void onPreviewFrameStopped() {
        // Reads the frequently-observer list, not the general one. Frame-notify observers are told
        // that no further preview frames follow.
        super.onPreviewFrameStopped();
        ArrayList<NodesFrequentlyObserver> observerList = nodesServer.getNodesFrequentlyObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof InternalNodesFrameNotifyObserver) {
                ((InternalNodesFrameNotifyObserver) observerList.get(i)).onPreviewFrameStopped();
            }
        }
    }

    /**
     * 对焦成功
     */
    @Override
    public void onAutoFocusSuccess() {
        // Focus success goes to autofocus observers with this camera, timed when timing is
        // enabled.
        super.onAutoFocusSuccess();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesAutoFocusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesAutoFocusObserver) observerList.get(i)).onAutoFocusSuccess(this);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "onAutoFocusSuccess", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * 新一次Invoke结束
     */
    @Override
    public void onInvokeFinished() {
        // Invoke observers get onInvokeFinished after the superclass.
        super.onInvokeFinished();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof InternalNodesInvokeObserver) {
                ((InternalNodesInvokeObserver) observerList.get(i)).onInvokeFinished();
            }
        }
    }

    /**
     * 纹理参数改变
     */
    @Override
    public void onValidRectOnTextureChange(RectF validTextureRect, Rect previewRectOnTexture, AspectRatio aspectRatio) {
        // All three texture-rect arguments go unchanged to each surface-status observer, with
        // timing when it is enabled.
        super.onValidRectOnTextureChange(validTextureRect, previewRectOnTexture, aspectRatio);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof MTCameraNodesSurfaceStatusObserver) {
                long startTimeMs = 0;
                if (MethodTimeUtils.isEnabled()) {
                    startTimeMs = System.currentTimeMillis();
                }
                ((MTCameraNodesSurfaceStatusObserver) observerList.get(i)).onValidRectOnTextureChange(validTextureRect, previewRectOnTexture, aspectRatio);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logMethodTime(observerList.get(i), "onValidRectOnTextureChange", startTimeMs);
                }
            }
        }
    }

    /**
     * 相机停止完毕，所有预览帧数据已经销毁，之后不会再有预览帧数据关闭相机接口
     */
    @CameraThread
    @Override
    public void onAfterCameraStop(BaseCamera baseCamera) {
        // Status observers hear afterCameraStopPreview once the superclass has finished the stop.
        // This pairs with beforeCameraStopPreview from onCameraStopping.
        super.onAfterCameraStop(baseCamera);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = TimeUtilsDebug.now();
                    }
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).afterCameraStopPreview();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "afterCameraStopPreview", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * 相机快门事件
     */

    @Override
    public void onShutter() {
        // Shutter events reach only shutter observers, after the superclass, without timing.
        super.onShutter();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof NodesCameraShutterObserver) {
                ((NodesCameraShutterObserver) observerList.get(i)).onShutter();
            }
        }
    }

    /**
     * 准备切换相机
     */
    @Override
    protected void onPrepareSwitchCamera() {
        // Status observers get onPrepareSwitchCamera after the superclass, ahead of
        // afterSwitchCamera from onSwitchCameraFinished.
        super.onPrepareSwitchCamera();
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = TimeUtilsDebug.now();
                    }
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).onPrepareSwitchCamera();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "afterCameraStopPreview", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * 相机参数回调
     */
    @Override
    public void onCameraParamChanged(float inputValue) {
        // Parameter values are high-rate, so they are read from the frequently-observer list. Each
        // camera-param observer gets the same float.
        super.onCameraParamChanged(inputValue);
        ArrayList<NodesFrequentlyObserver> observerList = nodesServer.getNodesFrequentlyObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof HubNodesCameraParamObserver) {
                long startTimeMs = 0;
                if (MethodTimeUtils.isEnabled()) {
                    startTimeMs = System.currentTimeMillis();
                }
                ((HubNodesCameraParamObserver) observerList.get(i)).onCameraParamChanged(inputValue);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logMethodTime(observerList.get(i), "HubNodesCameraParamObserver", startTimeMs);
                }
            }
        }

    }

    /**
     * 相机关闭完毕，销毁本次实例
     */
    @Override
    public void onCameraClosed(BaseCamera baseCamera) {
        // Status observers get onCameraClosed after the superclass has closed the camera, each
        // timed when timing is enabled.
        super.onCameraClosed(baseCamera);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).onCameraClosed();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "onCameraClosed", startTimeMs);
                    }
                }
            }
        }
    }

    /**
     * 返回预览是否开启。
     */
    @Override
    protected boolean isPreviewOpened() {
        // The result is the superclass answer ORed with every frame-callback observer's answer.
        // Example: super gives false and one of two observers gives true, so the result is true.
        // The loop does not stop early, so every observer is queried.
        boolean isPreviewOpened = super.isPreviewOpened();
        ArrayList<NodesFrequentlyObserver> list = nodesServer.getNodesFrequentlyObservers();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof NodesFrameCallbackObserver) {
                NodesFrameCallbackObserver callbackObserver = (NodesFrameCallbackObserver) list.get(i);
                isPreviewOpened |= callbackObserver.isPreviewOpened();
            }
        }
        return isPreviewOpened;
    }

    /**
     * 打开相机。
     */
    @Override
    protected void openCamera() {
        // Runs before both the lifecycle notice and the superclass open, so the cross-camera gate
        // is already open when opening starts.
        if (isFlipEnabled()) {
            allowCrossCameraNodes = true;
        }
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof NodesLifecycleObserver) {
                ((NodesLifecycleObserver) observerList.get(i)).beforeCameraOpen();
            }
        }
        // Called last, so lifecycle observers always hear beforeCameraOpen before the superclass
        // begins opening.
        super.openCamera();
    }

    /**
     * 开始对焦
     *
     * @param type 对焦模式
     */
    @Override
    public void onFocusStart(@MTCamera.FocusOptType int type) {
        // The focus type is forwarded as onAutoFocusStart, with this camera as the source, to
        // autofocus observers.
        super.onFocusStart(type);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesAutoFocusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    ((NodesAutoFocusObserver) observerList.get(i)).onAutoFocusStart(this, type);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "onAutoFocusStart", startTimeMs);
                    }
                }
            }
        }

    }

    /**
     * 预览尺寸改变
     */
    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize size) {
        // Preview size changes go to size-changed observers. onPictureSizeChanged uses the same
        // observer type for picture sizes.
        super.onPreviewSizeChanged(size);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof InternalNodesSizeChangedObserver) {
                long startTimeMs = 0;
                if (MethodTimeUtils.isEnabled()) {
                    startTimeMs = System.currentTimeMillis();
                }
                ((InternalNodesSizeChangedObserver) observerList.get(i)).onPreviewSizeChanged(size);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logMethodTime(observerList.get(i), "onPreviewSizeChanged", startTimeMs);
                }
            }
        }
    }

    /**
     * 预览数据回调
     *
     * @param data   预览帧数据
     * @param width  宽度
     * @param height 高度
     */
    @WorkerThread
    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Uses the frequently-observer list. All frame-callback observers get the frame data
        // before any frame-notify observer is told of the update. An empty list skips both passes.
        super.onPreviewFrame(data, width, height);
        ArrayList<NodesFrequentlyObserver> observerList = nodesServer.getNodesFrequentlyObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesFrameCallbackObserver) {
                    NodesFrameCallbackObserver callbackObserver = (NodesFrameCallbackObserver) observerList.get(i);
                    // Each callback observer controls its own delivery; one that reports its
                    // preview as closed gets no frame data.
                    if (callbackObserver.isPreviewOpened()) {
                        long startTimeMs = 0;
                        if (MethodTimeUtils.isEnabled()) {
                            startTimeMs = System.currentTimeMillis();
                        }
                        // Every admitted observer receives the same byte array object along with
                        // the width and height.
                        callbackObserver.onPreviewFrame(data, width, height);
                        if (MethodTimeUtils.isEnabled()) {
                            MethodTimeUtils.logMethodTime(observerList.get(i), "onPreviewFrame", startTimeMs);
                        }
                    }
                }
            }
            // The second pass sends no data. Each frame-notify observer that currently requires
            // notification only learns that a new frame arrived.
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof InternalNodesFrameNotifyObserver) {
                    InternalNodesFrameNotifyObserver callbackObserver = (InternalNodesFrameNotifyObserver) observerList.get(i);
                    if (callbackObserver.isFrameNotifyRequired()) {
                        long startTimeMs = 0;
                        if (MethodTimeUtils.isEnabled()) {
                            startTimeMs = System.currentTimeMillis();
                        }
                        callbackObserver.onPreviewFrameUpdate();
                        if (MethodTimeUtils.isEnabled()) {
                            MethodTimeUtils.logMethodTime(observerList.get(i), "onPreviewFrameUpdate", startTimeMs);
                        }
                    }
                }
            }
        }
    }

    /**
     * 画面尺寸改变
     */

    @Override
    public void onPictureSizeChanged(@NonNull PictureSize size) {
        // Picture size changes reach the same size-changed observers as preview sizes, through
        // onPictureSizeChanged, each timed when timing is enabled.
        super.onPictureSizeChanged(size);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            if (observerList.get(i) instanceof InternalNodesSizeChangedObserver) {
                long startTimeMs = 0;
                if (MethodTimeUtils.isEnabled()) {
                    startTimeMs = System.currentTimeMillis();
                }
                ((InternalNodesSizeChangedObserver) observerList.get(i)).onPictureSizeChanged(size);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logMethodTime(observerList.get(i), "onPictureSizeChanged", startTimeMs);
                }
            }
        }
    }

    /**
     * 相机开启完毕，所有预览帧数据已经可以接收
     */
    @CameraThread
    @Override
    public void onAfterCameraStart(BaseCamera baseCamera) {
        // Status observers hear afterCameraStartPreview once the superclass has finished starting.
        // This pairs with beforeCameraStartPreview from onCameraStarting.
        super.onAfterCameraStart(baseCamera);
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        if (observerList.size() > 0) {
            for (int i = 0; i < observerList.size(); i++) {
                if (observerList.get(i) instanceof NodesBaseCameraStatusObserver) {
                    long startTimeMs = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        startTimeMs = TimeUtilsDebug.now();
                    }
                    ((NodesBaseCameraStatusObserver) observerList.get(i)).afterCameraStartPreview();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logMethodTime(observerList.get(i), "afterCameraStartPreview", startTimeMs);
                    }
                }
            }
        }
    }
}
