/*
 * Drives one camera session for a host screen. It forwards lifecycle calls to a StateCamera, opens
 * a camera id chosen from config, extension and wide-angle rules, applies config-derived
 * parameters once the camera reports open, and shows or hides a cover layout around preview
 * starts. Transitions such as front/back switching, aspect-ratio changes, base-camera replacement
 * and retries are tracked by atomic flags. The StateCamera callbacks onCameraStarted,
 * onCameraClosed and afterCameraStartPreview read those flags to decide whether to restart
 * preview, close, or open nextCameraId, and which flag to clear. Focus, metering and lock calls
 * are fanned out to NodesServer receivers and observers, while a main-looper CameraHandler carries
 * posted UI work, open retries and a delayed frame-callback check.
 */
package com.renvozo.library.media.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;
import androidx.annotation.XmlRes;
import androidx.core.content.ContextCompat;

import com.renvozo.library.media.camera.basecamera.BaseCamera;
import com.renvozo.library.media.camera.basecamera.StateCamera;
import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2Extension;
import com.renvozo.library.media.camera.camera3a.BaseFocusExposure;
import com.renvozo.library.media.camera.camera3a.FocusExposureInterface;
import com.renvozo.library.media.camera.camera3a.NodeFocusExposureReceiver;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import com.renvozo.library.media.camera.common.CameraConfig;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.MTCameraExtensionDevice;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewParams;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.SecurityProgram;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesActivityOrientationObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesAutoExposureFocusLockObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesDeviceStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesHubLifecycleObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesLifecycleObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.security.SecurityProgramsFinder;
import com.renvozo.library.media.camera.strategy.MTCameraCoreStrategyAdapter;
import com.renvozo.library.media.camera.util.CameraStore;
import com.renvozo.library.media.camera.util.CameraUtils;
import com.renvozo.library.media.camera.util.ExifUtils;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.MediaActionSoundHelper;
import com.renvozo.library.media.DeviceBrandChecker;
import com.renvozo.library.media.ZoomRatioUtils;
import com.renvozo.library.media.CameraAvailability;
import com.renvozo.library.media.renderarch.arch.annotation.CameraThread;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.util.PhoneAdaptUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the three node observer interfaces so the NodesServer can deliver device status,
 * activity orientation and hub lifecycle events to this object; the hub and device-status
 * callbacks below have empty bodies.
 */
public class MTCameraImpl extends BaseMTCamera implements MTCameraOneExt, NodesDeviceStatusObserver, NodesActivityOrientationObserver, NodesHubLifecycleObserver {

    private static final String TAG = "MTCameraImpl";

    /**
     * The backing camera for nearly every operation. Its state queries (isPreviewingNow, isBusy,
     * isPrepared, canStartOperation, isInPreviewState) gate most public calls before they are
     * delegated to it.
     */
    private StateCamera mStateCamera;

    private MTCameraContainer mContainer;

    /**
     * Source of the receivers and observers that focus, metering, lock and preview-cost events are
     * broadcast to; bindServer can replace it after construction.
     */
    protected NodesServer mNodesServer;

    /**
     * Supplies strategy sizes, the minimum zoom and wide-camera support. Its size picks take
     * precedence over mCameraConfig only when both isCommonConfigEnabled and isSizeStrategyEnabled
     * return true.
     */
    private MTCameraCoreStrategyAdapter mStrategyAdapter;

    /**
     * 打开相机的配置类
     */
    private CameraConfig mCameraConfig;

    /**
     * 当前打开的相机信息
     */
    private CameraInfo mCameraInfo;

    /**
     * Preview size reapplied by the restart branch of onCameraStarted while mStartingCamera is
     * set; when it is null that branch is not taken.
     */
    private PreviewSize mPreviewCameraSize;

    /**
     * 相机打开的 Surface {@link SurfaceTexture}
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * 相机打开的 Surface {@link SurfaceHolder}
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * 相机最终显示的布局体
     */
    private CameraCoverLayout mCameraLayout = new CameraCoverLayout();

    /**
     * 相机显示层的数据
     */
    private PreviewParams mPreviewParams = new PreviewParams();

    /**
     * Main-looper handler used by runOnMainThread, by posted UI work, by the 500 ms open retry and
     * by the delayed message 0 frame-callback check.
     */
    private CameraHandler mCameraHandler;

    /**
     * Cache filled lazily by getSecurityPrograms; it stays empty when the resource yields nothing,
     * and each later lookup then loads again.
     */
    private List<SecurityProgram> mSecurityPrograms = new ArrayList<>();

    /**
     * Set on every preview frame and cleared in onPreviewStopped.
     */
    private final AtomicBoolean mFirstFrameCallbackReceived = new AtomicBoolean(false);
    /**
     * 打开摄像头标记
     */
    private final AtomicBoolean mOpenRequestedFlag = new AtomicBoolean(false);
    /**
     * 切换前后摄像头标记
     */
    private final AtomicBoolean mSwitchingFrontAndBackFlag = new AtomicBoolean(false);
    /**
     * While set, onCameraStarted reapplies config sizes and restarts preview;
     * afterCameraStartPreview clears it, and it counts toward isCameraStateChanging.
     */
    private final AtomicBoolean mResetCameraOpeningFlag = new AtomicBoolean(false);
    /**
     * While set, onCameraStarted closes the camera and onCameraClosed opens nextCameraId;
     * afterCameraStartPreview clears it.
     */
    private final AtomicBoolean mRetryingCameraOpeningFlag = new AtomicBoolean(false);
    /**
     * 切换到其他摄像头标记
     */
    private final AtomicBoolean mSwitchingCameraFlag = new AtomicBoolean(false);
    /**
     * 切换基础摄像头标记
     */
    private final AtomicBoolean mChangeBaseCameraFlag = new AtomicBoolean(false);
    /**
     * 切换比例标记
     */
    private final AtomicBoolean mChangeAspectRatioFlag = new AtomicBoolean(false);
    /**
     * Cleared whenever a preview-params update ends: when it is ignored, when it is handled
     * without a ratio change, or when onAspectRatioSwitchFinish runs. It is part of
     * isCameraStateChanging.
     */
    private final AtomicBoolean mUpdatingPreviewParams = new AtomicBoolean(false);
    /**
     * Gate that lets onPreviewFrame post onFirstFrameAvailable only once per started camera. The
     * first frame consumes it and onCameraStarted re-arms it.
     */
    private final AtomicBoolean mOnFirstFrameEventAllowed = new AtomicBoolean(true);
    /**
     * Master switch for the onPreviewFrame first-frame path. onCameraOpened turns it off, so after
     * an open the event arrives through dispatchFirstFrameCallback unless this is re-enabled.
     */
    private final AtomicBoolean mOnFirstFrameEventEnabled = new AtomicBoolean(true);
    /**
     * Becomes true on the main thread once hiding the cover has been queued after a first frame.
     * While it is false, isCameraProcessing reports true and dispatchFirstFrameCallback still
     * forwards the event.
     */
    private final AtomicBoolean mOnFirstFrameAvailable = new AtomicBoolean(false);
    /**
     * Cleared in onCameraOpened and afterCameraStartPreview. While set, onCameraStarted reapplies
     * mPreviewCameraSize and restarts preview.
     */
    private final AtomicBoolean mStartingCamera = new AtomicBoolean(false);
    /**
     * Set when the camera reports an internal disconnect, which makes forceStartPreview reopen;
     * onCameraOpened and openCamera clear it.
     */
    private final AtomicBoolean mCameraDisconnected = new AtomicBoolean(false);
    /**
     * Whether the preview cover may be shown. callbackOnShowPreviewCover reads it when its posted
     * task runs, so after forceStopPreview clears it, queued cover-show tasks do nothing.
     */
    private final AtomicBoolean mCameraCoverVisible = new AtomicBoolean(true);
    /**
     * Mirror state read by the crop computation. It selects which display side counts as width and
     * adds a 90-degree offset to the picture rotation.
     */
    private final AtomicBoolean mCameraMirror = new AtomicBoolean(false);


    /**
     * 应用间交互模式，会在 onSaveInstanceState 中保存
     */
    private volatile boolean appInteractionMode = false;

    /**
     * onStart 之后、onResume 之前为 true
     */
    private boolean stoppedByApp = false;

    /**
     * Consulted only while a front/back switch is in progress; during a switch the cover is shown
     * only if this is true.
     */
    private boolean autoStartOpen = true;

    /**
     * Also taken from builder.autoStartOpen. restartPreview starts preview again only when this is
     * true, and on a V2 camera does nothing at all when it is true.
     */
    private boolean autoStart;

    /**
     * Set in onCameraOpened and cleared in onCameraClosed. isCameraOpened and isFrontCameraOpened
     * require it, so both stay false between a close and the next open report.
     */
    private boolean mAfterCameraOpenFirstTime;

    /**
     * 相机打开后、首次启动预览前为 true
     */
    private boolean mFirstPreviewPending;

    /**
     * Integer display area from onViewAreaChanged. It feeds the picture crop rect and the
     * full-screen real-ratio fallback.
     */
    private Rect mDisplayRect = new Rect();

    private RectF mDisplayRectF = new RectF();

    /**
     * 已在 onCreate 中打开相机
     */
    private boolean mAfterCameraOpen = false;

    /**
     * Last value given to onDisplayOrientationChanged. It is reapplied to the state camera on
     * every open, and the value 2 adds a 90-degree offset to the picture rotation.
     */
    private int mDisplayOrientation = 1;

    private int mActivityOrientation;

    private boolean mFlipEnabled = false;
    /**
     * Lock shared by openPreviewFrameCallback and disableOnPreviewFrameIfPossible, so a request
     * for frames and the delayed removal of the frame callback cannot interleave.
     */
    private final Object mPreviewFrameCallbackLock = new Object();
    /**
     * Set when a caller asks for preview frames. It is cleared on each open, and also when a
     * pending removal is skipped because of it.
     */
    private volatile boolean mPreviewFrameCallbackRequestedFlag;
    /**
     * Set when the delayed frame-callback check is scheduled. Together with the request flag it
     * lets exactly one removal be skipped.
     */
    private volatile boolean mAfterPermissionCheckedFlag;

    /**
     * Computes the surface rectangle from the container size, display orientation, preview size
     * and preview params.
     */
    private MTCameraSurfaceRectHelper mSurfaceRectHelper;
    /**
     * Read once at construction. On these devices an aspect-ratio change that alters sizes reopens
     * the camera by id instead of only restarting preview.
     */
    private final boolean mInAdaptPhone = PhoneAdaptUtils.isAdaptPhone();

    /**
     * 重试打开相机的次数
     */
    private int mOpenFails;
    /**
     * True between forceStartPreview and forceStopPreview. A disconnect handled while it is true
     * calls onResume to reopen the camera.
     */
    private boolean mActivityResumed = false;
    /**
     * true:页面已 onStop
     */
    private volatile boolean mCameraStopped = true;
    /**
     * Target id for the open started from onCameraClosed. switchCamera sets it, and so do
     * size-changing aspect switches on adapt devices; each of them resets it to null first.
     */
    private String nextCameraId;

    /**
     * 定制摄像头执行操作的回调类
     */
    private BaseCamera mBaseCamera;
    /**
     * Security-program XML resource from the builder; the value 0 selects the bundled default
     * list.
     */
    private @XmlRes
    int mConfigResId;
    /**
     * Copied into PictureInfo.deviceOrientation and added to the display rotation when choosing
     * the crop rect orientation.
     */
    private int mPictureRotation;
    /**
     * When true, onCreate raises window brightness, but only if the system is in automatic
     * brightness mode.
     */
    private boolean mHighlightScreen;
    /**
     * Whether initZoomRatio sets a zoom ratio on the state camera.
     */
    private boolean mZoomEnabled;
    /**
     * Real ratio resolved for FULL_SCREEN by afterAspectRatioChanged. Once it is non-null it is
     * reused and not recomputed.
     */
    private AspectRatio mAspectRatio;

    /**
     * 图片尺寸
     */
    private PictureSize mPictureSize;

    /**
     * 自动对焦
     */
    private static final String[] FOCUS_MODES = new String[]{
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_AUTO,
            Camera.Parameters.FOCUS_MODE_FIXED
    };

    public MTCameraImpl(StateCamera stateCamera, MTCamera.Builder builder) {
        // Copies the builder settings; autoStartOpen and autoStart both take
        // builder.autoStartOpen. initZoomRatio runs last because it reads mZoomEnabled and
        // mStrategyAdapter, which must already be assigned.
        super(stateCamera);
        mContainer = builder.container;
        mNodesServer = builder.nodesServer;
        mStateCamera = stateCamera;
        mCameraConfig = builder.cameraConfig;
        mCameraHandler = new CameraHandler(this);
        mConfigResId = builder.securityProgramsResId;
        mHighlightScreen = builder.highlightScreen;
        autoStartOpen = builder.autoStartOpen;
        autoStart = builder.autoStartOpen;
        mFlipEnabled = builder.flipEnabled;
        mSurfaceRectHelper = new MTCameraSurfaceRectHelper(this);
        mStrategyAdapter = builder.strategyAdapter;
        mZoomEnabled = builder.zoomEnabled;
        initZoomRatio();
    }

    @Override
    public boolean isCamera2() {
        return mStateCamera.isV2Camera();
    }

    @Override
    public void restartPreview(){
        // On a V2 camera with autoStart the method returns without touching preview. In every
        // other case preview is stopped, and it is started again only when autoStart is true; for
        // example, a V1 camera with autoStart false is only stopped.
        int cameraLevel = (mStateCamera.isV2Camera() ? 2 : 1);
        if (!(autoStart && cameraLevel == 2)) {
            stopPreview();
            if(autoStart){
                startPreview();
            }
        }
    }

    @Override
    public void onHubCreate(long nanoTime){

    }

    @Override
    public void onDeviceStatusReady(){

    }

    @Override
    public void onHubDestroy(){

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (Logger.isEnabled()) Logger.debug(TAG, "onSaveInstanceState() called with: outState = [" + outState + "]");
        if (outState == null) {
            return;
        }
        // Stored under the same key that onCreateInternal reads, so the interaction mode survives
        // recreation of the host.
        outState.putBoolean("AppInteractionMode", appInteractionMode);
    }

    @Override
    public boolean setExposure(int exposure) {
        // Refused while a switch, a base-camera change or a busy state camera is in progress.
        // Otherwise the value goes through a parameters editor and the result of apply is
        // returned.
        if(!isCameraIdle()){
            if (Logger.isEnabled()) Logger.error(TAG, "setExposure but current camera state not support");
            return false;
        }
        return mStateCamera.editParameters()
                .setExposure(exposure)
                .apply();
    }

    /**
     * 设置对焦区域
     */
    @Override
    public void setFocusArea(int x, int y, Rect displayRect, int areaWidth,int areaHeight, boolean onlyZoom) {
        // Handled only in preview state. Every NodeFocusExposureReceiver gets the request, and
        // only when none is registered does the state camera set the area itself, so the two paths
        // never both run.
        if (mStateCamera.isInPreviewState()) {
            boolean changeToCamera2 = false;
            ArrayList<NodesReceiver> receivers = mNodesServer.getNodesReceivers();
            for (int i = 0; i < receivers.size(); i++) {
                if (receivers.get(i) instanceof NodeFocusExposureReceiver) {
                    ((NodeFocusExposureReceiver) receivers.get(i)).setFocusArea(x, y, displayRect, areaWidth,areaHeight, onlyZoom);
                    changeToCamera2 = true;
                }
            }
            if (!changeToCamera2) {
                mStateCamera.setFocusArea(x, y, displayRect, areaWidth,areaHeight, onlyZoom);
            }
        }
    }

    @Override
    public void triggerTouchFocus(int displayPointX, int displayPointY,
                   Rect displayBounds, int previewWidth, int previewHeight,
                   boolean isMirror, boolean swapXY, @MTCamera.FocusOptType int focusOptType) {
        // Routed the same way as setFocusArea: receivers take the touch, and the state camera's
        // combined focus-and-exposure area is used only when no receiver is present. Outside
        // preview state the touch is dropped.
        if (mStateCamera.isInPreviewState()) {
            boolean camera2 = false;
            ArrayList<NodesReceiver> receivers = mNodesServer.getNodesReceivers();
            for (int i = 0; i < receivers.size(); i++) {
                if (receivers.get(i) instanceof NodeFocusExposureReceiver) {
                    NodeFocusExposureReceiver receiver = (NodeFocusExposureReceiver) receivers.get(i);
                    receiver.triggerTouchFocus(displayPointX, displayPointY,
                            displayBounds, previewWidth, previewHeight,
                            isMirror, swapXY, focusOptType);
                    camera2 = true;
                }
            }
            if (!camera2) {
                mStateCamera.setFocusAndExposureArea(displayPointX, displayPointY,
                        displayBounds, previewWidth, previewHeight, isMirror, swapXY);
            }
        }
    }

    @Override
    public boolean setFocusMode(String focus) {
        // Fails when the state camera reports it cannot open. A null or unsupported mode falls
        // back to the first supported FOCUS_MODES entry, in the order continuous-picture, auto,
        // fixed. Example: an unsupported request on a camera that supports only auto and fixed
        // applies auto. If none is supported, false is returned and nothing is applied.
        if((!mStateCamera.canOpen())){
            return false;
        }
        BaseCamera.ParametersEditor editor;
        if (focus == null || !isFocusModeSupported(focus)) {
            editor = null;
            for (String mode : FOCUS_MODES){
                if (isFocusModeSupported(mode)) {
                    editor = mStateCamera.editParameters().setFocusMode(mode);
                    break;
                }
            }
            if(editor == null){
                return false;
            }
        } else {
            editor = mStateCamera.editParameters().setFocusMode(focus);
        }
        return editor.apply();
    }

    @Override
    public boolean setZoom(float zoom) {
        return mStateCamera.editParameters().setZoom(zoom).apply();
    }

    @Override
    public void onDisplayOrientationChanged(int displayOrientation, int orientationLayout) {
        // Keeps three copies of the orientation in step: this field, which is reapplied on open
        // and used for the picture offset, the state camera's display rotation, and the surface
        // rect helper.
        mDisplayOrientation = displayOrientation;
        mStateCamera.setDisplayRotation(displayOrientation);
        mSurfaceRectHelper.setDisplayOrientation(displayOrientation);
    }

    @Override
    public void onActivityOrientationChanged(int orientation, int preOrientation) {
        mActivityOrientation = orientation;
    }

    @Override
    public boolean isPreviewing() {
        return mStateCamera.isPreviewingNow();
    }

    @Override
    public void onFocusOptTypeChanged(@MTCamera.FocusOptType int focusOptType) {

    }

    @Override
    public void setMeteringEnabled(boolean enable) {
        // Fanned out to every NodeFocusExposureReceiver; with none registered the call has no
        // effect. The two methods that follow route the same way.
        ArrayList<NodesReceiver> receivers = mNodesServer.getNodesReceivers();
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) instanceof NodeFocusExposureReceiver) {
                ((NodeFocusExposureReceiver) receivers.get(i)).setMeteringEnabled(enable);
            }
        }
    }

    @Override
    public void setFocusEnabled(boolean enable) {
        ArrayList<NodesReceiver> receivers = mNodesServer.getNodesReceivers();
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) instanceof NodeFocusExposureReceiver) {
                ((NodeFocusExposureReceiver) receivers.get(i)).setFocusEnabled(enable);
            }
        }
    }

    @Override
    public void onAutoFocusFinished(boolean success) {
        ArrayList<NodesReceiver> receivers = mNodesServer.getNodesReceivers();
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) instanceof NodeFocusExposureReceiver) {
                ((NodeFocusExposureReceiver) receivers.get(i)).onAutoFocusFinished(success);
            }
        }
    }

    @Override
    public void setSurfaceRedraw(boolean isSurfaceRedraw) {
        mSurfaceRectHelper.setSurfaceRedraw(isSurfaceRedraw);
    }

    @Override
    public void focusOnFace(int x, int y, Rect displayRect, int width, int height, boolean fullFrame) {
        // Unlike the touch paths, this targets BaseFocusExposure receivers and has no state-camera
        // fallback.
        if (!mStateCamera.isInPreviewState()) {
            return;
        }
        ArrayList<NodesReceiver> receivers = mNodesServer.getNodesReceivers();
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) instanceof BaseFocusExposure) {
                ((BaseFocusExposure) receivers.get(i)).focusOnFace(x, y, displayRect, width, height, fullFrame);
            }
        }
    }

    @Override
    public void setAutoExposureLock(boolean lock) {
        // Needs both a focus-exposure handler and preview state. After the lock is set, lock
        // observers are told through onAeAfLockChanged.
        FocusExposureInterface focusExposure = mStateCamera.getFocusExposure();
        if (focusExposure == null || !mStateCamera.isInPreviewState()) {
            return;
        }
        focusExposure.setMeteringLocked(lock);
        onAeAfLockChanged(lock);
    }

    /**
     * 曝光锁定
     */
    @Override
    public void onAeAfLockChanged(boolean aeLock) {
        ArrayList<NodesObserver> observers = mNodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesAutoExposureFocusLockObserver) {
                ((NodesAutoExposureFocusLockObserver) observers.get(i)).onAeAfLockChanged(aeLock);
            }
        }
    }

    @Override
    public void closePreviewFrameCallback() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (Logger.isEnabled()) Logger.debug(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        // Brightness is raised only when the system setting is automatic. Example: automatic mode
        // sets screenBrightness to 0.7, while manual mode, or a missing activity, leaves the
        // window unchanged. Afterwards onCreateInternal may open the camera and the shutter sound
        // is loaded.
        if (mContainer.getActivity() != null) {
            if (mHighlightScreen) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "Highlight screen.");
                }
                Window window = mContainer.getActivity().getWindow();
                final int mode = Settings.System.getInt(mContainer.getActivity().getContentResolver(),
                        "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    WindowManager.LayoutParams windowManagerParams = window.getAttributes();
                    windowManagerParams.screenBrightness = 0.7f;
                    window.setAttributes(windowManagerParams);
                }
            }
        }
        onCreateInternal(mContainer, savedInstanceState);
        MediaActionSoundHelper.getInstance().load(mContainer.getContext());
    }

    @CallSuper
    protected void onCreateInternal(MTCameraContainer container, @Nullable Bundle savedInstanceState) {
        // appInteractionMode is restored before any open. With permission, mAfterCameraOpen is set
        // so that onStart does not open a second time; without permission only a warning is
        // logged, and onStart later reports CAMERA_PERMISSION_DENIED.
        if (savedInstanceState != null) {
            appInteractionMode = savedInstanceState.getBoolean("AppInteractionMode", appInteractionMode);
        }
        if (hasCameraPermission()) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Open camera onCreate");
            }
            mAfterCameraOpen = true;
            openCamera();
        } else {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Failed to open camera on start due to camera permission denied at runtime.");
            }
        }
    }

    @Override
    public void reopenCamera() {
        // The state camera is restarted through onStart before opening, the same order onStart
        // itself uses.
        mStateCamera.onStart();
        openCamera();
    }

    @Override
    public void onStart() {
        // stoppedByApp stays true until forceStartPreview runs, and while it is true the
        // interaction-mode reopen in forceStartPreview is not taken. The camera is opened here
        // only if onCreate did not already open it, permission is granted and no open is already
        // flagged.
        mCameraStopped = false;
        stoppedByApp = true;

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onStart() called");
        }

        mStateCamera.onStart();

        callbackOnShowPreviewCover();

        if (!mAfterCameraOpen) {
            if (hasCameraPermission()) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "Open camera onStart");
                }
                if (!mOpenRequestedFlag.get()) {
                    openCamera();
                }
            } else {
                onOpenError("CAMERA_PERMISSION_DENIED");
                if (Logger.isEnabled()) {
                    Logger.warn(TAG, "Failed to open camera on start due to camera permission denied at runtime.");
                }
            }
        }
    }

    @Override
    public void onResume() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onResume() called");
        }
        if(Logger.isTraceEnabled()){
            Logger.trace(TAG,"onResume() called");
        }
        forceStartPreview();
    }

    @Override
    public void forceStartPreview() {
        // Reopens first when a disconnect was recorded, or when in interaction mode after
        // returning with the camera neither opened, processing nor previewing. Example: back from
        // another app in interaction mode with the camera closed, the mode is cleared and
        // reopenCamera runs. Preview starts only if the state camera is prepared; otherwise
        // onCameraResumed checks isPrepared again before starting.
        if (mCameraDisconnected.get()
                || (appInteractionMode && !stoppedByApp && !isCameraOpened() && !isCameraProcessing() && !isPreviewing())) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "app paused->resume, but camera is closed,try open camera");
            }
            appInteractionMode = false;
            mCameraDisconnected.set(false);
            reopenCamera();
        }
        stoppedByApp = false;
        // The camera's paused flag is cleared before startPreview is attempted. If the state does
        // not allow a start, no preview is started.
        mStateCamera.clearPausedFlag();
        if(mStateCamera.isPrepared()){
            startPreview();
        }else {
            if(Logger.isEnabled()) {
                Logger.debug(TAG, "forceStartPreview canceled: the current state cannot start the camera");
            }
        }
        mCameraCoverVisible.set(true);
        mActivityResumed = true;
    }

    @Override
    public void forceStopPreview() {
        // Clearing mActivityResumed stops a later disconnect from calling onResume. Clearing
        // mCameraCoverVisible makes cover-show tasks do nothing until the flag is set again.
        mActivityResumed = false;
        mCameraCoverVisible.set(false);
        stopPreview();
    }

    @Override
    public void onStop() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onStop() called");
        }
        // Setting mCameraStopped makes pending open retries give up. resetCameraState then closes
        // the camera and clears every transition flag.
        mCameraStopped = true;
        resetCameraState();
    }

    @Override
    public void onDestroy() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onDestroy() called");
        }
        // Releases the shutter sound loaded in onCreate, then releases the state camera.
        MediaActionSoundHelper.getInstance().release();
        releaseCamera();
    }

    @Override
    public void onPause() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onPause() called");
        }
        if(Logger.isTraceEnabled()){
            Logger.trace(TAG, "onPause() called");
        }

        // Pauses the state camera and then stops preview; forceStartPreview undoes this by
        // clearing the paused flag before it tries to start.
        mStateCamera.onPause();
        forceStopPreview();
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @RenderThread
    public void dispatchFirstFrameCallback() {
        // Render-thread entry for the first-frame event. The event is forwarded only while
        // mOnFirstFrameAvailable is false, that is, before the cover has been hidden for this
        // preview.
        if (!mOnFirstFrameAvailable.get()) {
            onFirstFrameAvailable();
        } else {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "dispatchFirstFrameCallback mFirstFrameAvailable is false");
            }
        }
    }

    @Override
    public void onPreviewCostReported(long previewCost) {
        // Lifecycle observers are notified first. Then every focus-exposure receiver gets the
        // state camera's current focus-exposure handler, so the receivers follow the camera that
        // is now previewing.
        ArrayList<NodesObserver> observers = mNodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesLifecycleObserver) {
                ((NodesLifecycleObserver) observers.get(i)).onPreviewCostReported(this, previewCost);
            }
        }
        ArrayList<NodesReceiver> receivers = mNodesServer.getNodesReceivers();
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) instanceof NodeFocusExposureReceiver) {
                ((NodeFocusExposureReceiver) receivers.get(i)).setFocusExposure(mStateCamera.getFocusExposure());
            }
        }
    }

    public boolean isCameraStateChanging() {
        // True while any transition flag is set or the state camera is busy; isCameraProcessing
        // adds the pending first frame on top of this.
        return mStartingCamera.get() || mUpdatingPreviewParams.get() || mSwitchingFrontAndBackFlag.get() ||
                mSwitchingCameraFlag.get() || mChangeBaseCameraFlag.get() || mChangeAspectRatioFlag.get() ||
                mStateCamera.isBusy() || mResetCameraOpeningFlag.get() || mRetryingCameraOpeningFlag.get();
    }

    @Override
    public boolean isFrontCameraOpened() {
        return mStateCamera.isFrontCamera() && mAfterCameraOpenFirstTime;
    }

    @Override
    public boolean isCameraOpened() {
        return mStateCamera.isOpenedOrPrepared() && mAfterCameraOpenFirstTime;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Uses the last index at which CAMERA appears and opens only when that result is granted;
        // results for other permissions are ignored.
        int cameraIndex = -1;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                cameraIndex = i;
            }
        }
        if ((cameraIndex != -1) && (grantResults.length > 0) && (grantResults[cameraIndex] == PackageManager.PERMISSION_GRANTED)) {
            onCameraPermissionGranted();
        }
    }

    @CallSuper
    protected void onCameraPermissionGranted() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "Camera permission has been granted at runtime.");
            Logger.debug(TAG, "Open camera on permission granted.");
        }
        // On devices matched by the brand check, the state camera is resumed and the zoom ratio
        // reapplied first. The open happens only when the state camera reports IDLE, so a grant
        // that arrives while a camera is open or opening does nothing more.
        if (DeviceBrandChecker.isHonor()) {
            mStateCamera.onResume();
            initZoomRatio();
        }
        if ("IDLE".equals(mStateCamera.getState())) {
            mOpenRequestedFlag.set(true);
            openCamera();
        }
    }

    @Override
    public void onCameraLayoutChanged(MTCameraLayout cameraLayout, Rect rect, Rect containerRect) {
        // Only the new size reaches the surface rect helper; the position and the container rect
        // are not used.
        mSurfaceRectHelper.setContainerSize(rect.width(), rect.height());
    }

    protected void beforeAspectRatioChanged(@NonNull AspectRatio newAspectRatio,
                                            @NonNull AspectRatio oldAspectRatio,
                                            boolean isPreviewChanged, boolean isPictureChanged) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "beforeAspectRatioChanged mCameraLayout:" + mCameraLayout);
        }
        // The cover is shown again when it is already showing, or when the preview or picture size
        // will change so that preview restarts.
        if ((mCameraLayout != null && mCameraLayout.isCoverShowing()) || isPreviewChanged || isPictureChanged) {
            callbackOnShowPreviewCover();
        }
    }

    /**
     * 应用间交互模式下重试打开相机，最多重试 10 次
     */
    @MainThread
    private void retryOpenCamera() {
        // Retries run only in interaction mode and while the page is not stopped; either condition
        // failing resets the count. Trace: the tenth call clears appInteractionMode but still
        // reopens, so the next scheduled retry finds the mode off, resets mOpenFails to 0 and
        // stops. A reopen is skipped, with the count still raised, when the camera is busy,
        // previewing and opened at the same time.
        if (!appInteractionMode) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "the current mode is not the interactive mode between apps");
            }
            mOpenFails = 0;
            return;
        }
        if (mCameraStopped) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "retry cancel,the current page has been stopped");
            }
            mOpenFails = 0;
            return;
        }
        if (++mOpenFails == 10) {
            appInteractionMode = false;
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "last retry open camera");
            }
        }

        if (mOpenFails > 10) {
            appInteractionMode = false;
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "camera is disable, stop retry");
            }
            return;
        }
        if (mStateCamera.isBusy() && isPreviewing() && isCameraOpened()) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "camera is processing");
            }
        } else {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "try open camera count:" + mOpenFails);
            }
            reopenCamera();
        }
    }

    private void scheduleRetryOpenCamera(){
        // Subclasses are told the current mode, then retryOpenCamera is posted on the main handler
        // 500 ms later. Each open event schedules its own retry, so several events post several
        // retries.
        onOpenFlagChanged(appInteractionMode);
        mCameraHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "handle retry open camera");
                }
                retryOpenCamera();
            }
        }, 500L); //延时500毫秒重开一次
    }

    /**
     * 安排重试打开相机前调用，参数为当前的应用间交互模式
     */
    protected void onOpenFlagChanged(boolean appInteractionMode) {

    }

    /**
     * 是否支持超广角
     */
    private boolean isSupportWideCamera(String facing) {
        // A null strategy answer counts as no opinion; only an explicit false vetoes. Otherwise
        // the device-level availability check and the state camera's list for that facing must
        // both agree.
        final Boolean wideFovSupported = mStrategyAdapter.isSupportWideFovByUsingCameraId();
        if (wideFovSupported != null && !wideFovSupported) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "isSupportWideCamera online false");
            }
            return false;
        }
        if (!CameraAvailability.isWideCameraAvailable()) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "isSupportWideCamera offline false");
            }
            return false;
        }
        return mStateCamera.hasAvailableCamera(facing);
    }

    @Override
    public BaseCamera.ParametersEditor getParametersEditor() {
        return mStateCamera.editParameters();
    }

    @Override
    public Handler getCameraHandler() {
        return mStateCamera.getCameraHandler();
    }

    @Override
    public Camera.Parameters getCameraParameters() {
        return mStateCamera.getParameters();
    }

    @Override
    public synchronized boolean switchCamera() {
        // Refused while processing, which includes the time until the first frame has hidden the
        // cover. The target is the opposite facing, with an extension camera id preferred. With no
        // opposite camera, nextCameraId stays empty and false is returned; the only change is the
        // cleared switch flag.
        if (isCameraProcessing()) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Failed to switch camera for camera is processing.");
            }
            return false;
        }
        mSwitchingFrontAndBackFlag.set(false);
        nextCameraId = null;
        if (mStateCamera.isFrontCamera() && mStateCamera.hasBackCamera()) { // 前置转后置
            nextCameraId = getCameraIdForExtension("BACK_FACING", true);
            if (nextCameraId == null) {
                nextCameraId = mStateCamera.getBackCameraId();
            }
        } else if (mStateCamera.isBackCamera() && mStateCamera.hasFrontCamera()) { // 后置转前置
            nextCameraId = getCameraIdForExtension("FRONT_FACING", true);
            if (nextCameraId == null) {
                nextCameraId = mStateCamera.getFrontCameraId();
            }
        }
        if (TextUtils.isEmpty(nextCameraId)) {
            return false;
        }

        onPrepareSwitchCamera();

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "----------------------- Switch Camera Start ------------------------");
            Logger.debug(TAG, "Switch camera from front facing to back facing.");
        }

        // The flag is set before stopping. onCameraStarted then closes the camera, onCameraClosed
        // opens nextCameraId, and afterCameraStartPreview ends the switch through
        // onSwitchCameraSuccess.
        mSwitchingFrontAndBackFlag.set(true);
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "Close current opened camera.");
        }
        //切换摄像头前重置扩展相机类型
        CameraInfo cameraInfo = getCameraInfo();
        if (cameraInfo != null && cameraInfo instanceof CameraInfoImpl2Extension && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ((CameraInfoImpl2Extension) cameraInfo).setExtensionType("NONE");
        }
        // When previewing, the switch goes through the stop-preview path; otherwise the camera is
        // closed directly so that onCameraClosed opens the target.
        if (mStateCamera.isPreviewingNow()) {
            stopPreview();
        } else {
            mStateCamera.closeCamera();
        }
        return true;
    }

    protected void onPrepareSwitchCamera() {

    }

    @Override
    public void onSurfaceChanged(SurfaceTexture surface) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onSurfaceChanged() called with: surface = [" + surface + "]");
        }
        // The surface is stored and bound at once. bindSurface skips binding when the state camera
        // cannot start an operation, and onCameraOpened binds again after each open.
        mSurfaceTexture = surface;
        bindSurface();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder surface) {
        super.onSurfaceDestroyed(surface);
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onSurfaceDestroyed() called with: surface = [" + surface + "]");
        }
        // The holder is stored before unbindSurface runs, so that method sees it non-null, clears
        // it and resets the camera's preview display.
        mSurfaceHolder = surface;
        unbindSurface();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder surface) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onSurfaceChanged() called with: surface = [" + surface + "]");
        }
        // Same as the texture variant; a holder set here takes precedence over any texture in
        // bindSurface.
        mSurfaceHolder = surface;
        bindSurface();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceTexture surface) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onSurfaceDestroyed() called with: surface = [" + surface + "]");
        }
        unbindSurface();

        mSurfaceTexture = surface;
    }

    @Override
    @MainThread
    public void onViewAreaChanged(RectF previewRect, boolean previewMirror, Rect correctViewRect, boolean isSurfaceRedraw, Rect oriRatioPreviewRect) {
        mDisplayRectF.set(previewRect);
        mDisplayRect.set(correctViewRect);
        // mDisplayRect is kept for the picture crop and the full-screen ratio fallback; all values
        // are also passed on to the cover layout.
        mCameraLayout.onViewAreaChanged(previewRect, previewMirror, correctViewRect, isSurfaceRedraw, oriRatioPreviewRect);
    }

    @Override
    public void openPreviewFrameCallback() {
        // The request is marked under the lock shared with the delayed removal; then this object
        // is registered as a frame callback and the state camera is initialized again.
        synchronized (mPreviewFrameCallbackLock) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "openPreviewFrameCallback");
            }
            mPreviewFrameCallbackRequestedFlag = true;
            BaseCamera camera = mStateCamera;
            if (camera != null) {
                OnlineLogHelper.log(TAG, "openPreviewFrameCallback in yuv mode");
                camera.addFrameCallback(this);
                camera.init();
            }
        }
    }

    @Override
    public void onPreviewRectChanged(RectF rect, Rect roundingTo, AspectRatio ratio) {

    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Each frame marks receipt. The first-frame event is posted to the main handler only for
        // the first frame after onCameraStarted, and only while the enabled switch is on.
        mFirstFrameCallbackReceived.set(true);
        if (mOnFirstFrameEventEnabled.get() && mOnFirstFrameEventAllowed.get()) {
            mOnFirstFrameEventAllowed.set(false);
            mCameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFirstFrameAvailable();
                }
            });
        }
    }

    /**
     * Called when preview frame data are stopped.
     */
    protected void onPreviewFrameStopped() {

    }

    /**
     * Called when received the first preview frame data.
     */
    @RenderThread
    protected void onFirstFrameAvailable() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "On first frame available.");
        }
        if(Logger.isTraceEnabled()){
            Logger.trace(TAG, "on first frame available");
        }
        // If preview has already stopped, the event is dropped and the cover stays up. Otherwise
        // the startup step is recorded and the aspect-ratio switch is finished, which hides the
        // cover.
        if (!mStateCamera.isPreviewingNow()) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Current camera state is not allow to set flash mode.");
            }
            return;
        }
        EventsStatisticsManager.getInstance().getLaunchStatistics().markStep("first_frame", 1);
        onAspectRatioSwitchFinish(mCameraInfo.getAspectRatio());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFirstFrameEventEnabled(boolean enabled) {
        mOnFirstFrameEventEnabled.set(enabled);
    }

    private volatile boolean mSupportCenterFit;

    @Override
    public void setSupportCenterFit(boolean supportCenterFit) {
        mSupportCenterFit = supportCenterFit;
    }

    @Override
    public void onCameraReady() {

    }

    @Override
    @CameraThread
    public void onCameraOpened(BaseCamera camera, @NonNull CameraInfo cameraInfo) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onCameraOpenSuccess");
        }
        if(Logger.isTraceEnabled()){
            Logger.trace(TAG, "camera open success,camera level:"+(isCamera2() ? 2 : 1));
        }
        // A successful open clears the disconnect record, and the interaction mode is cleared a
        // few lines below.
        mCameraDisconnected.set(false);

        // Set before initPreviewParams because that method proceeds only when isCameraOpened is
        // true, and isCameraOpened requires this flag.
        mAfterCameraOpenFirstTime = true;
        appInteractionMode = false;
        mCameraInfo = cameraInfo;
        mFirstPreviewPending = true;
        // A request for preview frames was for the camera before; this one is asked anew.
        mPreviewFrameCallbackRequestedFlag = false;
        // During an aspect change on adapt devices, the preview params are kept, because this open
        // belongs to that switch; in every other case they are recomputed from config.
        if(!mChangeAspectRatioFlag.get()||!mInAdaptPhone) {
            initPreviewParams();
        }
        // 设置默认数据
        mStateCamera.setDisplayRotation(mDisplayOrientation);
        updateCameraInfoAspectRatio();

        updateDisplayOrientation();
        bindSurface();

        // The picture size is resolved first because the preview size is chosen from it. All
        // defaults go through one editor, so a single apply writes them together.
        PictureSize originPictureSize = getPictureSizeFromConfig();
        PreviewSize originPreviewSize = getPreviewSize(originPictureSize);
        String originFlashMode = getFlashModeFromConfig();
        String originFocusMode = getFocusModeFromConfig();
        int[] originFpsRange = getFpsRange();
        boolean originIsAutoExposureLock = isAutoExposureLockFromConfig();
        Boolean originIsAutoWhiteBalanceLock = isAutoWhiteBalanceLockFromConfig();
        Boolean originIsVideoStabilization = getVideoStabilizationFromConfig();
        int originPreviewFormat = getPreviewFormat();
        float originZoom = getDefaultZoom();

        mStateCamera.editParameters()
                .setPictureSize(originPictureSize)
                .setPreviewSize(originPreviewSize)
                .setFlashMode(originFlashMode)
                .setFocusMode(originFocusMode)
                .setPreviewFpsRange(originFpsRange)
                .setAutoExposureLock(originIsAutoExposureLock)
                .setPreviewFormat(originPreviewFormat)
                .setAutoWhiteBalanceLock(originIsAutoWhiteBalanceLock)
                .setVideoStabilization(originIsVideoStabilization)
                .setZoom(originZoom)
                .apply();

        // Layout work is sent to the main thread, since this callback runs on the camera thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCameraLayout != null) {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "runOnMain mCameraLayout not null");
                    }
                    mCameraLayout.setCameraOpened(true);
                    updateSurfaceViewLayout();
                } else {
                    if (Logger.isEnabled()) {
                        Logger.error(TAG, "runOnMain mCameraLayout is null");
                    }
                }
            }
        });
        // The supported sizes are saved per facing.
        CameraStore.saveSupportedPictureSizes(cameraInfo.getFacing(), cameraInfo.getSupportedPictureSizes());
        CameraStore.saveSupportedPreviewSizes(cameraInfo.getFacing(), cameraInfo.getSupportedPreviewSizes());

        // Resets first-frame state and turns off the onPreviewFrame first-frame path for the newly
        // opened camera.
        mOnFirstFrameAvailable.set(false);
        mStartingCamera.set(false);
        setFirstFrameEventEnabled(false);
    }

    @MainThread
    protected void onPreviewReady() {

    }

    @Override
    @CameraThread
    public void afterCameraStartPreview(BaseCamera camera) {
        // Only one pending transition is completed per start, chosen in this priority: base-camera
        // change, front/back switch, initial start, reset, retry, other camera switch.
        if (mChangeBaseCameraFlag.get()) {
            finishChangeBaseCamera();
        } else if (mSwitchingFrontAndBackFlag.get()) {
            onSwitchCameraSuccess();
        } else if (mStartingCamera.get()) {
            mStartingCamera.set(false);
            checkPictureAndPreviewRatio(mCameraInfo);
        } else if (mResetCameraOpeningFlag.get()) {
            mResetCameraOpeningFlag.set(false);
        } else if (mRetryingCameraOpeningFlag.get()) {
            mRetryingCameraOpeningFlag.set(false);
        } else if (mSwitchingCameraFlag.get()) {
            mSwitchingCameraFlag.set(false);
        }

        // Runs once per open: the delayed frame-callback check is scheduled only for the first
        // preview after onCameraOpened.
        if (mFirstPreviewPending) {
            mFirstPreviewPending = false;
            scheduleCheckPermission();
        }

        if (mCameraLayout != null) {
            mCameraLayout.setPreviewing(true);
        } else {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "afterCameraStartPreview mCameraLayout is null");
            }
        }

        // onPreviewReady is posted so that subclasses receive it on the main thread.
        mCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                onPreviewReady();
            }
        });
    }

    @Override
    public void onCameraResumed(BaseCamera camera) {
        if (mStateCamera.isPrepared()) {
            startPreview();
        }
    }


    @Override
    public void onCameraStarted(BaseCamera camera) {
        super.onCameraStarted(camera);


        // Re-arms the first-frame gate and cover visibility for this start.
        mOnFirstFrameEventAllowed.set(true);
        mOnFirstFrameAvailable.set(false);
        mCameraCoverVisible.set(true);

        // For transitions that change the camera, the started camera is closed right away, so
        // onCameraClosed can install a base camera or open the next id. On adapt devices an aspect
        // change with a target id counts as such a transition.
        if (mSwitchingCameraFlag.get() || mChangeBaseCameraFlag.get() ||
                mRetryingCameraOpeningFlag.get() || (mInAdaptPhone && mChangeAspectRatioFlag.get() && !TextUtils.isEmpty(nextCameraId)) || mSwitchingFrontAndBackFlag.get()) {
            mStateCamera.closeCamera();
        } else if (mChangeAspectRatioFlag.get() || mResetCameraOpeningFlag.get()) {
            // Aspect change or reset: the config sizes are reapplied, the surface layout is
            // refreshed, and preview restarts.
            PictureSize pictureSize = getPictureSizeFromConfig();
            PreviewSize previewSize = getPreviewSize(pictureSize);
            mStateCamera.editParameters()
                    .setPictureSize(pictureSize)
                    .setPreviewSize(previewSize)
                    .apply();
            updateSurfaceViewLayout();

            startPreview();

        } else if (mStartingCamera.get() && mPreviewCameraSize != null) {
            //重启
            mStateCamera.editParameters().setPreviewSize(mPreviewCameraSize).apply();

            startPreview();
        }
    }

    @Override
    public void onCameraClosed(BaseCamera camera) {
        // Runs when the camera has closed. Exactly one branch applies: it either installs the
        // pending base camera and reopens, only marks the layout as not previewing, or calls
        // openCamera with nextCameraId. Whichever branch runs, the surface texture and the opened
        // flags are cleared at the end, so isCameraOpened() stays false until the next
        // onCameraOpened.
        if (mChangeBaseCameraFlag.get() && mBaseCamera != null) {
            Logger.debug(TAG, "start change base camera");
            changeBaseCamera(true);
        } else if ((!mSwitchingFrontAndBackFlag.get() && !mRetryingCameraOpeningFlag.get()
                && (!mInAdaptPhone || !mChangeAspectRatioFlag.get()) || TextUtils.isEmpty(nextCameraId))
                && !mSwitchingCameraFlag.get()) {
            CameraCoverLayout cameraLayout = mCameraLayout;
            if (cameraLayout != null) {
                cameraLayout.setPreviewing(false);
            } else {
                Logger.error(TAG, "onCameraClosed mCameraLayout is null");
            }
        } else {
            // Reached whenever an other-camera switch is flagged, or when a front/back switch, a
            // retry or an adapt-device aspect change is flagged and nextCameraId is non-empty.
            Logger.debug(TAG, "Open the other one camera.");
            prepareOpenCamera();
            mStateCamera.openCamera(nextCameraId, 6000L);
        }
        mSurfaceTexture = null;
        mAfterCameraOpenFirstTime = false;
        mAfterCameraOpen = false;
        mCameraCoverVisible.set(true);
        callbackOnShowPreviewCover();
    }

    @Override
    public void onCameraEvent(BaseCamera stateCamera, @NonNull String msg) {
        // Clearing mAfterCameraOpen lets a later onStart try to open again. Every event, whatever
        // its message, schedules a retry; the listed open failures also run the security-program
        // check unless interaction mode is on.
        mAfterCameraOpen = false;
        switch (msg) {
            case "OPEN_CAMERA_ERROR":
            case "OPEN_ERROR_MAX_CAMERAS_IN_USE":
            case "OPEN_ERROR_CAMERA_DISABLED":
            case "CAMERA_PERMISSION_DENIED":
            case "OPEN_ERROR_CAMERA_2":
            case "OPEN_ERROR_CAMERA_SERVICE":
            case "OPEN_ERROR_CAMERA_DEVICE":
            case "OPEN_ERROR_CAMERA_IN_USE":
                if (!appInteractionMode) {
                    handleSecurityPrograms();
                }
                break;
            default:
                break;
        }
        scheduleRetryOpenCamera();
    }

    @Override
    public void onOpenError(String msg) {
        super.onOpenError(msg);
        if (Logger.isTraceEnabled()) {
            Logger.trace(TAG, "camera open error:" + msg + ",is camera 2:" + isCamera2());
        }
        // Only the camera-info failure triggers the security-program check here; other messages go
        // to the superclass only.
        if ("FAILED_TO_GET_CAMERA_INFO".equals(msg)) {
            handleSecurityPrograms();
        }
    }

    @Override
    public void onOpenInterError(String msg) {
        // A disconnect drops queued actions and every transition flag and records the disconnect.
        // If the screen is resumed, onResume then sees the record and reopens through
        // forceStartPreview.
        switch (msg) {
            case "INTERNAL_CAMERA_DISCONNECTED_ERROR":
                mCameraDisconnected.set(true);
                mStateCamera.clearActions();
                mOpenRequestedFlag.set(false);
                mSwitchingFrontAndBackFlag.set(false);
                mSwitchingCameraFlag.set(false);
                mChangeBaseCameraFlag.set(false);
                mChangeAspectRatioFlag.set(false);
                mResetCameraOpeningFlag.set(false);
                mRetryingCameraOpeningFlag.set(false);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mAfterCameraOpen = false;
                        if (mActivityResumed) {
                            if (Logger.isEnabled()) {
                                Logger.debug(TAG, "camera were robbed after camera was onResume");
                            }
                            onResume();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreviewStopped(BaseCamera stateCamera) {
        // Resets per-preview first-frame state; the ratio check that follows only logs.
        mFirstFrameCallbackReceived.set(false);
        mOnFirstFrameAvailable.set(false);

        assert mCameraInfo != null : "Opened camera info must not be null before start preview.";

        checkPictureAndPreviewRatio(mCameraInfo);
    }

    @Override
    public void onPictureSizeChanged(@NonNull PictureSize newSize){
        super.onPictureSizeChanged(newSize);
        // Tracks the latest picture size for the crop computation in onPictureSaved.
        mPictureSize = newSize;
    }

    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "On preview size changed: " + previewSize);
        }
        mSurfaceRectHelper.updatePreviewSize(previewSize);
    }

    @Override
    public void onPictureSaved(PictureInfo info) {
        // For one device model with the front camera, only the JPEG bounds are decoded. If the
        // decoded pixel count differs from the camera's picture size, the method returns and info
        // keeps none of the fields set below.
        if ("GN151".equalsIgnoreCase(Build.MODEL)) {
            if (isFrontCameraOpened() && info.data != null) {
                ByteArrayInputStream ins = new ByteArrayInputStream(info.data);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(ins, new Rect(), options);
                Size cameraSize = mCameraInfo.getPictureSize();
                assert cameraSize != null;
                if (cameraSize.width * cameraSize.height != options.outWidth * options.outHeight) {
                    return;
                }
            }
        }
        // Mirror, rotation and EXIF orientation are derived from the JPEG bytes and the facing;
        // the original EXIF value is kept beside them.
        boolean isFrontFacing = "FRONT_FACING".equals(mCameraInfo.getFacing());
        info.mirror = ExifUtils.needMirror(isFrontFacing);
        info.rotation = ExifUtils.computeRotation(info.data, "FRONT_FACING".equals(mCameraInfo.getFacing()), mCameraInfo.getOrientation());
        info.exifOrientation = ExifUtils.toExifOrientation(info.rotation, info.mirror);
        info.originalExifOrientation = ExifUtils.readExifOrientation(info.data);
        info.aspectRatio = mCameraInfo.getAspectRatio();
        info.deviceOrientation = mPictureRotation;
        info.orientation = mCameraInfo.getOrientation();
        info.facing = mCameraInfo.getFacing();
        int adjustedRotation;
        PictureSize pictureSize = mPictureSize;
        final Rect displayRect = mDisplayRect;
        int displayRotation = CameraStore.getDisplayRotation(mCameraInfo.getFacing());
        // 1、2、3 为旋转枚举值，换算成角度
        int rotationDegree = displayRotation == 1 || displayRotation == 2 || displayRotation == 3
                ? displayRotation * 90 : displayRotation;
        // Example: deviceOrientation 90 with display rotation value 1 gives (90 + 90) % 360 = 180,
        // so the crop rect is used as computed; with the mirror offset the result is 270 and the
        // rect's axes are swapped. The offset is added after the modulo, so any result other than
        // exactly 0 or 180 takes the swapped branch.
        final int mirrorOffset = mDisplayOrientation == 2 || mCameraMirror.get() ? 90 : 0;
        adjustedRotation = (info.deviceOrientation + rotationDegree) % 360 + mirrorOffset;
        RectF cropRect = null;
        // Without a positive picture size or a non-empty display rect, cropRect stays null and
        // only an error is logged.
        if (pictureSize == null || pictureSize.width <= 0 || pictureSize.height <= 0 || displayRect == null || displayRect.isEmpty()) {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "take picture,get crop rect fail,pictureSize:" + pictureSize + ":displayRect:" + displayRect);
            }
        } else {
            RectF normalCropRect = calcCropRect(pictureSize, displayRect);
            if (adjustedRotation == 0 || adjustedRotation == 180) {
                cropRect = new RectF(normalCropRect.left, normalCropRect.top, normalCropRect.right, normalCropRect.bottom);
            } else {
                cropRect = new RectF(normalCropRect.top, normalCropRect.left, normalCropRect.bottom, normalCropRect.right);
            }
        }
        info.cropRect = cropRect;

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "On jpeg picture taken: " + info);
        }
    }

    @Override
    @Nullable
    public CameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    @Override
    public void refreshPreviewLayout(boolean forceUpdate) {
        // Params are recomputed from a copy, so the stored params stay untouched. forceUpdate
        // becomes the layout's previewing state, and the cover is updated only when the helper
        // reports a rect change.
        PreviewParams previewParams = mCameraConfig.configPreviewParams(mPreviewParams.copy(), true);
        mSurfaceRectHelper.reset();
        if (mCameraLayout != null) {
            mCameraLayout.setPreviewing(forceUpdate);
        }
        if (mSurfaceRectHelper.applyPreviewParams(previewParams)) {
            mCameraLayout.updateCover(true);
        }
    }

    @Override
    public boolean isCameraProcessing() {
        // 相机状态切换中或首帧未到达时视为处理中
        return isCameraStateChanging() || !mOnFirstFrameAvailable.get();
    }

    @Override
    public void onSensorValueChanged(int sensorValue) {

    }

    @AnyThread
    protected void runOnMainThread(Runnable action) {
        // Runs the action inline when already on the handler's looper thread, which is the main
        // thread, and otherwise posts it; with no handler nothing runs.
        if (mCameraHandler != null) {
            if (Thread.currentThread() == mCameraHandler.getLooper().getThread()) {
                action.run();
            } else {
                mCameraHandler.post(action);
            }
        }
    }

    /**
     * May return null, and isPictureSizeChanged then treats the size as unchanged.
     */
    @Nullable
    private PictureSize getPictureSizeFromConfig() {
        // 优先从策略拿数值，策略不用到的时候才从接入方拿数据
        return mStrategyAdapter.isCommonConfigEnabled() && mStrategyAdapter.isSizeStrategyEnabled()
                ? mStrategyAdapter.pickPictureSize(mCameraInfo)
                : mCameraConfig.getPictureSize(mCameraInfo);
    }

    private float getDefaultZoom() {
        return mCameraConfig.getZoom();
    }

    private int[] getFpsRange() {
        return mCameraConfig.getPreviewFpsRange();
    }

    private boolean isAutoExposureLockFromConfig() {
        return mCameraConfig.isAutoExposureLock();
    }

    @Nullable
    private String getFocusModeFromConfig() {
        // The config mode is used only if the opened camera supports it; otherwise the first
        // supported FOCUS_MODES entry is used. The result is null when camera info is missing or
        // nothing matches.
        CameraInfo cameraInfo = mCameraInfo;
        String focusMode = mCameraConfig.getFocusMode(cameraInfo);
        if(focusMode != null && isFocusModeSupported(focusMode)){
            return focusMode;
        }
        for (String mode : FOCUS_MODES){
            if(isFocusModeSupported(mode)){
                return mode;
            }
        }
        return null;
    }

    @Nullable
    private String getFlashModeFromConfig() {
        // Null when camera info is missing or the config mode is unsupported, and the editor then
        // receives a null flash mode.
        final String nextFlashMode = mCameraConfig.getFlashMode(mCameraInfo);
        if (isFlashModeSupported(nextFlashMode)) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "getFlashModeFromConfig setFlashMode:" + nextFlashMode);
            }
            return nextFlashMode;
        }
        return null;
    }

    private Boolean getVideoStabilizationFromConfig() {
        return null;
    }

    private Boolean isAutoWhiteBalanceLockFromConfig() {
        return mCameraConfig.isAutoWhiteBalanceLock();
    }

    private AspectRatio getCurrentAspectRatio() {
        return mAspectRatio;
    }

    private void setRealAspectRatio(AspectRatio aspectRatio){
        this.mAspectRatio = aspectRatio;
    }

    private void afterAspectRatioChanged(@NonNull AspectRatio newAspectRatio) {
        // Resolves FULL_SCREEN to a concrete ratio only while no real ratio is stored and the
        // display rect has width. The layout's height divided by width is compared first with the
        // primary and secondary ratios for an exact match, then with MTCamera.ASPECT_RATIOS for
        // the nearest value. Example: a 1080x2340 layout gives 2.1667, and the entry closest to it
        // is stored.
        if (newAspectRatio == AspectRatioGroup.FULL_SCREEN && getCurrentAspectRatio() == null) {
            if (mDisplayRect != null && mDisplayRect.width() > 0) {
                Logger.debug(TAG, "afterAspectRatioChanged,AspectRatio is full screen,calc nearest real ratio");
                float scale = 0;
                if (mCameraLayout != null) {
                    scale = ((float) mCameraLayout.getHeight()) / mCameraLayout.getWidth();
                } else {
                    scale = ((float) mDisplayRect.height()) / mDisplayRect.width();
                }
                AspectRatio ratio = null;
                if (scale == AspectRatioGroup.PRIMARY_RATIO.getValue()) {
                    ratio = AspectRatioGroup.PRIMARY_RATIO;
                } else if (scale == AspectRatioGroup.SECONDARY_RATIO.getValue()) {
                    ratio = AspectRatioGroup.SECONDARY_RATIO;
                }
                if (ratio == null) {//选择最接近的
                    float closeScale = Float.MAX_VALUE;
                    for (AspectRatio aspectRatio : MTCamera.ASPECT_RATIOS) {
                        if (Math.abs(aspectRatio.getValue() - scale) < closeScale) {
                            closeScale = Math.abs(aspectRatio.getValue() - scale);
                            ratio = aspectRatio;
                        }
                    }
                }
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "calc nearest real ratio is " + ratio);
                }
                setRealAspectRatio(ratio);
            }
        }
    }

    private int getPreviewFormat() {
        return mCameraConfig.getPreviewFormat();
    }

    /**
     * 计算预览尺寸
     *
     * @param pictureSize 获取预览尺寸的图片尺寸
     */
    @Nullable
    private PreviewSize getPreviewSize(PictureSize pictureSize) {
        // Statistics record the picked size before the fallback is applied, so they can hold null
        // while the caller receives 640x480.
        PreviewSize previewSize;
        if (mStrategyAdapter.isCommonConfigEnabled() && mStrategyAdapter.isSizeStrategyEnabled()) {
            // 优先从策略拿数值，策略不用到的时候才从接入方拿数据
            previewSize = mStrategyAdapter.pickPreviewSize(mCameraInfo, pictureSize);
        } else {
            previewSize = mCameraConfig.getPreviewSize(mCameraInfo, pictureSize);
        }

        EventsStatisticsManager.getInstance().getCameraStatistics().setPreviewSize(previewSize);

        if (previewSize == null) {
            previewSize = new PreviewSize(640, 480);
        }

        return previewSize;
    }


    /**
     * 组合预览描述信息对象
     *
     * @param newParams 新预览描述信息对象
     * @return 是否应用预览描述信息对象
     */
    private boolean setPreviewParams(PreviewParams newParams) {
        return updatePreviewParams(newParams, false);
    }

    /**
     * 组合预览描述信息对象
     *
     * @param newParams 新预览描述信息对象
     * @return 是否应用预览描述信息对象
     */
    private boolean updatePreviewParams(PreviewParams newParams, boolean autoApply) {
        // The update applies when the params differ or autoApply forces it, and true is returned
        // after onPreviewParamsChanged runs. A null, equal and unforced update clears the updating
        // flag and returns false.
        if (newParams != null && (!(mPreviewParams.equals(newParams)) || autoApply)) {
            PreviewParams oldParams = mPreviewParams.copy();
            mPreviewParams = newParams;
            onPreviewParamsChanged(mPreviewParams, oldParams, autoApply);
            return true;
        }
        mUpdatingPreviewParams.set(false);
        return false;
    }

    /**
     * 预览参数变化
     *
     * @param newParams  新预览参数对象
     * @param oldParams  旧预览参数对象
     * @param autoReopen 比例未变化时也按比例变化处理
     */
    protected void onPreviewParamsChanged(@NonNull PreviewParams newParams, @NonNull PreviewParams oldParams, boolean autoReopen) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "On preview params changed:" +
                    "\nNewParams: " + newParams +
                    "\nOldParams: " + oldParams);
        }
        // A missing ratio on either side stops the update with nothing applied.
        if (oldParams.aspectRatio == null || newParams.aspectRatio == null) {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "old or new aspectRatio is null ");
            }
            return;
        }
        // Same ratio: camera info and the surface rect are updated in place without touching the
        // camera. The cover is refreshed and hidden only when the helper reports a rect change.
        if (!isAspectRatioChanged(oldParams.aspectRatio, newParams.aspectRatio) && !autoReopen) {
            // 直接修改camera info
            updateCameraInfoAspectRatio();
            if (mSurfaceRectHelper.applyPreviewParams(mPreviewParams)) {
                updateCoverView();

                updateSurfaceViewLayout();

                callbackOnHidePreviewCover();
            }
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Aspect ratio no changed.");
            }
            mUpdatingPreviewParams.set(false);
        } else {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Aspect ratio changed from " +
                        oldParams.aspectRatio + " to " + newParams.aspectRatio);
            }
            switchAspectRatio(newParams.aspectRatio, oldParams.aspectRatio);
        }
    }

    @SuppressLint("NewApi")
    protected void updateCameraInfoAspectRatio() {
        // Runs only while the state camera is active; otherwise camera info keeps its old ratio
        // and location until onCameraOpened calls this again.
        if (mStateCamera.isActive()) {
            assert mCameraInfo != null : "Camera info must not be null on config aspect ratio.";
            mCameraInfo.setAspectRatio(mPreviewParams.aspectRatio);
            mCameraInfo.setPreviewLocation(mPreviewParams.previewLocation);
        }
    }

    /**
     * 确定是不是相同比例，全屏时按计算出的真实比例比较
     */
    private boolean isAspectRatioChanged(AspectRatio oldRatio, AspectRatio newRatio) {
        // FULL_SCREEN on either side is replaced by the resolved real ratio when one exists, so
        // moving between FULL_SCREEN and the ratio it resolves to counts as no change. A null new
        // ratio also counts as unchanged.
        if (oldRatio == AspectRatioGroup.FULL_SCREEN) {//全屏,计算出真实预览尺寸再计算
            afterAspectRatioChanged(oldRatio);
            if (getCurrentAspectRatio() != null) {
                oldRatio = getCurrentAspectRatio();
            }
        }
        if (newRatio == AspectRatioGroup.FULL_SCREEN) {//全屏,计算出真实预览尺寸再计算
            afterAspectRatioChanged(newRatio);
            if (getCurrentAspectRatio() != null) {
                newRatio = getCurrentAspectRatio();
            }
        }
        if (newRatio != null && !newRatio.equals(oldRatio)) {
            return true;
        }
        return false;
    }

    /**
     * 改变预览比例
     */
    protected void switchAspectRatio(@NonNull AspectRatio newRatio, @NonNull AspectRatio oldRatio) {
        // With no opened camera, only the surface rect and cover are updated. Otherwise the flag
        // is set and camera info is updated before the size comparison, so the config size picks
        // receive camera info that already carries the new ratio.
        if (isCameraOpened()) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "----------------------- Switch Aspect Ratio Start ------------------------");
                Logger.debug(TAG, "Switch aspect ratio from " + oldRatio + " to " + newRatio);
            }

            final boolean updateScreenOrCoverView = mSurfaceRectHelper.applyPreviewParams(mPreviewParams);

            mChangeAspectRatioFlag.set(true);

            // 直接修改camera info
            updateCameraInfoAspectRatio();

            // 判断预览尺寸是否变化
            final boolean previewChanged = isPreviewSizeChanged();

            // 判断图片尺寸是否变化
            final boolean pictureChanged = isPictureSizeChanged();

            // Statistics get concrete ratios: FULL_SCREEN on either side is logged as the resolved
            // real ratio.
            AspectRatio beforeRatio = newRatio == AspectRatioGroup.FULL_SCREEN ? getCurrentAspectRatio() : newRatio;// 全面屏得到实际值
            AspectRatio afterRatio = oldRatio == AspectRatioGroup.FULL_SCREEN ? getCurrentAspectRatio() : oldRatio;// 全面屏得到实际值
            EventsStatisticsManager.getInstance().getAspectRatioStatistics().setAspectRatioSwitch(beforeRatio, afterRatio);
            beforeAspectRatioChanged(newRatio,oldRatio,previewChanged,pictureChanged);
            // The rest runs on the main handler. If sizes changed, preview is stopped; with
            // mChangeAspectRatioFlag set, the next onCameraStarted reapplies sizes and restarts,
            // or on adapt devices closes the camera so onCameraClosed opens nextCameraId. If sizes
            // are unchanged, onPreviewReady is posted, after a surface layout update when the
            // cover is up.
            mCameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "onAspectRatioChanged post run");
                    }

                    if (updateScreenOrCoverView) {
                        updateCoverView();
                    }

                    if (isPreviewing() && (previewChanged || pictureChanged)) {
                        nextCameraId = null;
                        if(mInAdaptPhone){
                            if(mStateCamera.isFrontCamera()){
                                nextCameraId = mStateCamera.getFrontCameraId();
                            }else if (mStateCamera.isBackCamera()){
                                nextCameraId = mStateCamera.getBackCameraId();
                            }
                        }
                        mStateCamera.stopPreview();
                    } else if (isPreviewing()) {
                        if (Logger.isEnabled()) {
                            Logger.debug(TAG, "onAspectRatioChanged post " +
                                    "firstFrameAvailable : " + mOnFirstFrameAvailable.get());
                        }
                        // Clearing the flag makes isCameraProcessing report true until the next
                        // first frame hides the cover.
                        mOnFirstFrameAvailable.set(false);
                        if (mCameraLayout != null && mCameraLayout.isCoverShowing()) {
                            mCameraHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateSurfaceViewLayout();
                                    mCameraHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onPreviewReady();
                                            }
                                        });
                                    }
                                }
                            );
                        } else {
                            mCameraHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onPreviewReady();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            if (mSurfaceRectHelper.applyPreviewParams(mPreviewParams)) {
                updateCoverView();
            }
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "Failed to switch aspect ratio for camera is not opened.");
            }
        }
    }

    /**
     * 预览尺寸是否变化
     */
    private boolean isPreviewSizeChanged() {
        assert mCameraInfo != null : "Camera info must not be null on config preview size.";

        // Compares the config preview size, or 640x480 when there is none, with the size the
        // camera currently reports.
        PreviewSize previewSize = getPreviewSize(getPictureSizeFromConfig());
        previewSize = previewSize == null ? new PreviewSize(640, 480) : previewSize;

        if (!previewSize.equals(mCameraInfo.getPreviewSize())) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Preview size changed from " +
                        mCameraInfo.getPreviewSize() + " to " + previewSize);
            }
            return true;
        }
        return false;
    }

    /**
     * 图片尺寸是否变化
     */
    private boolean isPictureSizeChanged() {
        assert mCameraInfo != null : "Camera info must not be null on config picture size.";
        // A null config picture size counts as no change.
        PictureSize pictureSize = getPictureSizeFromConfig();
        return pictureSize != null && !pictureSize.equals(mCameraInfo.getPictureSize());
    }

    /**
     * 相机已打开、尚未首次启动预览
     */
    protected boolean isFirstPreviewPending() {
        return mFirstPreviewPending;
    }

    private boolean isCameraIdle() {
        // Unlike isCameraStateChanging, this is not blocked by aspect-ratio changes, starts,
        // resets or retries; only switches, base-camera changes and a busy camera block it.
        return !mSwitchingFrontAndBackFlag.get() && !mSwitchingCameraFlag.get() && !mChangeBaseCameraFlag.get()
                && !mStateCamera.isBusy();
    }

    @WorkerThread
    private void checkPictureAndPreviewRatio(CameraInfo cameraInfo) {
        if (cameraInfo != null) {
            Size pictureSize = cameraInfo.getPictureSize();
            Size previewSize = cameraInfo.getPreviewSize();
            if (pictureSize != null && previewSize != null) {
                float pictureRatio = (float) pictureSize.width / pictureSize.height;
                float previewRatio = (float) previewSize.width / previewSize.height;
                // The tolerance is 0.05. Example: 4000x3000 (1.333) against 1920x1080 (1.778)
                // differs by 0.444 and is logged; nothing is corrected.
                if (Math.abs(pictureRatio - previewRatio) > 0.05F && Logger.isEnabled()) {
                    Logger.warn(TAG, "Picture size ratio [" + pictureSize + ", " + pictureRatio
                            + "] must equal to preview size ratio [" + previewSize + ", " + previewRatio + "].");
                }
            }
        }
    }

    private void updateCoverView() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "updateCoverView is called and waite to run");
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCameraLayout != null) {
                    mCameraLayout.updateCover(true);
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "updateCoverView is already run");
                    }
                }
            }
        });
    }

    /**
     * 按相机实际预览尺寸刷新 Surface 区域
     */
    private void updateSurfaceViewLayout() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "updateSurfaceViewLayout is called and waite to run");
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when camera info or the layout is missing. Otherwise the helper gets the
                // camera's actual preview size before the layout is told to update.
                if (mCameraInfo != null && mCameraLayout != null) {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "Update surface rect.");
                    }
                    mSurfaceRectHelper.updatePreviewSize(mCameraInfo.getPreviewSize());

                    mCameraLayout.updateSurfaceLayout();
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "updateSurfaceViewLayout is already run");
                    }
                }
            }
        });
    }

    @CameraThread
    private void initPreviewParams() {
        // Proceeds only when isCameraOpened is true. The copy keeps config edits away from the
        // stored params until setPreviewParams swaps them in.
        if (isCameraOpened()) {
            // 匹配最终的预览尺寸
            PreviewParams newParams = mCameraConfig.configPreviewParams(mPreviewParams.copy(), false);

            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Initialize preview params: " + newParams);
            }

            setPreviewParams(newParams);
        }
    }

    private void callbackOnShowPreviewCover() {
        Logger.debug(TAG, "callbackOnShowPreviewCover is called and waite to run");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // During a front/back switch, showing the cover also requires autoStartOpen;
                // otherwise only the visibility flag decides. The flags are read when the posted
                // task runs, not when it was queued.
                if (mSwitchingFrontAndBackFlag.get()) {
                    if (mCameraCoverVisible.get() && autoStartOpen) {
                        onShowPreviewCover();

                        Logger.debug(TAG, "callbackOnShowPreviewCover is already run");
                    }
                } else {
                    if (mCameraCoverVisible.get()) {
                        onShowPreviewCover();

                        Logger.debug(TAG, "callbackOnShowPreviewCover is already run");
                    }
                }
            }
        });
    }

    protected void onShowPreviewCover() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onShowPreviewCover() called");
        }
        if (mCameraLayout != null) {
            mCameraLayout.showCover();
        }
    }

    /**
     * 比例切换流程结束
     */
    @RenderThread
    protected void onAspectRatioSwitchFinish(@NonNull AspectRatio aspectRatio) {
        // mOnFirstFrameAvailable becomes true only on this main-thread path, after hiding the
        // cover has been queued; if preview is not running it stays false. The ratio flags are
        // cleared and the full-screen ratio resolved in either case.
        if (isPreviewing()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    EventsStatisticsManager.getInstance().getLaunchStatistics().markStep("call_hide_preview_cover", 2);
                    callbackOnHidePreviewCover();

                    mOnFirstFrameAvailable.set(true);
                }
            });
        }
        mChangeAspectRatioFlag.set(false);
        mUpdatingPreviewParams.set(false);
        afterAspectRatioChanged(aspectRatio);

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "----------------------- Switch Aspect Ratio Finish ------------------------");
        }

    }

    private void callbackOnHidePreviewCover() {
        Logger.debug(TAG, "callbackOnHidePreviewCover is called and waite to run");

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EventsStatisticsManager.getInstance().getLaunchStatistics().end();
                onHidePreviewCover();

                Logger.debug(TAG, "callbackOnHidePreviewCover is already run");
            }
        });
    }

    protected void onHidePreviewCover() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onHidePreviewCover() called");
        }
        if (mCameraLayout != null) {
            mCameraLayout.hideCover();
        }
    }

    /**
     * 相机打开后，设置预览角度和图片格式
     */
    private void updateDisplayOrientation() {
        // Needs both an activity and camera info; the picture format is derived from the activity.
        final Activity activity = mContainer.getActivity();
        final CameraInfo cameraInfo = mCameraInfo;
        if (activity != null && cameraInfo != null) {
            mStateCamera.setDisplayOrientation(CameraUtils.getDisplayOrientation(cameraInfo));
            mStateCamera.setPictureFormat(CameraUtils.getPictureFormat(mContainer.getActivity()));
        }
    }

    @Override
    public void runOnCameraThread(Runnable task) {
        mStateCamera.runOnCameraThread(task);
    }

    @Override
    public void prepareOpenCamera() {
        super.prepareOpenCamera();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        onContainerViewCreated(mContainer, bundle);
    }

    protected void onContainerViewCreated(@NonNull MTCameraContainer container, Bundle bundle) {

    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        mNodesServer = nodesServer;
    }

    @Override
    public void setCameraLayout(MTCameraLayout cameraLayout) {
        // The wrapper layout is kept and only its inner layout is replaced, so mCameraLayout is
        // never reassigned.
        mCameraLayout.setCameraLayout(cameraLayout);
    }

    public void startPreview() {
        if(Logger.isTraceEnabled()){
            Logger.trace(TAG, "start preview");
        }
        // Frame-callback setup runs before the state camera starts, so the first start after an
        // open already has this object registered for frames.
        beforeStartPreview();
        startPreviewFrameCallback();
        mStateCamera.startPreview();
    }

    public void stopPreview() {
        beforeStopPreview();
        mStateCamera.stopPreview();
    }

    protected boolean isFlipEnabled() {
        return mFlipEnabled;
    }

    /**
     * 是否支持闪光灯
     *
     * @param flashMode 闪光灯
     */
    public boolean isFlashModeSupported(String flashMode) {
        CameraInfo cameraInfo = mCameraInfo;
        return cameraInfo != null
                && CameraUtils.isSupported(flashMode, cameraInfo.getSupportedFlashModes());
    }

    public boolean isFocusModeSupported(String focusMode) {
        CameraInfo cameraInfo = mCameraInfo;
        return cameraInfo != null
                && CameraUtils.isSupported(focusMode, cameraInfo.getSupportedFocusModes());
    }

    private void startPreviewFrameCallback() {
        // On the first start after an open, this object is registered for frames. On later starts
        // removal is attempted, which the request flags may skip once.
        if (isFirstPreviewPending()) {
            OnlineLogHelper.log(TAG, "receiver preview frame data");
            mStateCamera.addFrameCallback(this);
        } else {
            disableOnPreviewFrameIfPossible();
        }
    }

    /**
     * 重置相机
     */
    public void resetCameraState() {
        // Stops the state camera, then clears every transition flag, the queued actions and the
        // pending message 0 before closing. With no flag left, onCameraClosed takes its plain
        // branch instead of reopening.
        mStateCamera.onStop();

        mOpenRequestedFlag.set(false);
        mSwitchingFrontAndBackFlag.set(false);
        mSwitchingCameraFlag.set(false);
        mChangeBaseCameraFlag.set(false);
        mChangeAspectRatioFlag.set(false);
        mRetryingCameraOpeningFlag.set(false);
        mResetCameraOpeningFlag.set(false);
        mCameraHandler.removeMessages(0); //close时移除延迟检查权限

        mStateCamera.clearActions();
        mAfterCameraOpen = false;

        mStateCamera.closeCamera();
        callbackOnShowPreviewCover();
    }

    /**
     * 释放相机资源
     */
    public void releaseCamera() {
        mStateCamera.release();
    }

    @Override
    public void onCameraReleased(BaseCamera camera) {
        super.onCameraReleased(camera);
        // Drops the pending message 0 so the handler does not run the frame-callback check against
        // a released camera.
        mCameraHandler.removeMessages(0); //release时移除延迟检查权限
    }

    protected void openCamera() {
        if(Logger.isTraceEnabled()){
            Logger.trace(TAG, "open camera");
        }
        // Nothing happens when no camera id can be resolved; the disconnect record is cleared
        // before the open request.
        String id = getCameraIdToOpen();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        mCameraDisconnected.set(false);

        prepareOpenCamera();
        mStateCamera.openCamera(id, 6000L);
    }

    /**
     * 获取要打开的摄像头 ID，按配置的朝向、扩展相机和广角设置依次匹配
     *
     * @return 摄像头 ID
     */
    @Nullable
    private String getCameraIdToOpen() {
        final boolean support_back = mStateCamera.hasBackCamera();
        final boolean support_front = mStateCamera.hasFrontCamera();
        // Resolution order: the config facing (defaulting to front, then back), an extension
        // camera for it, a wide camera when config enables one, the facing's normal id, and
        // finally whichever facing exists. Example: config returns null and only a back camera
        // exists with no extension or wide camera, giving BACK_FACING and the back id. With no
        // cameras the result is null.
        String cameraType = mCameraConfig.getCameraFacing(support_front, support_back);
        if (cameraType == null) {
            if (support_front) {
                cameraType = "FRONT_FACING";
            } else if (support_back) {
                cameraType = "BACK_FACING";
            }
        }
        String id = getCameraIdForExtension(cameraType, false);
        if (id != null) {
            return id;
        }
        // 当前情景开启广角
        if (mCameraConfig.useWideCamera(cameraType, isSupportWideCamera(cameraType))) {
            id = mStateCamera.getAvailableWideCameraId(cameraType);
            if (id != null) {
                return id;
            }
        }
        if ("FRONT_FACING".equals(cameraType) && support_front) {
            id = mStateCamera.getFrontCameraId();
        } else if ("BACK_FACING".equals(cameraType) && support_back) {
            id = mStateCamera.getBackCameraId();
        } else {
            // When the requested facing is absent, front is taken if it exists, else back.
            if (!support_front) {
                if (support_back) {
                    id = mStateCamera.getBackCameraId();
                }
            } else {
                id = mStateCamera.getFrontCameraId();
            }
        }
        return id;
    }

    private String getCameraIdForExtension(String cameraType, boolean useCurrentExtension) {
        String cameraId = null;
        // Returns null below Android S, when config asks for no extension (null or NONE), or when
        // the device lacks that type. Otherwise the extension device's id is returned and its
        // camera info is tagged with the chosen type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MTCameraExtensionDevice cameraExtensionDevice = mStateCamera.getExtensionDevice(cameraType);
            String cameraExtensionType = mCameraConfig.getCameraExtensionType(cameraExtensionDevice, useCurrentExtension);
            if (cameraExtensionType == null || "NONE".equals(cameraExtensionType)) {
                return cameraId;
            }
            //判断配置设置的扩展相机类型是否存在
            if (!cameraExtensionDevice.isSupported(cameraExtensionType)) {
                if (Logger.isEnabled()) Logger.debug(TAG, "getCameraIdForExtension, don't support cameraExtensionType:" + cameraExtensionType);
                return null;
            }
            cameraId = cameraExtensionDevice.getCameraId();
            CameraInfo cameraInfo = mStateCamera.getCameraInfo(cameraId);

            if (cameraInfo instanceof CameraInfoImpl2Extension) {
                CameraInfoImpl2Extension cameraInfoImpl2 = (CameraInfoImpl2Extension) cameraInfo;
                if (Objects.equals(cameraInfoImpl2.getExtensionType(), cameraExtensionType) && Logger.isEnabled()) {
                    Logger.debug(TAG, "the current cameraExtensionType is:" + cameraExtensionType);
                }
                cameraInfoImpl2.setExtensionType(cameraExtensionType);
            }
        }
        return cameraId;
    }

    private List<SecurityProgram> getSecurityPrograms() {
        final Context context = mContainer.getContext();
        // Loads from the configured resource or the bundled default only while the cache is empty;
        // a null or empty result leaves it empty, so the next call loads again.
        if (mSecurityPrograms.isEmpty() && context != null) {
            SecurityProgramsFinder finder = new SecurityProgramsFinder(context);
            if (mConfigResId != 0) {
                List<SecurityProgram> programList = finder.find(mConfigResId);
                if (programList != null) {
                    mSecurityPrograms.addAll(programList);
                }
            } else {
                List<SecurityProgram> programList = finder.find(R.xml.mtcamera_security_programs);
                if (programList != null) {
                    mSecurityPrograms.addAll(programList);
                }
            }
        }
        return mSecurityPrograms;
    }

    protected void onSecurityCheckFailed() {
        if (Logger.isEnabled()) {
            Logger.warn(TAG, "Camera permission denied by unknown security programs.");
        }
    }

    protected void onDoubtfulSecurityPrograms(@NonNull List<SecurityProgram> programs) {
        if (Logger.isEnabled()) {
            Logger.warn(TAG, "Doubtful security programs: " + programs);
        }
    }

    private void handleSecurityPrograms() {
        // Found programs are reported as doubtful; with none found, the failure is reported as
        // coming from unknown programs.
        if (!getSecurityPrograms().isEmpty()) {
            onDoubtfulSecurityPrograms(mSecurityPrograms);
        } else {
            onSecurityCheckFailed();
        }
    }

    private boolean hasCameraPermission() {
        final Context context = mContainer.getContext();
        // False when the container has no context.
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void scheduleCheckPermission() {
        // The flag is set for every camera version, but the delayed check itself is posted only
        // for non-V2 cameras.
        mAfterPermissionCheckedFlag = true;
        // 延迟 3.5 秒后检查预览帧回调
        final StateCamera camera = mStateCamera;
        if (!camera.isV2Camera()) {
            // One check per open: a check still pending for the camera before is dropped.
            mCameraHandler.removeMessages(0);
            mCameraHandler.sendEmptyMessageDelayed(0, 3500L);
        }
    }

    public void disableOnPreviewFrameIfPossible() {
        synchronized (mPreviewFrameCallbackLock) {
            // If frames were requested since the open and a check was scheduled, both flags are
            // consumed and the callback is kept this once. Otherwise the callback is removed once
            // the first preview is past; only a successful removal unlocks exposure and calls
            // onPreviewFrameStopped.
            if(mAfterPermissionCheckedFlag && mPreviewFrameCallbackRequestedFlag){
                mAfterPermissionCheckedFlag = false;
                mPreviewFrameCallbackRequestedFlag = false;
                return;
            }
            final long timestamp = System.currentTimeMillis();
            if (!isFirstPreviewPending() && mStateCamera.removeFrameCallback(this)) {
                mStateCamera.unlockExposure();
                onPreviewFrameStopped();
            }
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "disableOnPreviewFrameIfPossible cost time:" + (System.currentTimeMillis() - timestamp));
            }
        }
    }

    /**
     * Bound to the main looper and holding the camera weakly, so queued messages do not keep the
     * camera object alive; messages that arrive after it is collected are ignored.
     */
    private static class CameraHandler extends Handler {

        private WeakReference<MTCameraImpl> cameraRef;

        public CameraHandler(MTCameraImpl camera) {
            super(Looper.getMainLooper());
            cameraRef = new WeakReference<>(camera);
        }

        @Override
        public void handleMessage(Message msg) {
            final MTCameraImpl camera = cameraRef.get();
            if (camera == null) {
                return;
            }
            switch (msg.what) {
                // Message 0 is the delayed frame-callback check posted by scheduleCheckPermission.
                case 0:
                    if (Logger.isEnabled()) {
                        Logger.warn(TAG, "run check camera permission denied.");
                    }
                    camera.disableOnPreviewFrameIfPossible();
                    break;
            }
        }
    }

    /**
     * 切换前后摄像头完成
     */
    @CameraThread
    protected void onSwitchCameraSuccess() {
        // Clearing the flag ends the switch state in isCameraProcessing; afterCameraStartPreview
        // calls this on the first start after a front/back switch.
        mSwitchingFrontAndBackFlag.set(false);

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "Switch camera success.");
            Logger.debug(TAG, "----------------------- Switch Camera Finish ------------------------");
        }
    }

    /**
     * 切换基础摄像头完成
     */
    @CameraThread
    private void finishChangeBaseCamera() {
        // Clears the pending base camera; onCameraClosed installs a base camera only while both
        // this flag and mBaseCamera are set.
        mChangeBaseCameraFlag.set(false);
        mBaseCamera = null;

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "Change base camera success.");
            Logger.debug(TAG, "----------------------- Change Base Camera Finish ------------------------");
        }
    }

    /**
     * 切换定制监听回调
     */
    private void changeBaseCamera(boolean reopen) {
        final BaseCamera baseCamera = mBaseCamera;

        // The runnable registers this object as error, picture, camera, autofocus and shutter
        // listener on the new base camera when the state camera runs it. With reopen, the camera
        // opens with a freshly resolved id and the focus-exposure receivers get the new camera's
        // handler.
        mStateCamera.changeBaseCamera(baseCamera, new Runnable() {
            @Override
            public void run() {
                baseCamera.addErrorListener(MTCameraImpl.this);
                baseCamera.addPictureListener(MTCameraImpl.this);
                baseCamera.addCameraListener(MTCameraImpl.this);
                baseCamera.addAutoFocusListener(MTCameraImpl.this);
                baseCamera.addShutterListener(MTCameraImpl.this);
            }
        });

        if (!reopen) {
            return;
        }
        prepareOpenCamera();

        mStateCamera.openCamera(getCameraIdToOpen(), 6000L);

        // 广播重新设置了对焦测光
        ArrayList<NodesReceiver> nodesReceiverLists = mNodesServer.getNodesReceivers();
        for (int i = 0; i < nodesReceiverLists.size(); i++) {
            if (nodesReceiverLists.get(i) instanceof NodeFocusExposureReceiver) {
                NodeFocusExposureReceiver focusExposureReceiver = (NodeFocusExposureReceiver) nodesReceiverLists.get(i);
                focusExposureReceiver.setFocusExposure(mBaseCamera.getFocusExposure());
            }
        }
    }

    /**
     * 初始化 StateCamera 缩放比
     */
    private void initZoomRatio() {
        // Example: a strategy minimum of 0.6 sets 0.6, while null, 0 or a negative value falls
        // back to the default ratio.
        if (!mZoomEnabled) {
            return;
        }
        Double cameraRatio = mStrategyAdapter.getBackFacingMinZoomValue();
        if (cameraRatio != null && cameraRatio > 0) {
            mStateCamera.setZoomRatio(cameraRatio.floatValue());
        } else {
            mStateCamera.setZoomRatio(ZoomRatioUtils.getDefaultZoomRatio());
        }
    }

    @CameraThread
    protected void bindSurface() {
        // Binds only when the state camera allows an operation. A holder takes precedence over a
        // texture, and nothing is bound when neither is set.
        if (mStateCamera.canStartOperation()) {
            SurfaceHolder surfaceHolder = mSurfaceHolder;
            if (surfaceHolder != null) {
                mStateCamera.setPreviewDisplay(surfaceHolder);
            } else {
                SurfaceTexture surfaceTexture = mSurfaceTexture;
                if (surfaceTexture != null) {
                    mStateCamera.setPreviewTexture(surfaceTexture);
                }
            }
        }
    }

    @CameraThread
    protected void unbindSurface() {
        // Clears only one surface, the holder if present and otherwise the texture; the camera's
        // display or texture is reset only when it allows an operation.
        if (mSurfaceHolder != null) {
            mSurfaceHolder = null;
            if (mStateCamera.canStartOperation()) {
                mStateCamera.setPreviewDisplay(null);
            }
        } else if (mSurfaceTexture != null) {
            mSurfaceTexture = null;
            if (mStateCamera.canStartOperation()) {
                mStateCamera.setPreviewTexture(null);
            }
        }
    }

    /**
     * 计算照片相对显示区域的归一化裁剪区域
     */
    @NonNull
    private RectF calcCropRect(@NonNull PictureSize pictureSize, @NonNull Rect displayRect) {
        float pw = pictureSize.width;
        float ph = pictureSize.height;
        // Without mirror the display's height is used as width and its width as height. Example: a
        // 4000x3000 picture and a 1080x1920 display with no mirror give dw 1920 and dh 1080, a
        // picture ratio of 1.333 below a display ratio of 1.778. Then scaled = 1920 / 1.333 = 1440
        // and offset = (1440 - 1080) / 2 / 1440 = 0.125, giving (0.125, 0, 0.875, 1). Equal ratios
        // return the full unit rect.
        float dw = displayRect.height();
        float dh = displayRect.width();
        if (mCameraMirror.get()) {
            dw = displayRect.width();
            dh = displayRect.height();
        }
        float pictureRatio = pw / ph;
        float displayRatio = dw / dh;

        RectF calCropRect;

        if ((pictureRatio > displayRatio && !mCameraMirror.get()) || (pictureRatio < displayRatio && mCameraMirror.get())) {
            float scaled = dh * pictureRatio;
            float offset = (scaled - dw) / 2.0f / scaled;
            calCropRect = new RectF(0, offset, 1, 1 - offset);
        } else if ((pictureRatio < displayRatio && !mCameraMirror.get()) || (pictureRatio > displayRatio && mCameraMirror.get())) {
            float scaled = dw / pictureRatio;
            float offset = (scaled - dh) / 2.0f / scaled;
            calCropRect = new RectF(offset, 0, 1 - offset, 1);
        } else {
            calCropRect = new RectF(0, 0, 1, 1);
        }
        return calCropRect;
    }
}
