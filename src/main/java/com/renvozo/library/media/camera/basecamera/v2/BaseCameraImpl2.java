/*
 * Drives one Camera2 device through opening, preview, parameter changes, auto focus and JPEG
 * capture, and reports each step through the notify methods inherited from AbsBaseCamera.
 * openCamera posts an OpenCameraTask to the camera thread. Its DeviceStateCallback stores the
 * device, builds cameraExecutor and the StillCaptureController, and calls tryStartPreview. Once a
 * surface is set, startPreview builds a regular capture session, or an extension session on API
 * 31+, and both paths continue in startPreviewWithSurface. The ValueHolder fields (flash, focus
 * mode, AE/AF regions, exposure, locks) are bound into the RequestParameters behind every request,
 * so focus calls and the ParametersEditor change them and then queue a resend of the repeating
 * request on cameraExecutor. The static sCameraReady condition is closed before a timed open and
 * opened again whenever a device closes or an open fails, and closeCamera tears everything down on
 * the camera thread.
 */
package com.renvozo.library.media.camera.basecamera.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.ExtensionSessionConfiguration;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.renvozo.library.media.AutoFocusNotifier;
import com.renvozo.library.media.CaptureRequestHolder;
import com.renvozo.library.media.CaptureSessionWrapper;
import com.renvozo.library.media.CaptureStateDispatcher;
import com.renvozo.library.media.CropRegionCalculator;
import com.renvozo.library.media.FocusMeteringController;
import com.renvozo.library.media.PictureDataHandler;
import com.renvozo.library.media.PictureImageReader;
import com.renvozo.library.media.RequestParameters;
import com.renvozo.library.media.RequestTemplateCache;
import com.renvozo.library.media.RequestTemplateFactory;
import com.renvozo.library.media.StillCaptureController;
import com.renvozo.library.media.ValueHolder;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.basecamera.AbsBaseCamera;
import com.renvozo.library.media.camera.basecamera.BaseCamera;
import com.renvozo.library.media.camera.basecamera.CameraInfoManager;
import com.renvozo.library.media.camera.camera3a.FocusExposureInterface;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.MTCameraExtensionDevice;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.util.CameraUtils;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RequiresApi
public class BaseCameraImpl2 extends AbsBaseCamera implements BaseCamera.OnAutoFocusListener {

    /**
     * The literal prefix plus the constructor's tag; it is also passed as the label argument of
     * SessionStateCallback, which logs under it.
     */
    final String logTag;
    Context context;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    /**
     * Written by onStart and onStop and read by OpenCameraTask, RetryOpenTask, the timed
     * openCamera and onOpened; volatile so those readers see the latest lifecycle state.
     */
    volatile boolean stopped;
    /**
     * Null until DeviceStateCallback.onOpened stores a device while not stopped. Most public calls
     * treat null as "not open" and return early. closeCamera, onOpenFailed and onDisconnected
     * clear it.
     */
    CameraDevice cameraDevice;
    private Surface previewSurface;
    /**
     * A single-thread executor made fresh for each opened device. It runs queued
     * setRepeatingRequest calls in the order they were made and is shut down and nulled by
     * closeCamera.
     */
    ThreadPoolExecutor cameraExecutor;
    /**
     * Created lazily the first time an extension session is configured and reused after that.
     * stopPreview clears its queue and closeCamera shuts it down.
     */
    private ThreadPoolExecutor extensionExecutor;
    StillCaptureController captureController;
    private CaptureSessionWrapper captureSession;
    /**
     * cameraPrepared and surfaceSet gate tryStartPreview. notifyCameraPrepared fires only while
     * surfaceSet is true and cameraPrepared is false. Clearing a surface or closing the camera
     * resets both, so the next surface fires it again.
     */
    boolean cameraPrepared;
    private boolean surfaceSet;
    /**
     * Set only after startPreviewWithSurface finishes without error. stopPreview does nothing
     * unless it is true.
     */
    private boolean previewStarted;
    /**
     * Rebuilt by initCaptureRequest for every new session and nulled by closeCamera. The editor's
     * updateParameters skips all work while it is null.
     */
    private CaptureRequestHolder captureRequestBuilder;
    /**
     * Filled by loadCameraInfo. If that call throws before reaching this field, the field keeps
     * its previous value, which may be null.
     */
    private List<CameraInfo> wideCameraInfos;
    /**
     * Parameter holders bound into RequestParameters by initCaptureRequest, so a write reaches the
     * device on the next repeating request. flashModeParam and aeLockParam are also handed to
     * StillCaptureController. closeCamera resets regions, exposure and both locks, but keeps the
     * flash and focus modes.
     */
    ValueHolder<String> flashModeParam = new ValueHolder<>(null);
    private ValueHolder<String> focusModeParam = new ValueHolder<>(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    private ValueHolder<MeteringRectangle[]> aeRegionsParam = new ValueHolder<>(null);
    private ValueHolder<MeteringRectangle[]> afRegionsParam = new ValueHolder<>(null);
    private ValueHolder<Integer> exposureParam = new ValueHolder<>(0);
    ValueHolder<Boolean> aeLockParam = new ValueHolder<>(false);
    private ValueHolder<Boolean> afLockParam = new ValueHolder<>(false);
    /**
     * Built from the sensor's active array and the camera's zoom limits in
     * startPreviewWithSurface. The request's onApply reads it for SCALER_CROP_REGION each time.
     */
    private CropRegionCalculator cropRegionCalculator;
    /**
     * The single JPEG reader for the current picture size. setupImageReader replaces it, and
     * closeCamera closes it.
     */
    private PictureImageReader pictureReader;
    /**
     * paused and stopRequested are both set by onPause. startPreview clears only stopRequested,
     * and clearPausedFlag clears paused. While either is true, preview failures go out as internal
     * errors instead of public ones.
     */
    private volatile boolean paused;
    private volatile boolean stopRequested;
    private FocusMeteringController focusMeteringController;
    /**
     * Counts consecutive CameraAccessException retries in OpenCameraTask. Only closeCamera resets
     * it to 0.
     */
    int openRetryCount = 0;
    /**
     * The camera info of the previous open. onOpened tells it the camera switched when a different
     * info object opens.
     */
    CameraInfo lastCameraInfo;
    CameraManager cameraManager;
    private List<MTCameraExtensionDevice> extensionDevices;
    /**
     * The pending delayed RetryOpenTask, if any. OpenCameraTask and closeCamera remove it first,
     * so at most one retry stays queued.
     */
    Runnable retryOpenTask;
    private final Object listenerLock = new Object();
    /**
     * Set when a focus run starts and cleared by startFocus and by the focus-finished handler, so
     * each run answers its callback at most once.
     */
    private FocusExposureInterface.AutoFocusCallback autoFocusCallback;
    /**
     * True from the start of a focus run until its result is handled. closeCamera checks it to
     * send a cancel notification.
     */
    private boolean autoFocusPending;

    /**
     * Forwards still-capture events to the camera thread. onCaptureFinished first reports a
     * failure if there was one, then calls notifyPictureStarted in both outcomes.
     */
    private CaptureStateDispatcher.CaptureListener sessionCallback = new CaptureStateDispatcher.CaptureListener() {
        @Override
        public void onPictureTaken() {
            runOnCameraThread(new Runnable() {
                @Override
                public void run() {
                    notifyPictureCaptured();
                }
            });
        }

        @Override
        public void onCaptureFinished(final boolean successful) {
            runOnCameraThread(new Runnable() {
                @Override
                public void run() {
                    if (!successful) {
                        notifyPictureFailed();
                    }
                    notifyPictureStarted();
                }
            });
        }

        @Override
        public void onCaptureStarted() {
        }
    };

    /**
     * Focus and exposure operations returned by getFocusExposure. Each setter updates the shared
     * holders and then queues a repeating-request resend on cameraExecutor, so the device sees the
     * change after the method returns.
     */
    private FocusExposureInterface focusExposureInterface = new FocusExposureInterface() {
        // Locks or unlocks AF and AE together in one resend, then reports the new lock state to
        // listeners.
        @Override
        public void setFocusLocked(boolean lock) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "lock ae af, set value:" + lock);
            }
            afLockParam.accept(lock);
            aeLockParam.accept(lock);
            setRepeatingRequest("lockAeAf");
            notifyStateChanged(lock);
        }

        @Override
        public void resetFocus() {

        }

        // Returns the camera itself, whose onAutoFocusStart, Done and Cancel forward to the
        // matching notify methods.
        @Override
        public BaseCamera.OnAutoFocusListener getAutoFocusListener() {
            return BaseCameraImpl2.this;
        }

        // A null or fixed focus mode cannot run a focus sweep, so the callback gets true at once
        // and only the request is resent. Any other mode stores the callback and starts
        // FocusMeteringController. Its result comes back through autoFocusListener.
        @Override
        public void setAutoFocusCallback(final FocusExposureInterface.AutoFocusCallback callback) {
            String focusMode = focusModeParam.get();
            boolean focusModeSupported = focusMode != null && !Camera.Parameters.FOCUS_MODE_FIXED.equals(focusMode);
            if (focusModeSupported) {
                autoFocusPending = true;
                autoFocusCallback = callback;
                focusMeteringController.start();
            } else {
                callback.onAutoFocusResult(true);
                setRepeatingRequest("autoFocus");
            }
        }

        // Maps each Area to a MeteringRectangle with the same rect and weight, in list order. Null
        // or empty input gives null, not an empty array.
        private MeteringRectangle[] toMeteringRectangles(final List<Area> areas) {
            if (areas == null || areas.isEmpty()) {
                return null;
            }
            MeteringRectangle[] rects = new MeteringRectangle[areas.size()];
            int i = 0;
            for (Area area : areas) {
                rects[i] = new MeteringRectangle(area.rect, area.weight);
                i++;
            }
            return rects;
        }

        // Regions are stored only if the camera reports support for that kind of area; on an
        // unsupported camera a change is dropped silently. The request is resent only when
        // applyImmediately is false. With true, the holders change but nothing is sent here. It
        // returns true in every case.
        @Override
        public boolean applyFocusParams(boolean applyImmediately, boolean aeRegionChanged, List<Area> aeRegions,
                         boolean afRegionChanged, List<Area> afRegions, boolean focusModeChanged, String focusMode) {
            if (aeRegionChanged && getCameraInfoImpl().isMeteringAreaSupported()) {
                aeRegionsParam.accept(toMeteringRectangles(aeRegions));
            }
            if (afRegionChanged && getCameraInfoImpl().isFocusAreaSupported()) {
                afRegionsParam.accept(toMeteringRectangles(afRegions));
            }
            if (focusModeChanged) {
                focusModeParam.accept(focusMode);
            }

            if (!applyImmediately) {
                setRepeatingRequest("resetFocusAndMetering");
            }
            return true;
        }

        // Drops the waiting callback before cancelling, so a result from the cancelled run finds
        // no callback and reaches no caller.
        @Override
        public void startFocus() {
            autoFocusCallback = null;
            focusMeteringController.cancel();
        }

        // Changes only the AE lock and leaves the AF lock as it is, then resends the request and
        // reports the state.
        @Override
        public void setMeteringLocked(boolean lockAe) {
            aeLockParam.accept(lockAe);
            setRepeatingRequest("lockAe");
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "lockAE, set value:" + lockAe);
            }
            notifyStateChanged(lockAe);
        }
    };

    /**
     * Posts the focus result to the camera handler before touching autoFocusCallback. The callback
     * runs only while a device and a handler still exist, and is cleared in every case. If there
     * is no handler, the result is dropped and autoFocusPending stays true.
     */
    private AutoFocusNotifier.FocusListener autoFocusListener = new AutoFocusNotifier.FocusListener() {
        @Override
        public void onFocusFinished(final boolean success) {
            Handler handler = getCameraHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        autoFocusPending = false;
                        FocusExposureInterface.AutoFocusCallback autoFocusCallback = BaseCameraImpl2.this.autoFocusCallback;
                        if (autoFocusCallback != null && cameraDevice != null && getCameraHandler() != null) {
                            autoFocusCallback.onAutoFocusResult(success);
                        }
                        BaseCameraImpl2.this.autoFocusCallback = null;
                    }
                });
            }
        }
    };

    /**
     * Holds the camera and the surface through weak references, so a late session callback keeps
     * neither alive.
     */
    private static class SessionStateCallback extends CameraCaptureSession.StateCallback {

        private WeakReference<BaseCameraImpl2> ownerRef;
        private WeakReference<Surface> surfaceRef;
        private String cameraId;

        public SessionStateCallback(String cameraId, BaseCameraImpl2 impl, Surface surface) {
            this.cameraId = cameraId;
            ownerRef = new WeakReference<>(impl);
            surfaceRef = new WeakReference<>(surface);
        }

        /**
         * If the camera or the surface has been collected by the time configuration succeeds, the
         * new session is closed at once instead of being used; a failure to close is only logged.
         */
        @Override
        public void onConfigured(@NonNull CameraCaptureSession captureSession) {
            BaseCameraImpl2 baseCameraImpl2 = ownerRef.get();
            Surface surface = surfaceRef.get();
            if (Logger.isEnabled()) {
                Logger.debug(cameraId, "onConfigured startPreview createCaptureSession success. baseCameraImpl2:" + baseCameraImpl2 + " surface:" + surface);
            }
            if (baseCameraImpl2 == null || surface == null) {
                try {
                    captureSession.close();
                } catch (Exception e) {
                    Logger.printThrowable(cameraId, e);
                }
                return;
            }
            baseCameraImpl2.onSessionConfigured(captureSession, surface);
        }

        /**
         * Reports INTERNAL_START_PREVIEW_ERROR through the owner, or does nothing if the owner has
         * been collected.
         */
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession captureSession) {
            BaseCameraImpl2 baseCameraImpl2 = ownerRef.get();
            if (Logger.isEnabled()) {
                Logger.error(cameraId, "onConfigureFailed Failed to start preview. baseCameraImpl2:" + baseCameraImpl2);
            }
            if (baseCameraImpl2 == null) {
                return;
            }
            baseCameraImpl2.onStartPreviewFailed();
        }
    }

    /**
     * Posted with a 500 ms delay by OpenCameraTask after a CameraAccessException. It reopens the
     * same id unless the camera has been stopped since.
     */
    class RetryOpenTask implements Runnable {

        private String retryCameraId;

        public RetryOpenTask(String cameraId) {
            this.retryCameraId = cameraId;
        }

        @Override
        public void run() {
            Logger.debug(logTag, "retry open camera " + stopped);
            if (!stopped) {
                openCamera(retryCameraId);
            }
        }
    }


    /**
     * Loads all camera info inside the init_camera_info statistics span and attaches the info
     * summary when the config enables it. A load failure is reported as FAILED_TO_GET_CAMERA_INFO
     * and does not throw out of the constructor.
     */
    public BaseCameraImpl2(String tag, Context context) {
        logTag = "BaseCameraImpl2" + tag;
        this.context = context;

        EventsStatisticsManager.getInstance().getOpenCameraStatistics().begin("init_camera_info");
        if (GlobalResource.Companion.getInstance().getConfig().isCameraInfoStatisticsEnabled()) {
            EventsStatisticsManager.getInstance().getOpenCameraStatistics().setCameraInfoSummary(CameraInfoManager.getCameraInfoSummary());
        }

        loadCameraInfo();

        EventsStatisticsManager.getInstance().getOpenCameraStatistics().end("init_camera_info");
    }

    // Gives the helper classes of this package access to the shared camera-ready condition.
    static ConditionVariable getCameraReadyCondition() {
        return sCameraReady;
    }

    /**
     * Writes ON for TRUE and OFF for FALSE or null. The value goes into the current
     * captureRequestBuilder, and nothing is written if either that field or the passed builder is
     * null.
     */
    private void applyVideoStabilization(Boolean videoStabilization, CaptureRequestHolder requestBuilder) {
        if (requestBuilder != null) {
            CaptureRequestHolder builder = captureRequestBuilder;
            if (builder != null) {
                int videoStabilizationMode = videoStabilization != null && videoStabilization ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON
                        : CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF;
                builder.put(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, videoStabilizationMode);
            }
        }
    }

    /**
     * Closes any half-opened device, then opens the ready condition. A caller blocked in
     * openCamera(cameraId, timeout) therefore resumes instead of waiting for its timeout.
     */
    final void onOpenFailed(@NonNull String event) {
        if (Logger.isEnabled()) {
            Logger.warn(logTag, "Failed to open camera.");
        }
        try {
            // A close that throws is only printed, so the ready condition below still opens and
            // the failure is still reported.
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sCameraReady.open();
        notifyCameraEvent(event);
        notifyOpenError(event);
    }

    /**
     * Refreshes the front, back, full list, extension devices, manager and wide list in that
     * order. If it throws partway, fields set before the failure keep their new values and later
     * ones keep their old values.
     */
    private void loadCameraInfo() {
        try {
            CameraInfoManager.CameraInfo2Set cameraInfo2Set = CameraInfoManager.getCameraInfo2Set(context);
            setFrontCameraInfo(cameraInfo2Set.getFrontCamera());
            setBackCameraInfo(cameraInfo2Set.getBackCamera());
            setCameraInfoList(cameraInfo2Set.getCameraInfos());
            extensionDevices = cameraInfo2Set.getExtensionDevices();
            cameraManager = cameraInfo2Set.getCameraManager();
            wideCameraInfos = cameraInfo2Set.getWideCameraInfos();
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                Logger.printThrowable(logTag, e);
            }
            notifyOpenError("FAILED_TO_GET_CAMERA_INFO");
        }
    }

    /**
     * Accepts only a two-element {min, max} array. For example {15, 30} becomes Range[15, 30] on
     * CONTROL_AE_TARGET_FPS_RANGE; a null builder or any other length is ignored.
     */
    private void applyPreviewFpsRange(int[] previewFpsRange, CaptureRequestHolder requestBuilder) {
        if (previewFpsRange == null || previewFpsRange.length != 2 || requestBuilder == null) {
            return;
        }
        requestBuilder.put(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range.create(previewFpsRange[0], previewFpsRange[1]));
    }

    private void onStartPreviewFailed() {
        if (Logger.isEnabled()) {
            Logger.error(logTag, "Failed to start preview.");
        }
        if (Logger.isOnlineLogEnabled()) {
            Logger.onlineLog(logTag, "startPreview onConfigureFailed");
        }
        notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
    }

    /**
     * Closes any earlier reader, so only one exists. The new reader matches the current picture
     * size, uses JPEG and holds at most one image at a time. It needs currentCameraInfo and its
     * picture size to be non-null.
     */
    private void setupImageReader() {
        if (pictureReader != null) {
            pictureReader.close();
            pictureReader = null;
        }
        EventsStatisticsManager.getInstance().getPictureStatistics().recordPictureSize(currentCameraInfo.getPictureSize().width, currentCameraInfo.getPictureSize().height);
        ImageReader imageReader = ImageReader.newInstance(currentCameraInfo.getPictureSize().width, currentCameraInfo.getPictureSize().height,
                ImageFormat.JPEG, 1);
        pictureReader = new PictureImageReader(imageReader, getCameraHandler());
    }

    /**
     * Sizes whichever preview target is set to the chosen preview size. startPreview runs this
     * before creating the session.
     */
    private void updateSurfaceSize() {
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(getCameraInfoImpl().previewSize.width, getCameraInfoImpl().previewSize.height);
        }
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(getCameraInfoImpl().previewSize.width, getCameraInfoImpl().previewSize.height);
        }
    }

    /**
     * Copies the AF regions reported in each completed result onto the camera info. A missing key,
     * or a read that throws, clears the stored rects. A result whose regions hold no rect leaves
     * the previous rects in place. For example, two regions with rects store a list of two.
     */
    private void updateAfRegions(TotalCaptureResult result) {
        MeteringRectangle[] afRegions = null;
        try {
            afRegions = result.get(CaptureResult.CONTROL_AF_REGIONS);
        } catch (Exception e) {
            Logger.printThrowable(logTag, e);
        }
        if (afRegions != null) {
            int len = afRegions.length;

            List<Rect> areaList = new ArrayList<>();

            for (int i = 0; i < len; i++) {
                Rect rect = afRegions[i].getRect();
                if (rect != null) {
                    areaList.add(rect);
                }
            }

            if (currentCameraInfo != null && areaList.size() > 0) {
                ((CameraInfoImpl2) currentCameraInfo).setFocusAreaRects(areaList);
            }

        } else {
            if (currentCameraInfo != null) {
                ((CameraInfoImpl2) currentCameraInfo).setFocusAreaRects(null);
            }
        }
    }

    /**
     * Runs once a session exists. It builds the preview request, the focus controller and a still
     * request that targets both the JPEG reader and the preview surface, then attaches them to
     * captureController. It also seeds holders and zoom from the camera info and starts the
     * repeating request. previewStarted and notifyStartPreview happen only if every step
     * succeeded.
     */
    private void startPreviewWithSurface(Surface previewSurface) {
        try {
            initCaptureRequest(previewSurface);
            // The controller gets the current session and request, so it is rebuilt for every new
            // session.
            focusMeteringController = new FocusMeteringController(cameraExecutor, captureSession,
                    captureRequestBuilder, aeRegionsParam, afRegionsParam, autoFocusListener);
            // The still-capture holder is built from the preview holder and adds the JPEG surface
            // as its picture target.
            CaptureRequestHolder captureBuilder = new CaptureRequestHolder(captureRequestBuilder);
            captureBuilder.addPictureTarget(pictureReader.getSurface());
            captureBuilder.addTarget(previewSurface);

            // Each JPEG byte array from the reader becomes a new PictureInfo that carries only the
            // data and is passed to notifyPictureSaved.
            PictureDataHandler pictureCallback = new PictureDataHandler(getCameraHandler(), pictureReader, new PictureDataHandler.PictureCallback() {
                @Override
                public void onPictureData(final byte[] data) {
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo.data = data;
                    notifyPictureSaved(pictureInfo);
                }
            });

            captureController.attach(captureSession, captureBuilder, captureRequestBuilder, pictureCallback, sessionCallback);

            // Reseeds flash and focus mode from the camera info and builds the crop calculator
            // from the sensor's active array. It passes the stored zoom through clampZoom and
            // reports it, then reapplies the saved fps range and exposure, so a restarted preview
            // keeps earlier settings.
            if (getCameraInfoImpl() != null) {
                flashModeParam.accept(getCameraInfoImpl().flashMode);
                focusModeParam.accept(getCameraInfoImpl().focusMode);
                Rect rect = getCameraInfoImpl().characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                cropRegionCalculator = new CropRegionCalculator(rect, getCameraInfoImpl().getMaxZoom(),
                        getCameraInfoImpl().getMinZoom());
                getCameraInfoImpl().zoom = cropRegionCalculator.clampZoom(getCameraInfoImpl().zoom);
                notifyZoomChanged(getCameraInfoImpl().zoom);
                applyPreviewFpsRange(getCameraInfoImpl().previewFpsRange, captureRequestBuilder);
                exposureParam.accept(getCameraInfoImpl().exposure);
            }

            // If the first call throws, it is tried once more. A second failure goes to the outer
            // handlers.
            try {
                captureSession.setRepeatingRequest(1, captureRequestBuilder);

            } catch (Exception e) {
                captureSession.setRepeatingRequest(1, captureRequestBuilder);
            }

            if (Logger.isEnabled()) {
                Logger.debug(logTag, "Success to start preview.");
            }
        } catch (Exception e) {
            // Errors are logged and reported online only when the preview is not being paused or
            // stopped and a device still exists.
            if (!paused && !stopRequested && cameraDevice != null) {
                if (Logger.isOnlineLogEnabled()) {
                    Logger.onlineLog(logTag, "startPreview config exception-" + e.getMessage());
                }
                if (Logger.isEnabled()) {
                    Logger.printThrowable(logTag, e);
                }
                OnlineLogHelper.reportException(e);
            }
            // With no device, nothing is reported. During a pause or stop the error is internal;
            // otherwise listeners get START_PREVIEW_ERROR.
            if (cameraDevice == null) {
                return;
            }
            if (paused || stopRequested) {
                notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
                return;
            }
            notifyOpenError("START_PREVIEW_ERROR");
            return;
        } catch (Throwable throwable) {
            if (cameraDevice == null) {
                return;
            }
            if (!paused && !stopRequested) {
                notifyOpenError("START_PREVIEW_ERROR");
                throw throwable;
            }
            notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
            return;
        }
        previewStarted = true;
        notifyStartPreview();
    }

    /**
     * Queues a resend of the preview request on cameraExecutor, so resends run in the order they
     * were requested. The task reads captureSession and captureRequestBuilder when it runs, not
     * when it was queued. Failures are only logged, with the action name.
     */
    private void setRepeatingRequest(String action) {
        cameraExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    captureSession.setRepeatingRequest(CameraDevice.TEMPLATE_PREVIEW, captureRequestBuilder);
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "setRepeatingRequest Exception In Action : " + action);
                        Logger.printThrowable(logTag, e);
                    }
                }
            }
        });
    }

    /**
     * The API 31+ path for an extension mode. Its outputs are the JPEG reader and the preview
     * surface, its state callbacks run on cameraExecutor, and configuration continues in
     * startPreviewWithSurface.
     */
    @RequiresApi
    private void startPreviewExtensionSession(String extensionMode) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "startPreviewExtensionSession:" + extensionMode);
        }

        // Calls getPreviewSurface again instead of reading the previewSurface field. For a
        // texture, that gives a second Surface object over the same texture.
        Surface surface = getPreviewSurface();

        CameraExtensionSession.StateCallback stateCallback = new CameraExtensionSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraExtensionSession session) {
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "startPreviewExtensionSession onConfigured:" + session);
                }

                // Created once and then reused across extension sessions until closeCamera shuts
                // it down.
                if (extensionExecutor == null) {
                    extensionExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "CameraPreviewExecutor");
                        }
                    });
                }

                captureSession = new CaptureSessionWrapper(extensionExecutor, session);


                startPreviewWithSurface(surface);
            }

            @Override
            public void onConfigureFailed(@NonNull CameraExtensionSession session) {
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "startPreviewExtensionSession onConfigureFailed");
                }
                notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
            }

            @Override
            public void onClosed(@NonNull CameraExtensionSession session) {
                super.onClosed(session);
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "startPreviewExtensionSession onClosed:" + session);
                }
            }
        };

        // Outputs are listed with the JPEG reader first and then the preview surface.
        ArrayList<OutputConfiguration> outputConfigurations = new ArrayList<>();
        outputConfigurations.add(new OutputConfiguration(pictureReader.getSurface()));
        outputConfigurations.add(new OutputConfiguration(surface));

        ExtensionSessionConfiguration configuration = new ExtensionSessionConfiguration(BaseCameraInfo2.toExtensionMode(extensionMode),
                outputConfigurations,
                cameraExecutor,
                stateCallback
        );

        // A CameraAccessException is rethrown unchecked and ends up in startPreview's catch, which
        // only logs it.
        try {
            cameraDevice.createExtensionSession(configuration);
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Maps a CameraAccessException reason to the code that onOpenFailed reports. Any reason not
     * listed becomes OPEN_ERROR_CAMERA_2.
     */
    final String getOpenErrorCode(int reason) {
        switch (reason) {
            case CameraAccessException.CAMERA_DISABLED:
                return "OPEN_ERROR_CAMERA_DISABLED";
            case CameraAccessException.CAMERA_DISCONNECTED:
                return "CAMERA_DISCONNECTED";
            case CameraAccessException.CAMERA_ERROR:
                return "OPEN_ERROR_CAMERA_DEVICE";
            case CameraAccessException.CAMERA_IN_USE:
                return "OPEN_ERROR_CAMERA_IN_USE";
            case CameraAccessException.MAX_CAMERAS_IN_USE:
                return "OPEN_ERROR_MAX_CAMERAS_IN_USE";
            default:
                return "OPEN_ERROR_CAMERA_2";
        }
    }

    /**
     * The regular-session counterpart of the extension onConfigured: it wraps the session with the
     * camera handler instead of an executor.
     */
    private void onSessionConfigured(CameraCaptureSession captureSession, Surface previewSurface) {
        if (Logger.isEnabled()) Logger.debug(logTag, "onCameraCaptureSessionConfigured startPreview createCaptureSession success.");
        this.captureSession = new CaptureSessionWrapper(getCameraHandler(), captureSession);
        startPreviewWithSurface(previewSurface);
    }

    /**
     * Runs on every request apply. Among supported ranges whose max is at most 30, the highest max
     * wins and a lower min breaks ties. For example [15,30], [30,30] and [7,24] give [15,30]. A
     * fixed range where min equals max is not applied, and null entries are skipped.
     */
    private void applyFpsRange(CaptureRequest.Builder builder) {
        if (currentCameraInfo == null || currentCameraInfo.getSupportedPreviewFpsRanges() == null) {
            return;
        }
        List<int[]> data = currentCameraInfo.getSupportedPreviewFpsRanges();
        if (data != null) {
            int size = data.size();
            int[] fps30OptimalFpsRange = null;
            // Prefer the highest upper bound up to 30 fps, then the lowest lower bound.
            for (int i = 0; i < size; i++) {
                int[] fpsRange = data.get(i);
                if (fpsRange != null && fpsRange[1] <= 30) {
                    if (fps30OptimalFpsRange == null) {
                        fps30OptimalFpsRange = fpsRange;
                    } else if (fpsRange[1] > fps30OptimalFpsRange[1]) {
                        fps30OptimalFpsRange = fpsRange;
                    } else if (fpsRange[1] == fps30OptimalFpsRange[1]) {
                        if (fpsRange[0] < fps30OptimalFpsRange[0]) {
                            fps30OptimalFpsRange = fpsRange;
                        }
                    }
                }
            }
            if (fps30OptimalFpsRange != null && fps30OptimalFpsRange[0] != fps30OptimalFpsRange[1]) {
                Range<Integer> fpsRange = new Range<>(fps30OptimalFpsRange[0], fps30OptimalFpsRange[1]);
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
            }
        }
    }

    /**
     * Works the same way as updateAfRegions, but for AE regions, which are stored as metering-area
     * rects.
     */
    private void updateAeRegions(TotalCaptureResult result) {
        MeteringRectangle[] aeRegions = null;
        try {
            aeRegions = result.get(CaptureResult.CONTROL_AE_REGIONS);
        } catch (Exception e) {
            Logger.printThrowable(logTag, e);
        }
        if (aeRegions != null) {
            int len = aeRegions.length;

            List<Rect> areaList = new ArrayList<>();

            for (int i = 0; i < len; i++) {
                Rect rect = aeRegions[i].getRect();
                if (rect != null) {
                    areaList.add(rect);
                }
            }

            if (currentCameraInfo != null && areaList.size() > 0) {
                ((CameraInfoImpl2) currentCameraInfo).setMeteringAreaRects(areaList);
            }

        } else {
            if (currentCameraInfo != null) {
                ((CameraInfoImpl2) currentCameraInfo).setMeteringAreaRects(null);
            }
        }
    }

    /**
     * Builds a fresh request holder for the current device. Templates come from a
     * RequestTemplateFactory over the device and flash holder, cached by RequestTemplateCache. The
     * holders and camera info are bound, so each apply reads their current values.
     */
    private void initCaptureRequest(Surface previewSurface) {
        RequestTemplateFactory templateFactory = new RequestTemplateFactory(cameraDevice, flashModeParam);
        RequestTemplateCache templateCache = new RequestTemplateCache(templateFactory);

        RequestParameters paramHolder = new RequestParameters(templateCache);
        paramHolder.bind(
                focusModeParam,
                aeRegionsParam,
                afRegionsParam,
                exposureParam,
                aeLockParam,
                afLockParam,
                getCameraInfoImpl()
        );

        (captureRequestBuilder = new CaptureRequestHolder(paramHolder) {
            // Each apply sets the crop region and fps range after the bound parameters.
            // cropRegionCalculator is assigned later in startPreviewWithSurface, before the first
            // repeating request.
            @Override
            protected void onApply(CaptureRequest.Builder builder) {
                super.onApply(builder);
                builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegionCalculator.get());
                applyFpsRange(builder);
            }
        }).setCaptureCallback(new CaptureResultDispatcher.ResultListener() {
            // Every completed result refreshes the AE and AF rects stored on the camera info.
            @Override
            public void onCaptureCompleted(@NonNull CaptureResultDispatcher session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                if (result == null) {
                    return;
                }
                updateAeRegions(result);
                updateAfRegions(result);
            }
        });
        captureRequestBuilder.put(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        captureRequestBuilder.addTarget(previewSurface);
    }

    /**
     * Fires notifyCameraPrepared at most once per device and surface pairing. It is called from
     * onOpened, both surface setters and apply when the preview size changes, and it does not
     * start the preview itself.
     */
    final void tryStartPreview() {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "checkCameraPrepared mIsSurfaceSet: " + surfaceSet + "，mIsCameraPrepared：" + cameraPrepared);
        }
        if (surfaceSet && !cameraPrepared) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "ok now let's start preivew.");
            }
            notifyCameraPrepared();
            this.cameraPrepared = true;
        }
    }

    /**
     * A plain cast of currentCameraInfo. It is null before the first open and after closeCamera.
     */
    final CameraInfoImpl2 getCameraInfoImpl() {
        return (CameraInfoImpl2) currentCameraInfo;
    }

    /**
     * A SurfaceHolder takes precedence over a texture. A texture gets a new Surface on every call,
     * which startPreview must release when it replaces it. It returns null if neither is set.
     */
    private Surface getPreviewSurface() {
        if (surfaceHolder != null) {
            return surfaceHolder.getSurface();
        } else if (surfaceTexture != null) {
            return new Surface(surfaceTexture);
        }
        return null;
    }

    /**
     * Accepted only while a device is open. Passing the current texture again does nothing, and
     * null clears the texture and the prepared state.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture surface) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "setSurface SurfaceTexture");
        }
        if (cameraDevice == null) {
            if (Logger.isEnabled()) {
                Logger.error(logTag, "You must open camera before set surface.");
            }
            return;
        }
        if (surface != null && surface != surfaceTexture) {
            try {
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "Set camera preview surface.");
                }
                this.surfaceTexture = surface;
                surfaceSet = true;
                // An exception thrown by a listener inside tryStartPreview is reported as
                // SET_SURFACE_ERROR, unless the camera is paused.
                tryStartPreview();
            } catch (Exception e) {
                if (Logger.isEnabled()) {
                    Logger.printThrowable(logTag, e);
                    Logger.error(logTag, "Failed to set preview surface texture.");
                }
                if (paused) {
                    return;
                }
                notifyOpenError("SET_SURFACE_ERROR");
            }
        } else if (surface == null) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "Clear camera preview surface.");
            }
            this.surfaceTexture = null;
            surfaceSet = false;
            cameraPrepared = false;
        }
    }

    @Override
    public void setFocusAndExposureArea(int displayPointX, int displayPointY, Rect displayBounds, int previewWidth, int previewHeight, boolean isMirror, boolean swapXY) {
    }

    @Override
    public int getCameraRotation() {
        return 2;
    }

    @Override
    public boolean hasCurrentCamera() {
        return cameraDevice != null;
    }

    /**
     * Adding and removing frame callbacks share listenerLock, so the two never run on the base
     * list at the same time.
     */
    @Override
    public boolean removeFrameCallback(BaseCamera.FrameCallback callback) {
        synchronized (listenerLock) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "removeOnPreviewFrameListener");
            }
            return super.removeFrameCallback(callback);
        }
    }

    @Override
    public void addFrameCallback(BaseCamera.FrameCallback callback) {
        synchronized (listenerLock) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "addOnPreviewFrameListener");
            }
            super.addFrameCallback(callback);
        }
    }

    /**
     * Returns the id of the first available wide camera with that facing, or null if there is
     * none.
     */
    @Override
    public String getAvailableWideCameraId(String facing) {
        // Only BaseCameraInfo2 entries can match; other info types are skipped. When several are
        // available, list order decides which id is returned.
        for (CameraInfo info :
                wideCameraInfos) {
            if (info.getFacing().equals(facing) && info instanceof BaseCameraInfo2) {
                BaseCameraInfo2 cameraInfoImpl2 = (BaseCameraInfo2) info;
                if (cameraInfoImpl2.isAvailable()) {
                    return info.getCameraId();
                }
            }
        }
        return null;
    }

    /**
     * A linear search by id. Objects.equals lets a null id match a device whose id is also null,
     * and a null list gives null.
     */
    @Override
    public MTCameraExtensionDevice getExtensionDevice(String cameraId) {
        if (extensionDevices == null) {
            return null;
        }
        int len = extensionDevices.size();

        for (int i = 0; i < len; i++) {
            if (Objects.equals(cameraId, extensionDevices.get(i).getCameraId())) {
                return extensionDevices.get(i);
            }
        }

        return null;
    }

    @Override
    public Camera.Parameters getParameters() {
        return null;
    }

    /**
     * On API 31+, every resume clears CameraInfoManager's cache and reloads all camera info
     * fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 31) {
            CameraInfoManager.clearCache();
            loadCameraInfo();
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void onAutoFocusStart() {
        notifyAutoFocusStart();
    }

    @Override
    public void onAutoFocusDone() {
        notifyAutoFocusDone();
    }

    @Override
    public void onAutoFocusCancel() {
        notifyAutoFocusCancel();
    }

    /**
     * Clears only paused. stopRequested stays set until the next startPreview reaches session
     * creation.
     */
    @Override
    public void clearPausedFlag() {
        paused = false;
    }

    @Override
    public FocusExposureInterface getFocusExposure() {
        return focusExposureInterface;
    }

    /**
     * True when any available camera in the list has that facing.
     */
    @Override
    public boolean hasAvailableCamera(String facing) {
        for (CameraInfo info :
                cameraInfoList) {
            if (info.getFacing().equals(facing) && info instanceof BaseCameraInfo2) {
                BaseCameraInfo2 cameraInfoImpl2 = (BaseCameraInfo2) info;
                if (cameraInfoImpl2.isAvailable()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Refuses unless preview has started. On the camera thread, the repeating request stops and
     * the session stays open, because startPreview aborts and resets it later.
     */
    @Override
    public void stopPreview() {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "stopPreview");
        }

        if (!previewStarted) {
            if (Logger.isEnabled()) {
                Logger.error(logTag, "You must start preview before stop preview.");
            }
            return;
        }

        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drops queued tasks that have not started on both executors, such as pending
                    // resends, so they do not run after the stop. A task already running is not
                    // interrupted.
                    cameraExecutor.getQueue().clear();
                    if (extensionExecutor != null) {
                        extensionExecutor.getQueue().clear();
                    }
                    focusMeteringController.cancel();
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Stop preview.");
                    }
                    notifyCameraReleased();
                    captureSession.stopRepeating();
                } catch (Exception e) {
                    if (Logger.isEnabled()) Logger.error(logTag, "Failed to stop preview: " + e.getMessage());
                } finally {
                    // Runs even if a step above throws, so previewStarted is always cleared and
                    // the after-stop callback always fires.
                    previewStarted = false;
                    notifyAfterStopPreview();
                }
            }
        });
    }

    @Override
    public void setPictureFormat(int pictureFormat) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "setDisplayRotation");
        }
        getCameraInfoImpl().setDisplayRotation(pictureFormat);
    }

    @Override
    public void unlockExposure() {

    }

    /**
     * Needs an open device and a set surface, or it reports INTERNAL_START_PREVIEW_ERROR at once.
     * The rest runs on the camera thread, and the session callback continues in
     * startPreviewWithSurface.
     */
    @Override
    public void startPreview() {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "startPreview");
        }
        if (cameraDevice == null) {
            if (Logger.isEnabled()) {
                Logger.error(logTag, "You must open camera before start preview.");
            }
            notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
            return;
        }
        if (!surfaceSet) {
            if (Logger.isEnabled()) {
                Logger.error(logTag, "You must set surface before start preview.");
            }
            if (Logger.isOnlineLogEnabled()) {
                Logger.onlineLog(logTag, "startPreview not set surface");
            }
            notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
            return;
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    EventsStatisticsManager.getInstance().getOpenCameraStatistics().end("wait_start_preview");
                    EventsStatisticsManager.getInstance().getOpenCameraStatistics().begin("start_preview");
                    // The old session is aborted and reset before the reader and surfaces are
                    // rebuilt, so it no longer targets outputs that are about to be replaced.
                    if (captureSession != null) {
                        captureSession.abortCaptures();
                        captureSession.resetSession();
                    }
                    notifyPreviewStopped();
                    // Surface size and the JPEG reader are rebuilt here, so size changes staged by
                    // the editor take effect only on the next startPreview.
                    updateSurfaceSize();
                    setupImageReader();
                    Surface oldPreviewSurface = previewSurface;
                    previewSurface = getPreviewSurface();
                    // A texture-backed Surface is a new object each time, so the old one is
                    // released when replaced. A holder's Surface belongs to the holder and is left
                    // alone.
                    if (oldPreviewSurface != null && oldPreviewSurface != previewSurface && surfaceHolder == null) {
                        oldPreviewSurface.release();
                    }
                    try {
                        // Bails out if paused, stopped, the Activity is finishing, or either
                        // output surface is invalid. Any exception from these checks is swallowed,
                        // and session creation goes ahead.
                        if (paused || stopped || (context != null && context instanceof Activity
                                && ((Activity) context).isFinishing()) || !previewSurface.isValid() || !pictureReader.getSurface().isValid()) {
                            notifyOpenInterError("INTERNAL_START_PREVIEW_ERROR");
                            if (Logger.isOnlineLogEnabled()) {
                                Logger.onlineLog(logTag, "startPreview some reason interrupt");
                            }
                            return;
                        }
                    } catch (Exception e) {
                    }
                    // Cleared only here, so a pause that arrives after this point is again seen by
                    // the error handling in startPreviewWithSurface.
                    stopRequested = false;
                    // An extension camera info with any mode other than NONE takes the
                    // extension-session path instead of the regular one.
                    if (Build.VERSION.SDK_INT >= 31) {
                        if (getCameraInfoImpl() instanceof CameraInfoImpl2Extension) {
                            CameraInfoImpl2Extension extension = (CameraInfoImpl2Extension) getCameraInfoImpl();
                            String extensionMode = extension.getExtensionType();
                            if (!Objects.equals(extensionMode, "NONE")) {
                                startPreviewExtensionSession(extensionMode);
                                return;
                            }
                        }
                    }
                    // With a null handler, session callbacks arrive on the calling thread's
                    // looper.
                    cameraDevice.createCaptureSession(Arrays.asList(previewSurface, pictureReader.getSurface())
                            , new SessionStateCallback(logTag, BaseCameraImpl2.this, previewSurface),
                            null);

                } catch (Exception e) {
                    // Exceptions here are logged only when not pausing or stopping, and listeners
                    // receive no error.
                    if (!paused && !stopRequested) {
                        if (Logger.isOnlineLogEnabled()) {
                            Logger.onlineLog(logTag, "startPreview exception-" + e.getMessage());
                        }
                        if (Logger.isEnabled()) {
                            Logger.printThrowable(logTag, e);
                        }
                    }
                } finally {
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Start preview.");
                    }
                }
            }
        });
    }

    /**
     * Sends the auto-focus cancel at once if a run is pending, then tears down on the camera
     * thread. It clears the retry, closes the session and closes the device. The finally block
     * then resets everything, even if closing threw.
     */
    @Override
    public void closeCamera() {

        if (autoFocusPending) {
            notifyAutoFocusCancel();
        }

        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "closeCamera:" + captureSession);
                }
                openRetryCount = 0;
                try {
                    if (retryOpenTask != null) {
                        removeCameraTask(retryOpenTask);
                        retryOpenTask = null;
                    }
                    if (captureSession != null) {
                        captureSession.close();
                    }
                } catch (Exception e) {
                    Logger.printThrowable(logTag, e);
                }
                try {
                    if (cameraDevice != null) {
                        cameraDevice.close();
                    }
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.printThrowable(logTag, e);
                    }
                } finally {
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "On camera closed.");
                    }
                    // The controller is released before the executor it uses is shut down.
                    if (captureController != null) {
                        captureController.release();
                    }
                    if (cameraExecutor != null) {
                        cameraExecutor.shutdown();
                    }
                    cameraExecutor = null;

                    if (extensionExecutor != null) {
                        extensionExecutor.shutdown();
                    }

                    extensionExecutor = null;

                    // Device, request, camera info and both surfaces are cleared, so a new open
                    // starts with no surface and must fire notifyCameraPrepared again.
                    cameraDevice = null;
                    captureRequestBuilder = null;
                    if (getCameraInfoImpl() != null) {
                        getCameraInfoImpl().onCameraClosed();
                    }
                    currentCameraInfo = null;
                    surfaceSet = false;
                    cameraPrepared = false;
                    autoFocusPending = false;
                    surfaceHolder = null;
                    surfaceTexture = null;
                    afRegionsParam.accept(null);
                    aeRegionsParam.accept(null);
                    exposureParam.accept(0);

                    // An unlock is reported once, and only if AF was locked, before both locks
                    // reset to false.
                    Boolean value = afLockParam.get();
                    if (value != null && value) {
                        notifyStateChanged(false);
                    }

                    afLockParam.accept(false);
                    aeLockParam.accept(false);

                    // The reader is closed last, after the session and device no longer target it.
                    if (pictureReader != null) {
                        pictureReader.close();
                        pictureReader = null;
                    }

                    notifyCameraOpening();

                    // Opening the condition lets a timed openCamera that is waiting on the camera
                    // thread go on to the next device.
                    sCameraReady.open();
                }
            }
        });
    }

    /**
     * Only sets flags and closes nothing. After this, startPreview bails out and preview failures
     * are reported as internal errors.
     */
    @Override
    public void onPause() {
        paused = true;
        stopRequested = true;
    }

    @Override
    public void takeJpegPicture(int rotation, boolean rotateBeforeCapture) {
        // A null controller, or a false result from capture, only logs; listeners get no failure
        // callback.
        StillCaptureController controller = captureController;
        if (controller == null || !controller.capture()) {
            if (Logger.isEnabled()) {
                Logger.error(logTag, "You must start preview before take picture.");
            }
        }
    }

    @Override
    public void setFocusArea(int x, int y, Rect displayRect, int areaWidth, int areaHeight, boolean onlyZoom) {
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    /**
     * With no device held, the condition opens at once so a waiting timed open returns instead of
     * running out its timeout. With a device open, closeCamera opens it later.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        if (cameraDevice == null) {
            sCameraReady.open();
        }
    }

    /**
     * Follows the same rules as setPreviewTexture, but for a SurfaceHolder. It is annotated for
     * the main thread.
     */
    @Override
    @MainThread
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "setSurface SurfaceHolder");
        }
        if (cameraDevice == null) {
            if (Logger.isEnabled()) {
                Logger.error(logTag, "You must open camera before set surface.");
            }
            return;
        }
        if (surfaceHolder != null && surfaceHolder != this.surfaceHolder) {
            try {
                if (Logger.isEnabled()) {
                    Logger.debug(logTag, "Set camera preview surface.");
                }
                this.surfaceHolder = surfaceHolder;
                surfaceSet = true;
                tryStartPreview();
            } catch (Exception e) {
                if (Logger.isEnabled()) {
                    Logger.errorWithThrowable(logTag, "Failed to set preview surface holder.", e);
                }
                if (paused) {
                    return;
                }
                notifyOpenError("SET_SURFACE_ERROR");
            }
        } else if (surfaceHolder == null) {
            this.surfaceHolder = null;
            surfaceSet = false;
            cameraPrepared = false;
        }
    }

    @Override
    public void onFocusOptChanged(@MTCamera.FocusOptType int focusOpt) {
        notifyFocusOptChanged(focusOpt);
    }

    /**
     * Each call returns a new editor, and staged values live only in that editor until apply.
     */
    @Override
    public ParametersEditorImpl editParameters() {
        return new ParametersEditorImpl();
    }

    /**
     * Always writes to the back camera's info, whichever camera is open, and does nothing when
     * there is no back camera info.
     */
    @Override
    public void setZoomRatio(Float currentZoomTotalRatio) {
        CameraInfo cameraInfo = backCameraInfo;
        if (cameraInfo != null) {
            ((CameraInfoImpl2) cameraInfo).setZoomTotalRatio(currentZoomTotalRatio);
        }
    }

    @Override
    public void setDisplayRotation(int displayRotation) {

    }

    /**
     * Blocks the camera thread for up to timeout until the previous camera has closed, then opens
     * the camera cameraId. On timeout the open fails with OPEN_CAMERA_TIMEOUT.
     */
    @MainThread
    @Override
    public void openCamera(String cameraId, final long timeout) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "extension openCamera : " + cameraId + "/" + timeout);
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // block returns false on timeout, and a timeout always fails the open, even when
                // stopped. Without a timeout, a stopped camera skips the open and leaves the
                // condition open.
                boolean timeoutFlag = !sCameraReady.block(timeout);
                if (!stopped || timeoutFlag) {
                    if (timeoutFlag) {
                        if (Logger.isEnabled()) {
                            Logger.error(logTag, "Open camera timeout.");
                        }
                        onOpenFailed("OPEN_CAMERA_TIMEOUT");
                        return;
                    }
                    // Closing the condition marks a device as in use, so the next timed open waits
                    // until this one closes or fails.
                    sCameraReady.close();
                    // For example, starting at 1000 ms and unblocking at 1350 ms logs a 350 ms
                    // wait for the previous camera.
                    long costTime = System.currentTimeMillis() - start;
                    if (costTime > 0 && Logger.isEnabled()) {
                        Logger.warn(logTag, "It takes " + costTime + "ms to close previous camera.");
                    }
                    openCamera(cameraId);
                }
            }
        });
    }

    /**
     * Posts an OpenCameraTask that opens cameraId.
     */
    @MainThread
    @Override
    public void openCamera(String cameraId) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "openCamera : " + cameraId);
        }
        // Unlike the timed overload, this neither waits on nor closes the ready condition.
        runOnCameraThread(new OpenCameraTask(BaseCameraImpl2.this, cameraId));
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "setDisplayOrientation");
        }
        // Stored on the camera info only, so it needs current camera info to exist.
        getCameraInfoImpl().displayOrientation = displayOrientation;
    }

    /**
     * Stages changes in its own fields; each setter checks them against the open camera and
     * ignores invalid or unchanged values. apply then pushes the staged values and records them.
     * Unset fields keep their null or -1 marker and are skipped.
     */
    public class ParametersEditorImpl implements BaseCamera.ParametersEditor {

        private String flashMode = null;
        private String focusMode = null;
        private PreviewSize previewSize = null;
        private PictureSize pictureSize = null;
        private float zoomValue = -1;
        private Float maxZoom = null;
        private int[] previewFps = null;
        private Integer exposureValue = null;
        private Boolean oisEnabled = null;
        private int[] fpsRangeHint = null;
        private int meiosBeautyLevel = -1;
        private boolean stabilizationEnabled;
        private Boolean videoStabilization = null;
        /**
         * Only a flash change is notified, and only when this is true. setFlashMode always passes
         * true.
         */
        private boolean flashApplyImmediately;

        private ParametersEditorImpl() {
        }

        /**
         * An unsupported mode is dropped, and a mode equal to the current one is not staged. For
         * example, with mode off, setFlashMode(torch) then setFlashMode(off) leaves torch staged.
         */
        private BaseCamera.ParametersEditor setFlashModeInternal(String flashMode, boolean applyImmediately) {
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before set flash mode.");
                }
                return this;
            }

            if (!CameraUtils.isSupported(flashMode, getCameraInfoImpl().getSupportedFlashModes())) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "Flash mode [" + flashMode + "] is not supported.");
                }
                return this;
            }

            String lastFlashMode = getCameraInfoImpl().getFlashMode();
            if (lastFlashMode == null || !lastFlashMode.equals(flashMode)) {
                this.flashMode = flashMode;
                flashApplyImmediately = applyImmediately;
            }

            return this;
        }

        /**
         * Returns true even when the device, session or request is missing. In that case nothing
         * is sent, but apply still records the staged values if camera info exists.
         */
        private boolean updateParameters() {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "updateParameters");
            }
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "updateParameters but Device is Null.");
                }
                return true;
            }
            if (captureSession == null) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "updateParameters but Session is Null.");
                }
                return true;
            }
            if (captureRequestBuilder == null) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "updateParameters but Request is Null.");
                }
                return true;
            }
            if (this.flashMode != null) {
                flashModeParam.accept(flashMode);
            }
            if (this.focusMode != null) {
                focusModeParam.accept(focusMode);
            }
            // The staged zoom is passed through clampZoom and reported here, and apply later
            // stores it in info.zoom.
            if (this.zoomValue != -1 && cropRegionCalculator != null) {
                this.zoomValue = cropRegionCalculator.clampZoom(zoomValue);
                notifyZoomChanged(zoomValue);
            }
            // The fps range is written to the camera info here, before apply checks anything.
            if (this.previewFps != null) {
                getCameraInfoImpl().previewFpsRange = previewFps;
                applyPreviewFpsRange(previewFps, captureRequestBuilder);
            }

            if (this.exposureValue != null) {
                exposureParam.accept(exposureValue);
            }

            if (videoStabilization != null) {
                applyVideoStabilization(videoStabilization, captureRequestBuilder);
            }

            // All holder writes above go out together in one queued resend.
            setRepeatingRequest("updateParameters");

            return true;
        }


        @Override
        public BaseCamera.ParametersEditor setPreviewFormat(final int meiosBeautyLevel) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setMeiosBeautyLevel : " + meiosBeautyLevel);
            }
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before setMeiosBeautyLevel.");
                }
                return this;
            }
            if (!"Acme".equalsIgnoreCase(Build.MANUFACTURER)) {
                return this;
            }
            if (meiosBeautyLevel < 0) {
                return this;
            }
            this.meiosBeautyLevel = meiosBeautyLevel;

            return this;
        }

        /**
         * Records staged values on the camera info and sends notifications after updateParameters.
         * A focus mode change is always notified; a flash change is notified only when
         * flashApplyImmediately is true.
         */
        @Override
        public boolean apply() {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "apply");
            }
            boolean success = updateParameters();
            CameraInfoImpl2 info = getCameraInfoImpl();
            if (!success) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "apply but success is false.");
                }
            }
            if (info == null) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "apply but camerainfo is null.");
                }
            }
            if (success && info != null) {
                if (flashMode != null) {
                    info.flashMode = flashMode;
                    if (flashApplyImmediately) {
                        notifyFlashModeChanged(flashMode);
                    }
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Set flash mode: " + flashMode);
                    }
                }
                if (focusMode != null) {
                    info.focusMode = focusMode;
                    notifyCameraParamChanged(focusMode);
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Set focus mode: " + focusMode);
                    }
                }
                // The new size is only recorded and notified here. The surface and session pick it
                // up on the next startPreview.
                if (previewSize != null) {
                    info.previewSize = previewSize;
                    tryStartPreview();
                    notifyPreviewSizeChanged(previewSize);
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Set preview size: " + previewSize);
                    }
                }
                if (pictureSize != null) {
                    info.pictureSize = pictureSize;
                    notifyPictureSizeChanged(pictureSize);
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Set picture size: " + pictureSize);
                    }
                }
                if (zoomValue != -1) {
                    info.zoom = zoomValue;
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Set zoom value: " + zoomValue);
                    }
                }
                if (maxZoom != null) {
                    info.setMaxZoom(maxZoom);
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Set max zoom value: " + maxZoom);
                    }
                }
                // Already written to the info in updateParameters, so here it is only logged;
                // fewer than two entries logs an error message.
                if (previewFps != null) {
                    if (previewFps.length > 1) {
                        if (Logger.isEnabled()) {
                            Logger.debug(logTag, "Set preview fps: " + previewFps[0] + "-" + previewFps[1]);
                        }
                    } else if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Set preview fps error params.");
                    }
                }
                if (exposureValue != null) {
                    info.exposure = exposureValue;
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Set exposure value: " + exposureValue);
                    }
                }
                if (videoStabilization != null) {
                    if (Logger.isEnabled()) {
                        Logger.debug(logTag, "Set video stabilization: " + videoStabilization);
                    }
                }
                // Overwritten on every successful apply: false unless setAutoWhiteBalanceLock was
                // called on this editor.
                info.stabilizationEnabled = stabilizationEnabled;
            } else {
                if (flashMode != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "Failed to set flash mode: " + flashMode);
                    }
                }
                if (focusMode != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "Failed to set focus mode: " + focusMode);
                    }
                }
                if (previewSize != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "Failed to set preview size: " + previewSize);
                    }
                }
                if (pictureSize != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "Failed to set picture size: " + pictureSize);
                    }
                }
                if (zoomValue != -1) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "Failed to set zoom value: " + zoomValue);
                    }
                }
                if (maxZoom != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "Failed to set max zoom value: " + maxZoom);
                    }
                }
                if (exposureValue != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "Failed to set exposure value: " + exposureValue);
                    }
                }
                if (videoStabilization != null) {
                    if (Logger.isEnabled()) {
                        Logger.error(logTag, "Failed Set video stabilization: " + videoStabilization);
                    }
                }
            }
            return success;
        }

        @Override
        public BaseCamera.ParametersEditor setAutoExposureLock(boolean oisEnabled) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setMeiosOisEnabled : " + oisEnabled);
            }
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before setMeiosOisEnabled.");
                }
                return this;
            }
            if ("Acme".equalsIgnoreCase(Build.MANUFACTURER) && !"BACK_FACING".equals(getCameraInfoImpl().getFacing())) {
                this.oisEnabled = oisEnabled;
            }
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setExposure(final int value) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setExposure : " + value);
            }
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before set Exposure value.");
                }
                return this;
            }
            CameraInfoImpl2 info = getCameraInfoImpl();
            if (info == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before set Exposure value.cameraInfo is null");
                }
                return this;
            }
            // Staged only if exposure is supported and the value lies within [min, max] inclusive.
            // For example, with -4..4 a value of 5 is ignored silently.
            if (info.isExposureSupported() && value <= info.getMaxExposure() && value >= info.getMinExposure()) {
                this.exposureValue = value;
            }
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setZoom(final float value) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setZoom : " + value);
            }
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before set zoom.");
                }
                return this;
            }
            CameraInfoImpl2 info = getCameraInfoImpl();
            if (info == null) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "You must open camera before set zoom.");
                }
                return this;
            }
            // Out-of-range values are rejected, not clamped. For example, with 1.0..8.0 a call
            // with 10 leaves the zoom unstaged.
            if (value < info.getMinZoom()) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "The value must be greater than or equal the minimum zoom value.");
                }
                return this;
            }
            if (value > info.getMaxZoom()) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "The value must be less than or equal the minimum zoom value.");
                }
                return this;
            }
            this.zoomValue = value;
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setPictureSize(PictureSize size) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setPictureSize : " + size);
            }
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before set picture size.");
                }
                return this;
            }
            if (size == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "Picture size must not be null.");
                }
                return this;
            }
            Size currentSize = getCameraInfoImpl().getPictureSize();
            // Staged only if it differs from the current size. The JPEG reader adopts it the next
            // time startPreview runs setupImageReader.
            if (currentSize == null || !currentSize.equals(size)) {
                this.pictureSize = size;
            }
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setVideoStabilization(Boolean videoStabilization) {
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setFocusMode(String focusMode) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setFocusMode : " + focusMode);
            }
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before set focus mode.");
                }
                return this;
            }

            // Follows the same staging rules as flash: an unsupported mode or the current mode is
            // not staged.
            if (!CameraUtils.isSupported(focusMode, getCameraInfoImpl().getSupportedFocusModes())) {
                if (Logger.isEnabled()) {
                    Logger.warn(logTag, "Focus mode [" + focusMode + "] is not supported.");
                }
                return this;
            }

            String lastFocusMode = getCameraInfoImpl().getFocusMode();
            if (lastFocusMode == null || !lastFocusMode.equals(focusMode)) {
                this.focusMode = focusMode;
            }

            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setPreviewSize(PreviewSize size) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setPreviewSize : " + size);
            }
            // Unlike the other setters, the null check comes before the device check.
            if (size == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "Preview size must not be null on set preview size.");
                }
                return this;
            }
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before set preview size.");
                }
                return this;
            }
            Size currentSize = getCameraInfoImpl().getPreviewSize();
            if (currentSize == null || !currentSize.equals(size)) {
                this.previewSize = size;
            }
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setFlashMode(String flashMode) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setFlashMode : " + flashMode);
            }
            setFlashModeInternal(flashMode, true);
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setPreviewFpsRange(int[] previewFpsRange) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setPreviewFps : " + Arrays.toString(previewFpsRange));
            }
            if (cameraDevice == null) {
                if (Logger.isEnabled()) {
                    Logger.error(logTag, "You must open camera before setPreviewFps.");
                }
                return this;
            }
            // Stored as given, with no check on length or order. applyPreviewFpsRange ignores
            // anything that is not of length two.
            this.previewFps = previewFpsRange;
            return this;
        }

        @Override
        public BaseCamera.ParametersEditor setAutoWhiteBalanceLock(Boolean stabilizationEnabled) {
            this.stabilizationEnabled = stabilizationEnabled;
            return this;
        }
    }
}
