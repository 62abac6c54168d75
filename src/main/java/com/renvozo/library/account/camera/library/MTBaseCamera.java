/*
 * Gives camera subclasses a do-nothing base class. On construction it subscribes itself to a
 * StateCamera for errors, JPEG pictures, state changes, preview frames, autofocus and shutter
 * events. It also supplies default bodies for those callbacks and for the lifecycle, surface,
 * layout-area and gesture hooks from its supertypes. Every handler except onSaveState is empty or
 * returns false, so a subclass overrides only the events it needs. No state is kept here, and
 * onPreviewFrame is annotated to run on a worker thread rather than the UI thread.
 */
package com.renvozo.library.account.camera.library;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.camera.library.basecamera.BaseCamera;
import com.renvozo.library.account.camera.library.basecamera.CameraInfoImpl;
import com.renvozo.library.account.camera.library.basecamera.StateCamera;
import com.renvozo.library.account.camera.library.util.MTGestureDetector;

/**
 * The class is package-private and abstract, so code outside this package reaches it only through
 * subclasses; it declares no fields, so any camera or UI state must live in the subclass.
 */
abstract class MTBaseCamera extends MTCamera implements MTCameraLayout.CameraLayoutCallback, BaseCamera.OnCameraErrorListener, BaseCamera.OnTakeJpegPictureListener, BaseCamera.OnCameraStateChangedListener, BaseCamera.OnPreviewFrameListener, BaseCamera.OnAutoFocusListener, BaseCamera.OnShutterListener {

    /**
     * The StateCamera argument is not stored, and the only link kept to it is these six listener
     * registrations, so a subclass that needs the camera later must hold its own reference.
     */
    MTBaseCamera(StateCamera mCamera) {
        // Registration runs before any subclass constructor body, so a callback the camera
        // delivers this early would reach overrides whose subclass fields are still unset.
        mCamera.addCameraErrorListener(this);
        mCamera.addJpegPictureListener(this);
        mCamera.addCameraStateListener(this);
        mCamera.addPreviewFrameListener(this);
        mCamera.addAutoFocusListener(this);
        mCamera.addShutterListener(this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle mCameraSavedInstanceState) {

    }

    /** The same hook as onSaveInstanceState. */
    @Override
    public void onSaveState(@Nullable Bundle savedState) {
        // A subclass that overrides onSaveInstanceState therefore also handles onSaveState;
        // savedState is handed on unchanged, including when it is null.
        onSaveInstanceState(savedState);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSurfaceCreated(SurfaceHolder mSurfaceHolder) {

    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder mSurfaceHolder) {

    }

    @Override
    public void onViewCreated(View mContentView, @Nullable Bundle mCameraSavedInstanceState) {

    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode mode) {

    }

    /**
     * 相机关闭
     */
    @Override
    public void onCameraClosed(BaseCamera camera) {

    }

    @Override
    public void onPictureSizeChanged(@NonNull MTCamera.PictureSize mPictureSize) {

    }

    /**
     * 摄像头开启中
     */
    @Override
    public void onCameraOpening(BaseCamera camera) {

    }

    /**
     * 相机开启
     */
    @Override
    public void onPreviewStarted(BaseCamera camera) {

    }

    /**
     * BaseCamera 获取到信息
     */
    @Override
    public void onCameraInfoChanged(BaseCamera camera, @NonNull CameraInfoImpl cir) {
    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode mode) {

    }

    /**
     * Empty by default; both MotionEvents and the flag are ignored unless a subclass overrides
     * this.
     */
    @Override
    public void onClick(MotionEvent event, MotionEvent event1, boolean isDoubleClick) {

    }

    @Override
    public void onCameraError(MTCamera.CameraError cameraError) {

    }

    @Override
    public void onCameraFailed(BaseCamera camera, @NonNull MTCamera.CameraError cameraError) {

    }

    @Override
    public void onAutoFocusStart() {

    }

    @Override
    public void onPictureStart() {

    }

    @Override
    public void onAutoFocusCancel() {

    }

    @Override
    public void onPictureFailed() {

    }

    /**
     * Neither Rect is read here, so the camera's focus region does not change unless a subclass
     * applies it.
     */
    @Override
    public void onFocusAreaChanged(MTCameraLayout cameraLayout, Rect aFocusRoi, Rect mFocusRoi) {

    }

    @Override
    public void onPictureTaken() {

    }

    @Override
    public void onAutoFocusSuccess() {

    }

    /**
     * Like every boolean gesture hook in this class, it returns false unless a subclass overrides
     * it.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e, MotionEvent panningMove, MotionEvent pinchMove) {

        return false;
    }

    @Override
    public void onShutter() {

    }

    @Override
    public void onPictureInfo(MTCamera.PictureInfo mPictureInfo) {

    }

    @Override
    public void onPreviewStopped(BaseCamera camera) {
    }

    @Override
    public void onCreate(@Nullable Bundle mCameraSavedInstanceState) {
    }

    @Override
    public void onCameraClosing(BaseCamera camera) {
    }

    @Override
    public void onCameraOpened(BaseCamera camera, @NonNull CameraInfoImpl cameraInfo) {
    }

    @Override
    public void onPreviewStarting(BaseCamera camera) {
    }

    @Override
    public void onPreviewStopping(BaseCamera camera) {
    }


    /**
     * Size-change callbacks keep no copy, so a subclass that needs the current preview or picture
     * size must store it itself.
     */
    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize mPreviewSize) {
    }

    // WORKER THREAD !!!
    @Override
    @WorkerThread
    public void onPreviewFrame(byte[] mPreviewFrameWorkerThreadData) {

    }

    /**
     * The exposure and metering hooks follow the same pattern as onFocusAreaChanged: they receive
     * the layout and two Rects and ignore all three by default.
     */
    @Override
    public void onExposureAreaChanged(MTCameraLayout cameraLayout, Rect aExposureRoi, Rect mExposureRoi) {

    }

    @Override
    public void onMeteringAreaChanged(MTCameraLayout cameraLayout, Rect aMeteringRoi, Rect mMeteringRoi) {

    }

    /**
     * Permission results are dropped by default, so a subclass that requests permissions must
     * override this to read grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int mPermissionRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCameraPrepared(BaseCamera camera) {

    }

    /**
     * onDestroy and onRelease are empty, and this class never removes the listeners it added to
     * the StateCamera in its constructor.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onRelease() {

    }

    /**
     * Returns false unless overridden, as do the finger, tap, scroll, fling and pinch hooks that
     * follow.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTap(MotionEvent e, MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMajorScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        return false;
    }

    @Override
    public void onCancel(PointF event, MotionEvent mCurrent) {
    }

    @Override
    public boolean onLongPressUp(MotionEvent event) {
        return false;
    }

    /**
     * Each of the four directional fling hooks below defaults to false on its own, so overriding
     * onFling alone leaves them unchanged.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent event) {
        return false;
    }

    /**
     * onPinchBegin and onPinch return false unless overridden, while onPinchEnd is void and empty.
     */
    @Override
    public boolean onPinchBegin(MTGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onPinch(MTGestureDetector detector) {
        return false;
    }

    @Override
    public void onPinchEnd(MTGestureDetector detector) {

    }

    /**
     * This is the last gesture default; like onMajorScroll, it ignores both events and both
     * distances and returns false.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
}
