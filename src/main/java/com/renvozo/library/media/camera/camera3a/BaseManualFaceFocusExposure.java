package com.renvozo.library.media.camera.camera3a;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.face.camera.MTFaceNodesReceiver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraShutterObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesGLStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesJpegPictureObserver;
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import java.util.List;

/**
 * Base of the face focus/metering strategies: they follow the faces found on the frames (and
 * the frames' brightness) and ask the focus manager to meter on a face or lock the exposure. The
 * camera's own steps reach them through these hooks; each strategy overrides those it needs.
 */
public abstract class BaseManualFaceFocusExposure extends BaseFocusExposure implements NodesGLStatusObserver,
        NodesDisplayRectObserver, NodesJpegPictureObserver, NodesCameraShutterObserver, MTFaceNodesReceiver {

    protected final MTCameraFocusManager focusManager;
    protected final FaceBrightnessCalculator brightnessCalculator;

    public BaseManualFaceFocusExposure(MTCameraFocusManager focusManager, FaceBrightnessCalculator brightnessCalculator) {
        this.focusManager = focusManager;
        this.brightnessCalculator = brightnessCalculator;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    // ---- the camera's steps, handed to the hooks ----

    @Override
    public void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
        super.onCameraOpenSuccess(camera, cameraInfo);
        attachCamera(camera, cameraInfo);
    }

    @Override
    public void onPrepareSwitchCamera() {
        CameraInfo info = cameraInfo;
        onCameraSwitch(info == null ? null : info.getCameraId());
    }

    @Override
    public void beforeAspectRatioChanged(@NonNull AspectRatio before, @NonNull AspectRatio after) {
        onAspectRatioChanged(before, after);
    }

    @Override
    public void onAspectRatioSwitchFinish(@NonNull AspectRatio aspectRatio) {
        onPreviewRatioChanged(aspectRatio);
    }

    @Override
    public void onFlashModeApplied(String flashMode) {
        onFlashModeSet(flashMode);
    }

    @Override
    public void setFocusExposure(FocusExposureInterface focusExposure) {
        super.setFocusExposure(focusExposure);
        onFocusInterfaceSet(focusExposure);
    }

    /** Each frame drawn with effects (the render thread hands it to the GL-status nodes). */
    @Override
    public void onTextureCallback(EffectFrameData effectFrameData) {
        onFrameData(effectFrameData);
    }

    /** The display rect and the picture/crop rects on the view. */
    @Override
    public void onValidRectChange(RectF validDisplayRect, boolean isDisplayRectChanged, Rect displayRect,
                                  boolean isCropRectChanged, Rect cropRect) {
        onRectsChanged(validDisplayRect, isDisplayRectChanged, displayRect, isCropRectChanged, cropRect);
    }

    @Override
    public void beforeTakePicture(@NonNull MTCamera camera) {
        onStartCapture();
    }

    @Override
    public void onShutter() {
        onCapture();
    }

    /** A face strategy asks the AI engine for faces on every frame. */
    @Override
    public boolean isFaceOptionEnabled() {
        return true;
    }

    @Override
    public void configureFaceOption(MTFaceOption option, MTCameraDetectorFrameData frameData) {
        option.option |= MTFaceOption.MT_FACE_ENABLE_FACE;
    }

    /** The faces found on a frame: their count and the first one's bounds (normalised to the frame). */
    @Override
    public void onFaceDetected(MTFaceResult result) {
        MTFace[] faces = result == null ? null : result.faces;
        RectF face = faces == null || faces.length == 0 ? null : faces[0].faceBounds;
        onFaceDetected(faces == null ? 0 : faces.length, face, face);
    }

    @Override
    public synchronized void release() {
        super.release();
        onRelease();
    }

    // ---- hooks ----

    /** Faces found on a frame: their count, the first face on the view and on the frame data. */
    public void onFaceDetected(int count, RectF faceOnView, RectF faceOnData) {
    }

    /** The frame just drawn with effects (its rotation and pixels). */
    public void onFrameData(EffectFrameData frameData) {
    }

    public void attachCamera(MTCamera camera, CameraInfo cameraInfo) {
    }

    public void onCameraSwitch(String cameraId) {
    }

    public void onFocusInterfaceSet(FocusExposureInterface focusInterface) {
    }

    public void onRectsChanged(RectF displayRect, boolean pictureRectChanged, Rect pictureRect,
                               boolean previewRectChanged, Rect previewRect) {
    }

    public void onFaceRectChanged(RectF previewRect, Rect pictureRect, AspectRatio ratio) {
    }

    public void onMeteringAreasSet(List<Area> meteringAreas) {
    }

    public void onFocusAreasSet(List<Area> focusAreas) {
    }

    public void setBrightnessRange(int min, int max) {
    }

    public void setAutoFocusEnabled(boolean enabled) {
    }

    public void setManualFocusing(boolean manualFocusing) {
    }

    public void setExposureLock(boolean lock) {
    }

    public void setMeteringLock(boolean lock) {
    }

    public void onAspectRatioChanged(@NonNull AspectRatio oldRatio, @NonNull AspectRatio newRatio) {
    }

    public void onPreviewRatioChanged(@NonNull AspectRatio ratio) {
    }

    public void onFlashModeSet(String flashMode) {
    }

    public void onCapture() {
    }

    public void onStartCapture() {
    }

    public void onSurfaceChanged() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onReset() {
    }

    public void onRelease() {
    }

    public void onDestroy() {
    }
}
