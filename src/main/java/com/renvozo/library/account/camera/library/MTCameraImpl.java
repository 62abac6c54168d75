/*
 * Runs an Android camera through a StateCamera and ties the host container's lifecycle to opening,
 * previewing, capturing and closing it. Opening starts in onCreate or onStart, which pick a camera
 * id from CameraConfig and open it with a 5000 ms timeout. onCameraOpened then applies sizes,
 * flash, focus, exposure and quality in one parameter edit. An aspect-ratio change flows from
 * applyPreviewParams through switchAspectRatio to a stopped preview, and onPreviewStopped applies
 * the new sizes and restarts it. Atomic flags shared between the frame callback and the main
 * thread track switching, first-frame and busy state, while a preview cover on the layout hides
 * the surface until frames arrive.
 */
package com.renvozo.library.account.camera.library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;
import androidx.core.content.ContextCompat;

import com.renvozo.library.account.camera.library.MTCamera.Area;
import com.renvozo.library.account.camera.library.MTCamera.AspectRatio;
import com.renvozo.library.account.camera.library.MTCamera.CameraConfig;
import com.renvozo.library.account.camera.library.MTCamera.CameraError;
import com.renvozo.library.account.camera.library.MTCamera.CameraInfo;
import com.renvozo.library.account.camera.library.MTCamera.Facing;
import com.renvozo.library.account.camera.library.MTCamera.FlashMode;
import com.renvozo.library.account.camera.library.MTCamera.FocusMode;
import com.renvozo.library.account.camera.library.MTCamera.PictureSize;
import com.renvozo.library.account.camera.library.MTCamera.PreviewParams;
import com.renvozo.library.account.camera.library.MTCamera.PreviewSize;
import com.renvozo.library.account.camera.library.MTCamera.SecurityProgram;
import com.renvozo.library.account.camera.library.MTCamera.Size;
import com.renvozo.library.account.camera.library.basecamera.BaseCamera;
import com.renvozo.library.account.camera.library.basecamera.CameraInfoImpl;
import com.renvozo.library.account.camera.library.basecamera.StateCamera;
import com.renvozo.library.account.camera.library.util.CameraStore;
import com.renvozo.library.account.camera.library.util.CameraUtils;
import com.renvozo.library.account.camera.library.util.ExifUtils;
import com.renvozo.library.account.camera.library.util.MTGestureDetector;
import com.renvozo.library.account.util.AccountSdkLog;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main logic of {@link MTCamera}, you also can subclass of it to control the camera preview and picture capture.
 *
 */
class MTCameraImpl extends MTBaseCamera {

    /**
     * Fallback order for getFocusMode when the configured mode is missing or unsupported: the
     * first supported entry wins, so a camera that supports only AUTO and FIXED gets AUTO.
     */
    private static final FocusMode[] FOCUS_MODES = new FocusMode[]{
            FocusMode.CONTINUOUS_PICTURE,
            FocusMode.AUTO,
            FocusMode.FIXED,
            FocusMode.OFF};

    /**
     * The only message code MainHandler reacts to; onPreviewStopped removes it so that a stop
     * cancels a pending check.
     */
    private static final int MSG_OPEN_CAMERA_TIMEOUT = 0;
    /**
     * Used as the delay in milliseconds between a plain preview start and the no-frame check in
     * MainHandler.
     */
    private static final int MSG_OPEN_CAMERA_INTERVAL = 3500;
    /**
     * Set by every preview frame and cleared in onPreviewStarting, so the timeout check sees only
     * frames of the current preview.
     */
    private final AtomicBoolean frameAvailable = new AtomicBoolean(false);
    /**
     * While true, onCameraClosed opens otherCameraId, onPreviewStopped closes the camera instead
     * of restarting it, and onPreviewStarted finishes the switch; onStop and onCameraSwitchFinish
     * clear it.
     */
    private final AtomicBoolean switchingCamera = new AtomicBoolean(false);
    /**
     * Raised by switchAspectRatio and cleared by finishAspectRatioSwitch or onStop; while raised,
     * onPreviewStopped applies the new sizes and the first frame ends the switch.
     */
    private final AtomicBoolean switchingAspectRatio = new AtomicBoolean(false);
    /**
     * Counts toward isCameraBusy; cleared when a preview-params change finishes, either at once
     * for an unchanged ratio or in finishAspectRatioSwitch.
     */
    private final AtomicBoolean previewParamsChanging = new AtomicBoolean(false);
    /**
     * Armed for each preview run; onPreviewFrame disarms it before posting so only one first-frame
     * callback is queued, and onPreviewStopped re-arms it.
     */
    private final AtomicBoolean firstFrameNeeded = new AtomicBoolean(true);
    /**
     * Second gate that must also be true for onPreviewFrame to post the first-frame callback.
     */
    private final AtomicBoolean firstFrameEnabled = new AtomicBoolean(true);
    /**
     * Set on the main thread once the first frame is handled and cleared on open and preview stop;
     * finishAspectRatioSwitch hides the cover only while it is true.
     */
    private final AtomicBoolean firstFrameAvailable = new AtomicBoolean(false);
    /**
     * While true, onPreviewStopped applies the previewSize field; it is cleared in onCameraOpened
     * and in onPreviewStarted after such a change.
     */
    private final AtomicBoolean previewSizeChanging = new AtomicBoolean(false);
    /**
     * False from onPause until onCameraClosed or onPreviewStopped; updatePreviewCover shows the
     * cover only while it is true.
     */
    private final AtomicBoolean resumed = new AtomicBoolean(true);
    /**
     * Current preview params; applyPreviewParams replaces the whole object and CameraConfig only
     * ever receives copies of it.
     */
    private PreviewParams previewParams = new PreviewParams();
    /**
     * Target size applied by onPreviewStopped when previewSizeChanging is set; a null value skips
     * that branch.
     */
    private PreviewSize previewSize;
    /**
     * Handed to onDoubtfulSecurityPrograms when a permission failure occurs and the list is not
     * empty.
     */
    private List<MTCamera.SecurityProgram> securityPrograms = new ArrayList<>();
    @XmlRes
    private int layoutRes;
    /**
     * Info of the open camera, stored by onCameraOpened; null before the first open, which the
     * support checks and isFrontFacing guard against.
     */
    private CameraInfoImpl cameraInfo;
    /**
     * attachSurface prefers this holder over surfaceTexture; detachSurface clears whichever one is
     * set.
     */
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    private int viewId;
    private CameraConfig cameraConfig;
    private MTCameraLayout layout;
    private boolean coverEnabled = true;
    private boolean pendingCapture;
    private StateCamera stateCamera;
    private DeviceOrientationUpdater orientationUpdater;
    /**
     * Device orientation captured at capture time in takeJpegPicture and copied into the picture
     * info in onPictureInfo.
     */
    private int orientation;
    private MTCameraContainer container;
    private MainHandler mainHandler;
    /**
     * Camera id that onCameraClosed opens when the close happened as part of a camera switch.
     */
    private String otherCameraId;
    /**
     * Set when onCreate already started an open so onStart does not open a second time; cleared on
     * open success or failure so a later onStart retries.
     */
    private boolean openedOnCreate = false;
    private boolean fpsEnabled;
    private MTGestureDetector gestureDetector;
    /**
     * True only between onCameraOpened and onCameraClosed; combined with StateCamera state in
     * isOpenedAndReady and isJpegCorrectionNeeded.
     */
    private boolean cameraOpened;
    private boolean highlightScreen;

    /**
     * Copies the builder settings; the orientation listener created here stays disabled until
     * onResume, and the handler is bound to the main looper so posted work runs on the UI thread.
     */
    public MTCameraImpl(@Nullable StateCamera stateCamera,
                        @NonNull MTCamera.Builder builder) {
        super(stateCamera);
        this.container = builder.container;
        this.stateCamera = stateCamera;
        this.viewId = builder.cameraId;
        this.cameraConfig = builder.cameraConfig;
        this.orientationUpdater = new DeviceOrientationUpdater(container.getContext());
        this.mainHandler = new MainHandler(this);
        this.fpsEnabled = builder.fpsEnabled;
        this.gestureDetector = builder.gestureDetector;
        this.layoutRes = builder.layoutRes;
        this.highlightScreen = builder.highlightScreen;
        this.coverEnabled = builder.coverEnabled;
    }

    /**
     * A null choice from the config counts as no change, so only a concrete, different size
     * returns true.
     */
    private boolean isPictureSizeChanged() {
        Size cameraPictureSize = cameraConfig.choosePictureSize(cameraInfo);
        return cameraPictureSize != null && !cameraPictureSize.equals(cameraInfo.getPictureSize());
    }

    /**
     * The picture size is chosen first because the preview choice is made relative to it; the
     * result is true when the chosen preview size differs from the camera's current one.
     */
    private boolean isPreviewSizeChanged() {
        final PictureSize pictureSize = cameraConfig.choosePictureSize(cameraInfo);
        PreviewSize newPreviewSize = cameraConfig.choosePreviewSize(cameraInfo, pictureSize);
        boolean result = false;
        if (newPreviewSize == null) {
            // Uses the same 640x480 fallback as getPreviewSizeIfChanged, so this decision matches
            // the size later applied in onPreviewStopped.
            newPreviewSize = new PreviewSize(640, 480);
        }
        if (!newPreviewSize.equals(cameraInfo.getPreviewSize())) {
            result = true;
            AccountSdkLog.debug("Preview size changed from " + cameraInfo.getPreviewSize() + " to " + newPreviewSize);
        }
        return result;
    }

    /**
     * The display rect is refreshed in every case; when the ratio is unchanged the params change
     * ends here, otherwise switchAspectRatio takes over and clears previewParamsChanging when it
     * finishes.
     */
    private void onPreviewParamsChanged(@NonNull PreviewParams newPreviewParams, @NonNull PreviewParams oldPreviewParams) {
        AccountSdkLog.debug("On preview params changed:\nNewParams: " + newPreviewParams + "\nOldParams: " + oldPreviewParams);
        updateDisplayRect();
        if (!newPreviewParams.aspectRatio.equals(oldPreviewParams.aspectRatio)) {
            AccountSdkLog.debug("Aspect ratio changed from " + oldPreviewParams.aspectRatio + " to " + newPreviewParams.aspectRatio);
            switchAspectRatio(newPreviewParams.aspectRatio, oldPreviewParams.aspectRatio);
        } else {
            AccountSdkLog.debug("Aspect ratio no changed.");
            previewParamsChanging.set(false);
        }
    }

    /**
     * Does nothing when no camera id can be chosen, for example on a device with neither facing;
     * otherwise the open gets a 5000 ms timeout.
     */
    private void openCamera() {
        final String cameraId = selectCameraId();
        if (!TextUtils.isEmpty(cameraId)) {
            stateCamera.openCameraWithTimeout(cameraId, 5000L);
        }
    }

    /**
     * The display rect follows the current previewParams, while the surface rect follows the
     * camera's preview size.
     */
    private void updateDisplayRect() {
        AccountSdkLog.debug("Update display rect: " + previewParams);
        layout.setPreviewParams(previewParams);
        layout.applyDisplayRect();
    }

    private void updateSurfaceRect() {
        AccountSdkLog.debug("Update surface rect.");
        // Reads the preview size from cameraInfo, so it must run after that size has been applied
        // to the camera.
        layout.setPreviewSize(cameraInfo.getPreviewSize());
        layout.applySurfaceRect();
    }

    /**
     * Posts to the main handler, so even a delay of 0 defers the hide to a later turn of the main
     * loop.
     */
    private void hidePreviewCoverDelayed(long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onHidePreviewCover();
            }
        }, delay);
    }

    private void updatePreviewCover() {
        // During a camera switch the cover appears only if resumed and coverEnabled are both true;
        // otherwise resumed alone decides. Example: switching, resumed, coverEnabled false gives
        // no cover.
        if (switchingCamera.get() ? resumed.get() && coverEnabled : resumed.get()) {
            showPreviewCover();
        }
    }

    /**
     * Checked 3500 ms later by MainHandler; a preview stop before then removes the message.
     */
    private void scheduleOpenTimeout() {
        mainHandler.sendEmptyMessageDelayed(MSG_OPEN_CAMERA_TIMEOUT, MSG_OPEN_CAMERA_INTERVAL);
    }

    /**
     * Reports known security programs when there are any, otherwise a plain permission denial.
     */
    private void onCameraPermissionFailed() {
        List<MTCamera.SecurityProgram> securityPrograms = getSecurityPrograms();
        if (!securityPrograms.isEmpty()) {
            onDoubtfulSecurityPrograms(this.securityPrograms);
        } else {
            onCameraPermissionDenied();
        }
    }

    /**
     * Only logs. Example: picture 4000x3000 gives 1.333, preview 1920x1080 gives 1.778, the
     * difference 0.444 exceeds 0.05 and a warning is written.
     */
    private void checkRatioConsistency(final MTCamera.CameraInfo cameraInfo) {
        if (cameraInfo != null) {
            final Size currentPictureSize = cameraInfo.getPictureSize();
            final Size currentPreviewSize = cameraInfo.getPreviewSize();
            if (currentPictureSize != null && currentPreviewSize != null) {
                final float pictureWHRatio = (float) currentPictureSize.width / currentPictureSize.height;
                final float previewWHRatio = (float) currentPreviewSize.width / currentPreviewSize.height;
                final float diff = Math.abs(pictureWHRatio - previewWHRatio);
                if (diff > 0.05F) {
                    AccountSdkLog.warn("Picture size ratio [" + currentPictureSize + ", " + pictureWHRatio +
                            "] must equal to preview size ratio [" + currentPreviewSize + ", " + previewWHRatio + "].");
                }
            }
        }
    }

    /**
     * Rotation depends on both the camera info and the activity's display; when no activity is
     * attached the display orientation is left unchanged.
     */
    private void updateCameraRotation() {
        // Set camera rotation.
        Context context = container.getActivity();
        if (context != null) {
            int rotation = CameraUtils.getDisplayOrientation(cameraInfo, container.getActivity());
            stateCamera.setDisplayOrientation(rotation);
        }
    }

    /**
     * Runs only once the camera is open and its info delivered; the config adjusts a copy, so
     * previewParams stays untouched if nothing changes.
     */
    private void initPreviewParams() {
        if (isOpenedAndReady()) {
            PreviewParams newPreviewParams = cameraConfig.adjustPreviewParams(previewParams.copy());
            AccountSdkLog.debug("Initialize preview params: " + newPreviewParams);
            applyPreviewParams(newPreviewParams);
        }
    }

    /**
     * A copy of the old params is taken before replacement so onPreviewParamsChanged can compare
     * the ratios; null or equal params just end the change.
     */
    private void applyPreviewParams(PreviewParams newPreviewParams) {
        if (newPreviewParams != null && !previewParams.equals(newPreviewParams)) {
            PreviewParams oldPreviewParams = previewParams.copy();
            previewParams = newPreviewParams;
            onPreviewParamsChanged(newPreviewParams, oldPreviewParams);
        } else {
            // If new preview params is equal to old one, just finish this process.
            previewParamsChanging.set(false);
        }
    }

    /**
     * Honours the config's facing when the device has it, otherwise prefers front. Example: config
     * asks BACK on a front-only device, so the BACK branch fails, frontSupport is true and the
     * front id is returned; with no cameras null is returned.
     */
    @Nullable
    private String selectCameraId() {
        final boolean backSupport = stateCamera.hasBackFacingCamera();
        final boolean frontSupport = stateCamera.hasFrontFacingCamera();
        // Select the appropriate camera.
        Facing facing = cameraConfig.chooseFacing(frontSupport, backSupport);
        if (facing == null) {
            if (frontSupport) {
                facing = Facing.FRONT;
            } else if (backSupport) {
                facing = Facing.BACK;
            }
        }
        if ((facing == Facing.FRONT && frontSupport)) {
            return stateCamera.getFrontFacingCameraId();
        }
        if (facing == Facing.BACK && backSupport) {
            return stateCamera.getBackFacingCameraId();
        }
        if (!frontSupport) {
            if (backSupport) {
                return stateCamera.getBackFacingCameraId();
            } else {
                return null;
            }
        }
        return stateCamera.getFrontFacingCameraId();
    }

    private List<SecurityProgram> getSecurityPrograms() {
        return securityPrograms;
    }

    /**
     * Null when the configured mode is unsupported or no camera info exists yet.
     */
    @Nullable
    private FlashMode getFlashMode() {
        FlashMode cameraFlashMode = cameraConfig.chooseFlashMode(cameraInfo);
        return !isFlashModeSupported(cameraFlashMode) ? null : cameraFlashMode;
    }

    /**
     * Tries the configured mode first, then walks FOCUS_MODES in order; null when none is
     * supported.
     */
    @Nullable
    private FocusMode getFocusMode() {
        FocusMode focusMode = cameraConfig.chooseFocusMode(cameraInfo);
        if (focusMode != null && isFocusModeSupported(focusMode)) {
            return focusMode;
        }
        for (FocusMode modeItem : FOCUS_MODES) {
            if (isFocusModeSupported(modeItem)) {
                return modeItem;
            }
        }
        return null;
    }

    private int getJpegQuality() {
        return cameraConfig.getJpegQuality();
    }

    private boolean isOrientationLocked() {
        return cameraConfig.isOrientationLocked();
    }

    /**
     * Null when the config offers no size or the camera already uses it, so the editor call in
     * onCameraOpened receives a size only when it really changes.
     */
    @Nullable
    private PictureSize getPictureSizeIfChanged() {
        final PictureSize newPictureSize = cameraConfig.choosePictureSize(cameraInfo);
        if (newPictureSize != null && !newPictureSize.equals(cameraInfo.getPictureSize())) {
            return newPictureSize;
        } else {
            return null;
        }
    }

    private int getExposureCompensation() {
        return cameraConfig.getExposureCompensation();
    }

    /**
     * The 640x480 fallback applies when the config offers no preview size; null means the current
     * preview size already matches.
     */
    @Nullable
    private PreviewSize getPreviewSizeIfChanged(PictureSize newPicSize) {
        // Set preview size.
        PreviewSize newPreviewSize = cameraConfig.choosePreviewSize(cameraInfo, newPicSize);
        if (newPreviewSize == null) {
            newPreviewSize = new PreviewSize(640, 480);
        }
        if (!newPreviewSize.equals(cameraInfo.getPreviewSize())) {
            return newPreviewSize;
        } else {
            return null;
        }
    }

    /**
     * A null layout leaves the previous binding in place; a bound layout sends its callbacks to
     * this object.
     */
    private void bindLayout(MTCameraLayout layout) {
        if (layout != null) {
            layout.setCameraLayoutCallback(this);
            this.layout = layout;
        }
    }

    /**
     * False when the container has no context, so opening is then skipped as if permission were
     * missing.
     */
    private boolean hasCameraPermission() {
        Context context = container.getContext();
        return context != null && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isOpenedAndReady() {
        // Both conditions are required: the camera is open and onCameraOpened has delivered
        // its info.
        return stateCamera.isOpened() && cameraOpened;
    }

    /**
     * Restarts the preview only when the camera is prepared, which covers the preview stopped by
     * onPause.
     */
    @Override
    public void onResume() {
        AccountSdkLog.debug("onResume() called");
        orientationUpdater.enable();
        if (stateCamera.isPrepared()) {
            stateCamera.startPreview();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        AccountSdkLog.debug("onSaveInstanceState() called with: outState = [" + outState + "]");
    }

    /**
     * Check whether the camera flash {@link FlashMode} supports.
     *
     * @param flashMode see {@link FlashMode}
     * @return {@code true} if the flash mode supports, otherwise return {@code false}
     */
    public boolean isFlashModeSupported(FlashMode flashMode) {
        return cameraInfo != null && CameraUtils.isSupported(flashMode, cameraInfo.getFlashModes());
    }

    /**
     * Shows the cover before anything opens; the open is skipped if onCreate already started one,
     * and without permission it waits for onPermissionGranted.
     */
    @Override
    @MainThread
    public void onStart() {
        AccountSdkLog.debug("onStart() called");
        updatePreviewCover();
        if (!openedOnCreate) {
            if (hasCameraPermission()) {
                AccountSdkLog.debug("Open camera onStart");
                openCamera();
            } else {
                AccountSdkLog.warn("Failed to open camera on start due to camera permission denied at runtime.");
            }
        }
    }

    /**
     * Check whether the camera focus {@link FocusMode} supports.
     *
     * @param focusMode see {@link FocusMode}
     * @return {@code true} if the focus mode supports, otherwise return {@code false}
     */
    public boolean isFocusModeSupported(FocusMode focusMode) {
        return cameraInfo != null && CameraUtils.isSupported(focusMode, cameraInfo.getFocusModes());
    }

    /**
     * Switch flags are cleared first so the close below cannot trigger the other-camera open in
     * onCameraClosed; the queue is reset before closing.
     */
    @Override
    @MainThread
    public void onStop() {
        AccountSdkLog.debug("onStop() called");
        switchingCamera.set(false);
        switchingAspectRatio.set(false);
        stateCamera.resetQueue();
        stateCamera.closeCamera();
        updatePreviewCover();
    }

    /**
     * Change preview display aspect ratio. If the preview size or the picture size has to change too,
     * the preview is stopped first and restarted with the new sizes.
     *
     * @param newRatio new aspect ratio.
     * @param oldRatio previous aspect ratio.
     */
    protected void switchAspectRatio(@NonNull AspectRatio newRatio, @NonNull AspectRatio oldRatio) {
        // Nothing happens, not even flag updates, unless the camera is open and its info
        // delivered.
        if (isOpenedAndReady()) {
            AccountSdkLog.debug("----------------------- Switch Aspect Ratio Start ------------------------");
            AccountSdkLog.debug("Switch aspect ratio from " + oldRatio + " to " + newRatio);
            switchingAspectRatio.set(true);
            // The new ratio goes into cameraInfo before the size checks, which read their choices
            // from cameraInfo.
            applyAspectRatio();
            final boolean previewSizeChanged = isPreviewSizeChanged();
            final boolean pictureSizeChanged = isPictureSizeChanged();
            updatePreviewCoverForSwitch(oldRatio, previewSizeChanged, pictureSizeChanged);
            // No restart is needed when no preview runs or neither size changes, so the switch
            // finishes after 100 ms; otherwise stopping the preview hands over to
            // onPreviewStopped, which applies the sizes and restarts.
            if (!isPreviewing() || (!previewSizeChanged && !pictureSizeChanged)) {
                if (layout.isSurfaceChanged()) {
                    updateSurfaceRect();
                }
                finishAspectRatioSwitch(newRatio, 100);
            } else {
                stateCamera.stopPreview();
            }
        } else {
            AccountSdkLog.warn("Failed to switch aspect ratio for camera is not opened.");
        }
    }

    /**
     * Stores the holder and tries to attach it; if the camera cannot take a surface yet,
     * onCameraOpened attaches it later.
     */
    @Override
    public void onSurfaceChanged(SurfaceHolder holder) {
        AccountSdkLog.debug("onSurfaceChanged() called with: surface = [" + holder + "]");
        this.surfaceHolder = holder;
        attachSurface();
    }

    // Called when the camera permission seems to be blocked by the given security programs.
    protected void onDoubtfulSecurityPrograms(@NonNull List<MTCamera.SecurityProgram> securityPrograms) {
        AccountSdkLog.warn("Doubtful security programs: " + securityPrograms);
    }

    /**
     * The holder is stored only so detachSurface can find and clear it.
     */
    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        AccountSdkLog.debug("onSurfaceDestroyed() called with: surface = [" + holder + "]");
        this.surfaceHolder = holder;
        detachSurface();
    }

    // Called when the camera permission is denied and no security program is known to cause it.
    protected void onCameraPermissionDenied() {
        AccountSdkLog.warn("Camera permission denied by unknown security programs.");
    }

    /**
     * Binds the layout when the view is created after onCreate; onCreate handles the case where
     * the view already exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        MTCameraLayout layout = (MTCameraLayout) container.findViewById(viewId);
        bindLayout(layout);
        setupLayout(container, layout, savedInstanceState);
    }

    /**
     * Opens only from IDLE so a camera that is already opening or open is not opened twice.
     */
    @CallSuper
    protected void onPermissionGranted() {
        AccountSdkLog.debug("Camera permission has been granted at runtime.");
        AccountSdkLog.debug("Open camera on permission granted.");
        if (stateCamera.getState() == StateCamera.State.IDLE) {
            openCamera();
        }
    }

    /**
     * Open the camera chosen by {@link #selectCameraId()} on create if the camera permission is granted.
     */
    @CallSuper
    @MainThread
    protected void openCameraOnCreate(MTCameraContainer container, @Nullable Bundle savedInstanceState) {
        // Marks the open so onStart skips its own; without permission only a warning is logged.
        if (hasCameraPermission()) {
            AccountSdkLog.debug("Open camera onCreate");
            openedOnCreate = true;
            openCamera();
        } else {
            AccountSdkLog.warn("Failed to open camera on start due to camera permission denied at runtime.");
        }
    }

    @Override
    public void onPreviewStopping(BaseCamera camera) {
        super.onPreviewStopping(camera);
    }

    /**
     * Called when display orientation changed.
     *
     * @param displayOrientation New display orientation change to.
     */
    protected void onDisplayOrientationChanged(int displayOrientation) {

    }

    /**
     * Set the flash mode.
     *
     * @param flashMode the flash mode to apply.
     * @return true if success
     */
    @Override
    public boolean setFlashMode(FlashMode flashMode) {
        // Refused while the camera state disallows it or a camera or ratio switch is running,
        // returning false without touching parameters.
        if (!stateCamera.canSetFlashMode() || switchingCamera.get() || switchingAspectRatio.get()) {
            AccountSdkLog.warn("Current camera state is not allow to set flash mode.");
            return false;
        }
        return stateCamera.getParametersEditor().setFlashMode(flashMode).apply();
    }

    /**
     * This method will be called when the first preview frame has arrived. The default implement of this method will
     * call {@link #finishAspectRatioSwitch(MTCamera.AspectRatio, int)} if {@link #switchingAspectRatio}
     * is 'true', otherwise call {@link #hidePreviewCoverDelayed(long)} at once.
     */
    protected void onFirstFrameAvailable() {
        AccountSdkLog.debug("On first frame available.");
        firstFrameAvailable.set(true);
        if (switchingAspectRatio.get()) {
            finishAspectRatioSwitch(cameraInfo.getAspectRatio(), 50);
        } else {
            hidePreviewCoverDelayed(0);
        }
    }

    /**
     * Hook that receives every known raw reading from the listener, unlike
     * onDisplayOrientationChanged, which fires only when the snapped band changes.
     */
    protected void onRawOrientationChanged(int orientation) {

    }

    /**
     * Unlike setFlashMode there is no state or switching check before the edit.
     */
    @Override
    public boolean setExposureCompensation(int exposureCompensation) {
        return stateCamera.getParametersEditor().setExposureCompensation(exposureCompensation).apply();
    }

    /**
     * Reads the field once so a concurrent rebind cannot change the layout between the null check
     * and the call.
     */
    protected void onHidePreviewCover() {
        AccountSdkLog.debug("onHidePreviewCover() called");
        MTCameraLayout layout = this.layout;
        if (layout != null) {
            layout.hidePreviewCover();
        }
    }

    @Override
    public void onCameraClosed(BaseCamera camera) {
        // During a camera switch, the other camera is opened here. On a plain close, layout
        // animation is turned off until onPreviewStarted turns it back on.
        if (switchingCamera.get() && !TextUtils.isEmpty(otherCameraId)) {
            AccountSdkLog.debug("Open the other one camera.");
            stateCamera.openCameraWithTimeout(otherCameraId, 5000L);
        } else {
            layout.setAnimEnabled(false);
        }
        // Stays false until onCameraOpened, so isOpenedAndReady and isJpegCorrectionNeeded
        // report false until the next open.
        cameraOpened = false;
        // Marks the screen as resumed again so the next line can show the cover.
        resumed.set(true);
        updatePreviewCover();
    }

    /**
     * Always a non-pending capture, so onPictureTaken does not restart the preview.
     */
    @Override
    public void takePicture(boolean focus) {
        takeJpegPicture(focus, false);
    }

    protected void showPreviewCover() {
        AccountSdkLog.debug("onShowPreviewCover() called");
        MTCameraLayout layout = this.layout;
        if (layout != null) {
            layout.showPreviewCover();
        }
    }

    /**
     * Take the camera picture with focus parameter.
     *
     * @param focus true if enable autoFocus
     */
    public void takeJpegPicture(boolean focus, final boolean pendingCapture) {
        // canTakePicture already includes canCapture, so the inner check only guards against a
        // state change in between; on refusal onPictureFailed reports the failure.
        if (canTakePicture()) {
            // Ensure that the camera is ready.
            if (stateCamera.canCapture()) {
                this.pendingCapture = pendingCapture;
                // Configure parameters.
                orientation = orientationUpdater.getOrientation();
                int rotation = CameraUtils.getPictureRotation(cameraInfo, orientation);
                stateCamera.takePicture(rotation, false, focus);
            }
        } else {
            AccountSdkLog.warn("Current camera state is not allow to take jpeg picture.");
            onPictureFailed();
        }
    }

    /**
     * cameraInfo is stored first because every helper below reads it; the surface is attached
     * before parameters are set, and all parameters go to the camera in one editor apply.
     */
    @Override
    public void onCameraOpened(BaseCamera camera, @NonNull CameraInfoImpl cameraInfo) {
        cameraOpened = true;
        openedOnCreate = false;
        // Update the currently used CameraInfo.
        this.cameraInfo = cameraInfo;
        // Init preview params after opening camera completely.
        initPreviewParams();
        // Apply preview params.
        applyAspectRatio();
        // Update camera rotation.
        updateCameraRotation();
        // Set preview display.
        attachSurface();
        // Set picture size and preview size.
        final PictureSize newPictureSize = getPictureSizeIfChanged();
        final PreviewSize newPreviewSize = getPreviewSizeIfChanged(newPictureSize);
        // Set flash mode.
        final FlashMode flashMode = getFlashMode();
        // Set focus mode.
        final FocusMode focusMode = getFocusMode();
        // Set exposure compensation.
        final int exposureCompensation = getExposureCompensation();
        //set orientation locked
        final boolean orientationLocked = isOrientationLocked();
        // Set picture quality
        final int quality = getJpegQuality();
        // Updater cameraConfig to the camera.
        stateCamera.getParametersEditor()
                .setPictureSize(newPictureSize)
                .setPreviewSize(newPreviewSize)
                .setFlashMode(flashMode)
                .setFocusMode(focusMode)
                .setExposureCompensation(exposureCompensation)
                .setOrientationLocked(orientationLocked)
                .setJpegQuality(quality)
                .apply();
        // The layout is marked open and its surface rect sized from the preview size just applied.
        layout.setCameraOpened(true);
        updateSurfaceRect();
        Context context = container.getContext();
        if (context != null) {
            // Sensor and display orientation are saved per facing; skipped when the container has
            // no context.
            CameraStore.saveSensorOrientation(context, cameraInfo.getFacing(), cameraInfo.getOrientation());
            CameraStore.saveDisplayOrientation(context, cameraInfo.getFacing(), cameraInfo.getDisplayRotation());
        }
        // Reset state.
        firstFrameAvailable.set(false);
        // Also cleared in onPreviewStarted after a preview-size change.
        previewSizeChanging.set(false);
    }

    /**
     * Clears both change flags; the cover is hidden now only if preview runs and a frame has
     * arrived, otherwise onFirstFrameAvailable hides it when the first frame comes.
     */
    protected void finishAspectRatioSwitch(@NonNull AspectRatio ratio, int delay) {
        switchingAspectRatio.set(false);
        previewParamsChanging.set(false);
        if (isPreviewing() && isFirstFrameAvailable()) {
            hidePreviewCoverDelayed(delay);
        }
        AccountSdkLog.debug("----------------------- Switch Aspect Ratio Finish ------------------------");
    }

    /**
     * Called from onPreviewStarted once the other camera previews, ending the switch.
     */
    protected void onCameraSwitchFinish() {
        switchingCamera.set(false);
        AccountSdkLog.debug("Switch camera success.");
        AccountSdkLog.debug("----------------------- Switch Camera Finish ------------------------");
    }

    /**
     * The cover is shown only when the surface or either size will change, since only then does
     * the preview restart.
     */
    protected void updatePreviewCoverForSwitch(@NonNull AspectRatio newRatio, boolean previewSizeChanged, boolean pictureSizeChanged) {
        if (layout.isSurfaceChanged() || previewSizeChanged || pictureSizeChanged) {
            updatePreviewCover();
        }
    }

    /**
     * A pending capture restarts the preview here; a plain capture leaves it stopped.
     */
    @Override
    public void onPictureTaken() {
        // With a pending capture, the preview restarts as soon as the picture is taken, so the
        // preview keeps running.
        if (pendingCapture) {
            stateCamera.startPreview();
        }
    }

    @Override
    public void onAutoFocusStart() {

    }

    @Override
    public void onAutoFocusCancel() {

    }

    @Override
    public void onAutoFocusSuccess() {

    }

    @Override
    public void onAutoFocusFail() {

    }

    /**
     * Check whether take picture is allowed.
     *
     * @return true if allowed
     */
    public boolean canTakePicture() {
        return !isCameraBusy() && stateCamera.canCapture();
    }

    /**
     * Failing to read camera info is handled like a permission failure.
     */
    @Override
    public void onCameraError(MTCamera.CameraError cameraError) {
        super.onCameraError(cameraError);
        if (cameraError == CameraError.FAILED_TO_GET_CAMERA_INFO) {
            onCameraPermissionFailed();
        }
    }

    /**
     * Clears openedOnCreate so a later onStart tries again; only open and permission errors are
     * reported, others are ignored here.
     */
    @Override
    public void onCameraFailed(BaseCamera camera, @NonNull CameraError cameraError) {
        openedOnCreate = false;
        switch (cameraError) {
            case OPEN_CAMERA_ERROR:
            case CAMERA_PERMISSION_DENIED:
                onCameraPermissionFailed();
                break;
            default:
                break;
        }
    }

    /**
     * When the state disallows preview changes, cameraInfo keeps its old ratio.
     */
    protected void applyAspectRatio() {
        if (stateCamera.canSetPreviewParam()) {
            cameraInfo.setAspectRatio(previewParams.aspectRatio);
        }
    }

    /**
     * Busy when any change or switch flag is set or StateCamera reports busy.
     */
    @Override
    public boolean isCameraBusy() {
        return previewSizeChanging.get() || previewParamsChanging.get() || switchingCamera.get() || switchingAspectRatio.get() || previewSizeChanging.get() || stateCamera.isBusy();
    }

    /**
     * Check wether the preview is open and preview frame data is coming.
     *
     * @return true if is previewing
     */
    @Override
    public boolean isPreviewing() {
        return stateCamera.isPreviewing();
    }

    /**
     * When the system brightness mode is automatic (value 1), this window's brightness is fixed at
     * 0.7; with manual mode the window keeps the system level.
     */
    @Override
    public void onCreate(@Nullable Bundle state) {
        AccountSdkLog.debug("onCreate() called with: savedInstanceState = [" + state + "]");
        if (container.getActivity() != null && highlightScreen) {
            AccountSdkLog.debug("Highlight screen.");
            final Window win = container.getActivity().getWindow();
            // 判断是否开启自动调节屏幕亮度
            if (Settings.System.getInt(container.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == 1) {
                final WindowManager.LayoutParams winParams = win.getAttributes();
                winParams.screenBrightness = 0.7f;
                win.setAttributes(winParams);
            }
        }
        // The open starts before the layout is bound; the layout is bound here only if the view
        // exists, otherwise onViewCreated does it.
        openCameraOnCreate(container, state);
        if (container.isViewCreated()) {
            MTCameraLayout layout = (MTCameraLayout) container.findViewById(viewId);
            bindLayout(layout);
            setupLayout(container, layout, state);
        }
    }

    /**
     * The adjusted copy only sizes the display rect; previewParams itself is updated later by
     * initPreviewParams once the camera is open.
     */
    protected void setupLayout(@NonNull MTCameraContainer container, @NonNull MTCameraLayout layout,
                               Bundle savedInstanceState) {
        // Apply UI params.
        layout.setFpsEnabled(fpsEnabled);
        // set extra gesture detector.
        layout.setExtraGestureDetector(gestureDetector);
        // Apply display rect.
        layout.setPreviewParams(cameraConfig.adjustPreviewParams(previewParams.copy()));
        layout.applyDisplayRect();
    }

    /**
     * Starts the preview as soon as the camera reports it is prepared.
     */
    @Override
    public void onCameraPrepared(BaseCamera camera) {
        if (stateCamera.isPrepared()) {
            stateCamera.startPreview();
        }
    }

    /**
     * Resizes the surface to the new preview size.
     */
    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
        layout.setPreviewSize(previewSize);
        layout.applySurfaceRect();
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        frameAvailable.set(true);
        // May run off the main thread, hence the atomics. The flag is cleared before posting, so
        // the first-frame callback runs only once per open until onPreviewStopped re-arms it.
        if (firstFrameEnabled.get() && firstFrameNeeded.get()) {
            firstFrameNeeded.set(false);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFirstFrameAvailable();
                }
            });
        }
    }

    /**
     * Clearing the flag here lets the timeout check see only frames of this preview.
     */
    @Override
    public void onPreviewStarting(BaseCamera camera) {
        frameAvailable.set(false);
        checkRatioConsistency(cameraInfo);
    }

    /**
     * Releases the camera held by StateCamera.
     */
    @Override
    public void onDestroy() {
        AccountSdkLog.debug("onDestroy() called");
        stateCamera.release();
    }

    /**
     * Read on the main thread by finishAspectRatioSwitch to decide whether the cover can be hidden
     * now.
     */
    public boolean isFirstFrameAvailable() {
        return firstFrameAvailable.get();
    }

    /**
     * Set the areas for metering and focus.
     *
     * @param meteringAreas a list of metering areas.
     * @param focusAreas    a list of focus areas.
     */
    @Override
    public void onFocusAreasChanged(List<Area> meteringAreas, List<Area> focusAreas) {
        // Areas are ignored while the camera cannot focus; note the metering list comes first in
        // this method's parameters.
        if (stateCamera.canFocus()) {
            stateCamera.setFocusAreas(focusAreas, meteringAreas);
        }
    }

    @Override
    public void setFocusAndMeteringAreas(List<Area> focusAreas, List<Area> meteringAreas) {
        // Swaps the argument order into the metering-first form of onFocusAreasChanged.
        onFocusAreasChanged(meteringAreas, focusAreas);
    }

    @Override
    public boolean isFrontFacing() {
        return cameraInfo != null && cameraInfo.getFacing() == Facing.FRONT;
    }

    /** Continuous focus when on (else auto focus), fixed focus when off, as far as the camera supports them. */
    @Override
    public void enableAutoFocus(boolean enable) {
        // Example: enable on a camera without CONTINUOUS_PICTURE picks AUTO; if AUTO is also
        // unsupported, nothing is applied.
        FocusMode mode = enable ? (isFocusModeSupported(FocusMode.CONTINUOUS_PICTURE) ? FocusMode.CONTINUOUS_PICTURE : FocusMode.AUTO) : FocusMode.FIXED;
        if (isFocusModeSupported(mode)) {
            stateCamera.getParametersEditor().setFocusMode(mode).apply();
        }
    }

    /** Closes the open camera and opens the one of cameraId instead; false while busy or when it is already open. */
    @Override
    public boolean selectCamera(int cameraId) {
        // The int id is compared as text with the open camera's id, for example 1 as "1"; the new
        // camera opens with the same 5000 ms timeout.
        String id = String.valueOf(cameraId);
        if (isCameraBusy() || (cameraInfo != null && id.equals(cameraInfo.getCameraId()))) {
            return false;
        }
        stateCamera.closeCamera();
        stateCamera.openCameraWithTimeout(id, 5000L);
        return true;
    }

    /**
     * Null until the first camera has opened.
     */
    @Nullable
    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public void onPreviewStopped(BaseCamera camera) {
        super.onPreviewStopped(camera);
        // Re-arms the first-frame callback and clears the frame marker for the next preview run.
        firstFrameNeeded.set(true);
        firstFrameAvailable.set(false);
        resumed.set(true);
        // Cancels a pending no-frame check so a stopped preview is not reported as a permission
        // failure.
        mainHandler.removeMessages(MSG_OPEN_CAMERA_TIMEOUT);
        // When switching camera, the current one is closed so that onCameraClosed can open
        // otherCameraId. Otherwise this applies the sizes pending from an aspect-ratio switch or a
        // preview-size change and restarts the preview.
        if (switchingCamera.get()) {
            stateCamera.closeCamera();
        } else {
            if (switchingAspectRatio.get()) {
                // 切换比例场景
                PictureSize newPictureSize = getPictureSizeIfChanged();
                PreviewSize newPreviewSize = getPreviewSizeIfChanged(newPictureSize);
                stateCamera.getParametersEditor().setPictureSize(newPictureSize).setPreviewSize(newPreviewSize).apply();
                updateSurfaceRect();
            } else if (previewSizeChanging.get() && previewSize != null) {
                // 切换预览场景
                stateCamera.getParametersEditor().setPreviewSize(previewSize).apply();
                onPreviewSizeChanged(previewSize);
            } else {
                // 不应该有其它场景
                return;
            }
            stateCamera.startPreview();
        }
    }

    @Override
    public void onPreviewStarted(BaseCamera camera) {
        // The no-frame timeout is scheduled only for ordinary starts, not after a camera switch or
        // preview-size change.
        if (switchingCamera.get()) {
            onCameraSwitchFinish();
        } else if (previewSizeChanging.get()) {
            previewSizeChanging.set(false);
            checkRatioConsistency(cameraInfo);
        } else {
            scheduleOpenTimeout();
        }
        // Re-enables the layout animation that onCameraClosed turned off.
        layout.setAnimEnabled(true);
    }

    public boolean isJpegCorrectionNeeded() {
        // True only while the camera is not idle and onCameraOpened has run since the last close.
        return !stateCamera.isIdle() && cameraOpened;
    }

    @Override
    public void onPictureInfo(MTCamera.PictureInfo pictureInfo) {
        // On one specific device model, a JPEG whose pixel count differs from the configured
        // picture size is dropped. Only bounds are decoded. Example: expected 4000x3000 is
        // 12,000,000 pixels; any other decoded area returns before the info is filled.
        if ("GN151".equalsIgnoreCase(Build.MODEL) && isJpegCorrectionNeeded()) {
            if (pictureInfo.data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(pictureInfo.data);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inScaled = false;
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(bais, new Rect(), opt);
                final MTCamera.Size pictureSize = this.cameraInfo.getPictureSize();
                if (pictureSize.width * pictureSize.height != opt.outWidth * opt.outHeight) {
                    return; // Drop this picture.
                }
            }
        }
        Context context = container.getContext();
        // Mirror and rotation come from ExifUtils using the facing and sensor orientation; without
        // a context both fall back to no mirror and 0.
        if (context != null) {
            // Mirror flag and rotation of the jpeg.
            pictureInfo.needMirror = ExifUtils.needMirror(context, this.cameraInfo.getFacing() == MTCamera.Facing.FRONT);
            pictureInfo.rotation = ExifUtils.getRotation(context, pictureInfo.data, this.cameraInfo.getFacing() == MTCamera.Facing.FRONT, this.cameraInfo.getOrientation());
        } else {
            pictureInfo.needMirror = false;
            pictureInfo.rotation = 0;
            AccountSdkLog.error("Failed to init mirror flag and rotation as context is null.");
        }
        // exif is computed from the rotation and mirror above, while exifRotation is read from the
        // JPEG data itself.
        pictureInfo.exif = ExifUtils.getExifOrientation(pictureInfo.rotation, pictureInfo.needMirror);
        pictureInfo.exifRotation = ExifUtils.readExifOrientation(pictureInfo.data);
        pictureInfo.aspectRatio = this.cameraInfo.getAspectRatio();
        pictureInfo.deviceOrientation = orientation;

        // Record actual picture-to-screen display rect.
        RectF displayRectOnSurface = layout.getDisplayRectOnSurface();
        int targetOrientation = CameraStore.getPictureOrientation(context, this.cameraInfo.getFacing());
        // Stored values 1 to 3 become degrees by multiplying by 90, so 1 becomes 90; other values
        // are kept as they are.
        if (targetOrientation == 1 || targetOrientation == 2 || targetOrientation == 3) {
            targetOrientation *= 90;
        }
        // Example: device 90 plus target 0 gives 90, so the rect is transposed, turning (0.1, 0.2,
        // 0.9, 0.8) into (0.2, 0.1, 0.8, 0.9); 90 plus 90 gives 180 and keeps it as is.
        int degrees = (pictureInfo.deviceOrientation + targetOrientation) % 360;
        if (degrees != 0 && degrees != 180) {
            pictureInfo.cropRect = new RectF(displayRectOnSurface.top, displayRectOnSurface.left, displayRectOnSurface.bottom, displayRectOnSurface.right);
        } else {
            pictureInfo.cropRect = new RectF(displayRectOnSurface.left, displayRectOnSurface.top, displayRectOnSurface.right, displayRectOnSurface.bottom);
        }
        AccountSdkLog.debug("On jpeg picture taken: " + pictureInfo);
    }

    /**
     * Called both on surface change and on camera open, so whichever happens second finds both
     * ready; a holder wins over a texture.
     */
    protected void attachSurface() {
        if (!stateCamera.canSetPreviewSurface()) {
            return;
        }
        if (surfaceHolder != null) {
            stateCamera.setPreviewDisplay(surfaceHolder);
        } else if (surfaceTexture != null) {
            stateCamera.setPreviewTexture(surfaceTexture);
        }
    }

    protected void detachSurface() {
        // The field is cleared even when the camera cannot accept a null surface right now.
        if (surfaceHolder != null) {
            surfaceHolder = null;
            if (stateCamera.canSetPreviewSurface()) {
                stateCamera.setPreviewDisplay(null);
            }
        } else if (surfaceTexture != null) {
            surfaceTexture = null;
            if (stateCamera.canSetPreviewSurface()) {
                stateCamera.setPreviewTexture(null);
            }
        }
    }

    protected MTCameraContainer getContainer() {
        return container;
    }

    /**
     * Disabling the listener freezes the last snapped orientation until onResume.
     */
    @Override
    public void onPause() {
        AccountSdkLog.debug("onPause() called");
        orientationUpdater.disable();
        // Lets updatePreviewCover know the screen is not in front; onCameraClosed and
        // onPreviewStopped set it back to true.
        resumed.set(false);
        // onResume restarts this preview if the camera is still prepared.
        stateCamera.stopPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The last CAMERA entry wins. Example: permissions [audio, camera] with results [granted,
        // denied] gives index 1, which is denied, so nothing opens.
        int cameraPermissionIndex = -1;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                cameraPermissionIndex = i;
            }
        }
        if (cameraPermissionIndex != -1 && grantResults.length > 0 && grantResults[cameraPermissionIndex] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        }
    }

    /**
     * Holds the camera object only weakly, so a queued delayed message does not keep it reachable;
     * messages arriving after it is collected are ignored.
     */
    private static class MainHandler extends Handler {

        private WeakReference<MTCameraImpl> implRef;

        public MainHandler(MTCameraImpl impl) {
            super(Looper.getMainLooper());
            this.implRef = new WeakReference<>(impl);
        }

        @Override
        public void handleMessage(Message msg) {
            MTCameraImpl impl = implRef.get();
            if (impl != null) {
                if (msg.what == MSG_OPEN_CAMERA_TIMEOUT) {
                    StateCamera camera = impl.stateCamera;
                    Context context = impl.container.getContext();
                    boolean frameAvailable = impl.frameAvailable.get();
                    // No preview frame arrived before the timeout while previewing: treat as permission denied.
                    if (context != null && camera != null && camera.isPreviewing() && !frameAvailable) {
                        AccountSdkLog.warn("Failed to open camera, maybe the camera permission is denied.");
                        impl.onCameraFailed(camera, CameraError.CAMERA_PERMISSION_DENIED);
                    }
                }
            }
        }
    }

    /**
     * Inner class so it can call the outer orientation hooks; it snaps raw degrees into four
     * bands.
     */
    private class DeviceOrientationUpdater extends OrientationEventListener {

        private int lastOrientation;

        public DeviceOrientationUpdater(Context context) {
            super(context);
        }

        /**
         * Bands leave 10-degree gaps between them, where the last value is kept. Example: 60 gives
         * 90, 335 gives 0, and 45 keeps the previous band.
         */
        private int mapOrientation(int orientation, int lastOrientation) {
            if ((orientation >= 0 && orientation <= 40) || (orientation < 360 && orientation >= 320)) {
                return 0;
            }
            if (orientation >= 50 && orientation <= 130) {
                return 90;
            }
            if (orientation >= 140 && orientation <= 220) {
                return 180;
            }
            if (orientation >= 230 && orientation <= 310) {
                return 270;
            }
            return lastOrientation;
        }

        /**
         * 0 until the first reading outside a gap arrives.
         */
        public int getOrientation() {
            return lastOrientation;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings, as when the device lies flat, are skipped entirely.
            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                int mapped = mapOrientation(orientation, lastOrientation);
                // The display hook fires only when the snapped band changes; the raw hook fires
                // for every known reading.
                if (lastOrientation != mapped) {
                    lastOrientation = mapped;
                    onDisplayOrientationChanged(lastOrientation);
                }
                onRawOrientationChanged(orientation);
            }
        }
    }
}
