/*
 * Base of the focus and metering strategies. As a hub node it records the camera and its info on
 * open and drops them on close. It also turns preview start and stop into the onPreviewStarted and
 * onPreviewStopped hooks, and tracks the AE/AF lock. The three touch entry points of the receiver
 * all funnel into focusAtPoint, each masked by the strategy's enable flags. Subclasses compute
 * areas with calculateFocusArea and push them through the FocusExposureInterface. The volatile
 * focusBusy flag is raised by onFocusStarted and lowered on autofocus finish, preview stop,
 * cancel, lock, unlock or clear. Delayed work runs on a focus HandlerThread that is created lazily
 * and torn down by release.
 */
package com.renvozo.library.media.camera.camera3a;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.basecamera.FocusMeteringAreasCalculatorOne;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesAutoExposureFocusLockObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;

import java.util.List;

/**
 * A focus and metering strategy as a hub node: it follows the camera (opened, preview started and
 * stopped, AE/AF lock) and turns touches and faces into focus and metering areas that it applies
 * through the camera's focus/exposure interface, on its own focus thread.
 */
public abstract class BaseFocusExposure implements NodeFocusExposureReceiver, NodesCameraStatusObserver,
        NodesAutoExposureFocusLockObserver {

    /**
     * Written on camera open and nulled on close from another thread, hence volatile; a reader on
     * the focus thread may see null at any point.
     */
    protected volatile MTCamera camera;
    protected volatile CameraInfo cameraInfo;
    /**
     * Every use copies it into a local and null-checks that copy, so a concurrent reset cannot
     * turn into a null dereference between the check and the call.
     */
    private volatile FocusExposureInterface focusExposure;
    /**
     * The thread and its handler are created in focusHandler() and dropped in release(), both
     * synchronized on this instance.
     */
    private HandlerThread focusThread;
    private Handler focusHandler;
    private volatile boolean focusEnabled = true;
    private volatile boolean meteringEnabled = true;
    private volatile boolean faceFocusEnabled;
    /**
     * True from onFocusStarted until one of onAutoFocusFinished, onStopPreview, cancelFocus,
     * clearFocusState, lockFocus or unlockFocus clears it.
     */
    private volatile boolean focusBusy;
    /**
     * Mirrors the last value reported through onAeAfLockChanged; it starts false.
     */
    private volatile boolean aeAfLocked;

    protected abstract String getTag();

    /**
     * Focus and/or meter around a point of the display rect, over an area of the given size.
     */
    public void focusAtPoint(int x, int y, Rect displayRect, int areaWidth, int areaHeight,
                             boolean focusEnabled, boolean meteringEnabled, @MTCamera.FocusOptType int focusOptType) {
    }

    /**
     * Meter on a face (or the whole frame).
     */
    public void focusOnFace(int x, int y, Rect previewAreaRect, int width, int height, boolean fullFrame) {
    }

    public void setNodesServer(NodesServer nodesServer) {
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        setNodesServer(nodesServer);
    }

    public void onStartPreview() {
        onPreviewStarted();
    }

    /**
     * Busy is cleared before the hook runs, so a focus still pending when the preview stops is not
     * reported as running afterwards.
     */
    public void onStopPreview() {
        focusBusy = false;
        onPreviewStopped();
    }

    public void onPreviewStarted() {
    }

    public void onPreviewStopped() {
    }

    // ---- the camera, as a node ----

    @Override
    public void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
        this.camera = camera;
        this.cameraInfo = cameraInfo;
    }

    @Override
    public void afterCameraStartPreview() {
        onStartPreview();
    }

    @Override
    public void beforeCameraStopPreview() {
        onStopPreview();
    }

    @Override
    public void onCameraClosed() {
        // Only the camera references are dropped; the focus/exposure interface and the focus
        // thread stay until replaced or released.
        camera = null;
        cameraInfo = null;
    }

    @Override
    public void onAeAfLockChanged(boolean locked) {
        aeAfLocked = locked;
    }

    // ---- the receiver the camera drives ----

    @Override
    public void setFocusExposure(FocusExposureInterface focusExposure) {
        this.focusExposure = focusExposure;
    }

    @Override
    public void setFocusEnabled(boolean enabled) {
        focusEnabled = enabled;
    }

    @Override
    public void setMeteringEnabled(boolean enable) {
        meteringEnabled = enable;
    }

    @Override
    public void setFaceFocusEnabled(boolean enabled) {
        faceFocusEnabled = enabled;
    }

    @Override
    public void addFocusCallback(FocusExposureInterface focusCallback) {
    }

    @Override
    public void triggerTouchFocus(int screenX, int screenY, Rect touchRect, int areaWidth, int areaHeight,
                                  boolean useFocus, boolean useMetering, @MTCamera.FocusOptType int optType) {
        // The request's flags are ANDed with the strategy's switches. For example, useFocus true
        // after setFocusEnabled(false) reaches focusAtPoint as focus false, while metering still
        // follows useMetering && meteringEnabled.
        focusAtPoint(screenX, screenY, touchRect, areaWidth, areaHeight, useFocus && focusEnabled,
                useMetering && meteringEnabled, optType);
    }

    @Override
    public void triggerTouchMetering(int screenX, int screenY, Rect touchRect, int areaWidth, int areaHeight,
                                     boolean useAutoMetering) {
        // Meters only: focus is always passed as false and the type is fixed to TOUCH.
        focusAtPoint(screenX, screenY, touchRect, areaWidth, areaHeight, false, meteringEnabled,
                MTCamera.FocusOptType.TOUCH);
    }

    @Override
    public void setFocusArea(int x, int y, Rect displayRect, int areaWidth, int areaHeight, boolean onlyZoom) {
        // onlyZoom suppresses focus but leaves metering to meteringEnabled; the type is fixed to
        // TOUCH.
        focusAtPoint(x, y, displayRect, areaWidth, areaHeight, focusEnabled && !onlyZoom, meteringEnabled,
                MTCamera.FocusOptType.TOUCH);
    }

    @Override
    public void onAutoFocusFinished(boolean success) {
        // Success and failure alike end the busy state.
        focusBusy = false;
    }

    // ---- for the strategies ----

    /** The focus thread's handler, started on first use. */
    private synchronized Handler focusHandler() {
        // Creating the thread under the lock means that two racing first calls start only one
        // thread. A call after release() starts a fresh one, because the handler was nulled.
        if (focusHandler == null) {
            focusThread = new HandlerThread("MTFocusThread");
            focusThread.start();
            focusHandler = new Handler(focusThread.getLooper());
        }
        return focusHandler;
    }

    protected void runOnFocusThread(Runnable runnable) {
        // Starts the focus thread if it is not running yet.
        focusHandler().post(runnable);
    }

    public synchronized void release() {
        if (focusThread != null) {
            // quitSafely lets messages already due run, then stops the looper and discards later
            // delayed posts.
            focusThread.quitSafely();
            focusThread = null;
            focusHandler = null;
        }
    }

    protected boolean isAeAfLocked() {
        return aeAfLocked;
    }

    protected boolean isFocusBusy() {
        return focusBusy;
    }

    protected List<Area> calculateFocusArea(int x, int y, Rect displayRect, int halfWidth, int halfHeight, int weight,
                                            CameraInfo cameraInfo) {
        // halfWidth and halfHeight go through unchanged as the half-extents of the area around (x,
        // y).
        return FocusMeteringAreasCalculatorOne.calculateFocusAreas(x, y, displayRect, halfWidth, halfHeight, weight, cameraInfo);
    }

    protected boolean applyFocusParams(boolean focusStarted, boolean hasFocusArea, @Nullable List<Area> focusAreas,
                                       boolean hasMeteringArea, @Nullable List<Area> meteringAreas,
                                       boolean changeFocusMode, @Nullable String focusMode) {
        FocusExposureInterface fe = focusExposure;
        // Returns false without doing anything while no interface is set; otherwise returns
        // whatever the interface reports.
        return fe != null && fe.applyFocusParams(focusStarted, hasFocusArea, focusAreas, hasMeteringArea, meteringAreas,
                changeFocusMode, focusMode);
    }

    protected void setAutoFocusCallback(@NonNull FocusExposureInterface.AutoFocusCallback callback) {
        FocusExposureInterface fe = focusExposure;
        if (fe != null) {
            fe.setAutoFocusCallback(callback);
        }
    }

    protected void onFocusStarted(@MTCamera.FocusOptType int focusOptType) {
        // Only raises the busy flag; the focus type is not stored.
        focusBusy = true;
    }

    /**
     * Cancels a running focus on the device.
     */
    protected void cancelFocus() {
        FocusExposureInterface fe = focusExposure;
        if (fe != null) {
            fe.startFocus();
        }
        // Busy is cleared even when no interface is set.
        focusBusy = false;
    }

    protected void clearFocusState() {
        focusBusy = false;
    }

    /**
     * Keeps the focus just found.
     */
    protected void lockFocus() {
        focusBusy = false;
    }

    /**
     * Gives the focus back to the camera's own mode.
     */
    protected void unlockFocus() {
        // Busy is cleared before resetFocus is called, so the reset always happens with busy
        // already false.
        focusBusy = false;
        FocusExposureInterface fe = focusExposure;
        if (fe != null) {
            fe.resetFocus();
        }
    }

    // ---- the same steps under the names the hold/shaken-clear strategies use ----

    protected void onAutoFocusStarted(@MTCamera.FocusOptType int focusOptType) {
        // Same as onFocusStarted.
        onFocusStarted(focusOptType);
    }

    protected void onFocusSuccess() {
        // Same as lockFocus, which only clears the busy flag.
        lockFocus();
    }

    /**
     * Clears the focus and metering areas on the device.
     */
    protected void restoreFocusDefaults() {
        // Both areas are flagged as present with null lists and the focus mode is left alone, so
        // the interface gets null for both area lists.
        applyFocusParams(false, true, null, true, null, false, null);
    }

    protected boolean isFaceModeActive() {
        return faceFocusEnabled;
    }

    /** No node reports a moving face to the touch strategies. */
    protected boolean isFaceMoving() {
        return false;
    }

    protected void postDelayed(Runnable runnable, long delayMs) {
        // Like runOnFocusThread, this starts the focus thread if needed before posting.
        focusHandler().postDelayed(runnable, delayMs);
    }

    protected synchronized void removeCallbacks(Runnable runnable) {
        // Before first use or after release there is no handler, so there is nothing to remove.
        if (focusHandler != null) {
            focusHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Told when the followed face moves.
     */
    public interface FaceMoveListener {
        void onFaceMove();
    }

    /**
     * The mean brightness (0..255) of a rect of a frame's luma plane.
     */
    public interface FaceBrightnessCalculator {
        int calculateBrightness(byte[] data, int width, int height, int stride, RectF rect);
    }

    protected void clearMeteringArea() {
        // Only metering is flagged, with a null list; the focus areas and focus mode are left as
        // they are.
        applyFocusParams(false, false, null, true, null, false, null);
    }
}
