package com.renvozo.library.account.camera.library.basecamera;

import android.hardware.Camera;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.MTCamera.AspectRatio;
import com.renvozo.library.account.camera.library.MTCamera.FlashMode;
import com.renvozo.library.account.camera.library.MTCamera.FocusMode;
import com.renvozo.library.account.camera.library.MTCamera.PictureSize;
import com.renvozo.library.account.camera.library.MTCamera.PreviewSize;
import com.renvozo.library.account.camera.library.adapter.FlashAdapter;
import com.renvozo.library.account.camera.library.adapter.FocusAdapter;
import com.renvozo.library.account.camera.library.adapter.PictureSizeAdapter;
import com.renvozo.library.account.camera.library.adapter.PreviewSizeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera info read from the {@link Camera.CameraInfo} and {@link Camera.Parameters} of a camera.
 */
public class CameraInfoImpl implements MTCamera.CameraInfo {
    /**
     * The supported lists are filled only on the first updateParameters call and are never
     * cleared, not even by reset().
     */
    private List<MTCamera.PreviewSize> previewSizes = new ArrayList<>();
    private List<MTCamera.PictureSize> pictureSizes = new ArrayList<>();
    private List<MTCamera.FocusMode> focusModes = new ArrayList<>();
    private List<MTCamera.FlashMode> flashModes = new ArrayList<>();
    private MTCamera.Facing facing;
    private MTCamera.PictureSize pictureSize;
    private MTCamera.PreviewSize previewSize;
    private MTCamera.FlashMode flashMode;
    private MTCamera.FocusMode focusMode;
    private MTCamera.AspectRatio aspectRatio;
    private String cameraId;
    /**
     * Stays null until updateParameters is first called. Its first non-null value is what triggers
     * reading the supported values.
     */
    private Camera.Parameters parameters;
    private boolean zoomSupported;
    private int zoomValue;
    private int maxZoom;
    private int rotation;
    private boolean stabilizationSupported;
    private int displayRotation;
    private int orientation;
    private boolean flashSupported;
    private int minExposureCompensation;
    private int maxExposureCompensation;
    private boolean exposureSupported;
    private int maxFocusAreas;
    private int maxMeteringAreas;
    private boolean focusSupported;
    private boolean meteringSupported;

    /**
     * The Camera info wrapper.
     *
     * @param cameraIndex The index of the camera, which gives its id
     * @param cameraInfo The camera information, not the camera
     */
    public CameraInfoImpl(int cameraIndex, Camera.CameraInfo cameraInfo) {
        // Example: camera index 1 gives the id "1". findCameraInfo matches against this string.
        this.cameraId = String.valueOf(cameraIndex);
        readOrientation(cameraInfo);
        // Facing must be set before readFlashModes and readFocusModes, because both filter on
        // getFacing().
        readFacing(cameraInfo);
    }

    /**
     * This method reads the camera exposure compensation range.
     *
     * @param cameraParameters The {@code Parameters} obtained from camera.
     */
    private void readExposureCompensation(Camera.Parameters cameraParameters) {
        maxExposureCompensation = cameraParameters.getMaxExposureCompensation();
        minExposureCompensation = cameraParameters.getMinExposureCompensation();
    }

    /**
     * This method saves camera maximum metering areas property.
     *
     * @param cameraParameters The {@code Parameters} obtained from camera.
     */
    private void readMaxMeteringAreas(Camera.Parameters cameraParameters) {
        maxMeteringAreas = cameraParameters.getMaxNumMeteringAreas();
    }

    /**
     * This method reads camera orientation and saves it.
     *
     * @param cameraInfo The {@code CameraInfo} obtained from {@code Camera}.
     */
    private void readOrientation(Camera.CameraInfo cameraInfo) {
        this.orientation = cameraInfo.orientation;
    }

    /**
     * This method reads all camera flash modes and saves them.
     *
     * @param cameraParameters The {@code Parameters} obtained from camera.
     */
    private void readFlashModes(Camera.Parameters cameraParameters) {
        // The isEmpty guard means a camera that reported no flash modes gets read again if this is
        // ever called a second time.
        if (flashModes.isEmpty()) {
            List<String> flashModeNames = cameraParameters.getSupportedFlashModes();
            if (flashModeNames != null) {
                for (String modeName : flashModeNames) {
                    // Names without a mapping parse to null and are dropped, so the list holds
                    // only modes known to FlashMapping.
                    FlashMode mode = FlashMapping.parseFlashMode(modeName);
                    if (mode != null) {
                        // Front cameras keep only modes FlashAdapter reports as available, and
                        // back cameras only modes it reports as supported. External cameras keep
                        // every mapped mode.
                        if (getFacing() != MTCamera.Facing.FRONT || FlashAdapter.isFlashModeAvailable(mode)) {
                            if (getFacing() != MTCamera.Facing.BACK || FlashAdapter.isFlashModeSupported(mode)) {
                                flashModes.add(mode);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Read supported focus modes.
     *
     * @param cameraParameters The camera parameters
     */
    private void readFocusModes(Camera.Parameters cameraParameters) {
        if (focusModes.isEmpty()) {
            List<String> focusModeNames = cameraParameters.getSupportedFocusModes();
            if (focusModeNames != null) {
                for (String modeName : focusModeNames) {
                    FocusMode mode = FocusMapping.parseFocusMode(modeName);
                    if (mode != null) {
                        // Same facing rule as for flash modes, checked against FocusAdapter
                        // instead.
                        if (getFacing() != MTCamera.Facing.FRONT || FocusAdapter.isFocusModeAvailable(mode)) {
                            if (getFacing() != MTCamera.Facing.BACK || FocusAdapter.isFocusModeSupported(mode)) {
                                focusModes.add(mode);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Read supported picture sizes and saves them. Supported sizes are sorted by area.
     * <p/>
     * Sizes rejected by {@link PictureSizeAdapter} are skipped.
     *
     * @param cameraParameters The camera parameters
     */
    private void readPictureSizes(Camera.Parameters cameraParameters) {
        if (pictureSizes.isEmpty()) {
            List<Camera.Size> apiSizesList;
            apiSizesList = cameraParameters.getSupportedPictureSizes();

            // Sizes rejected by the adapter are left out, so the list can end up empty even when
            // the camera reports sizes.
            for (Camera.Size apiSize : apiSizesList) {
                PictureSize pictureSize = new PictureSize(apiSize.width, apiSize.height);
                if (PictureSizeAdapter.isPictureSizeSupported(pictureSize)) {
                    pictureSizes.add(pictureSize);
                }
            }

            // This sorts by ascending area, so the smallest size comes first. Collections.sort is
            // stable, so sizes of equal area keep the order the camera reported them in.
            Collections.sort(pictureSizes, new SizeComparator());
        }

    }

    /**
     * Read supported preview sizes.
     *
     * @param cameraParameters The camera parameters
     */
    private void readPreviewSizes(Camera.Parameters cameraParameters) {
        if (previewSizes.isEmpty()) {
            List<Camera.Size> apiSizesList = cameraParameters.getSupportedPreviewSizes();

            for (Camera.Size size : apiSizesList) {
                PreviewSize previewSize = new PreviewSize(size.width, size.height);
                if (PreviewSizeAdapter.isPreviewSizeSupported(previewSize)) {
                    previewSizes.add(previewSize);
                }
            }

            // Same ascending-area order as the picture sizes.
            Collections.sort(previewSizes, new SizeComparator());
        }
    }

    /**
     * Read video stabilization support.
     *
     * @param parameters The parameters
     */
    private void readVideoStabilization(Camera.Parameters parameters) {
        stabilizationSupported = parameters.isVideoStabilizationSupported();
    }

    /**
     * Read zoom support.
     *
     * @param parameters The parameters
     */
    private void readZoom(Camera.Parameters parameters) {
        zoomSupported = parameters.isZoomSupported();
        // maxZoom stays 0 when zoom is unsupported.
        if (zoomSupported) {
            maxZoom = parameters.getMaxZoom();
        }
    }

    /**
     * Read focus mode
     *
     * @param parameters The parameters
     */
    private void readFocusMode(Camera.Parameters parameters) {
        String focusName = parameters.getFocusMode();
        // A null or empty name leaves the current focusMode untouched. A name with no mapping sets
        // it to null.
        if (!TextUtils.isEmpty(focusName)) {
            focusMode = FocusMapping.parseFocusMode(focusName);
        }
    }

    /**
     * Read facing.
     *
     * @param cameraInfo The camera info
     */
    private void readFacing(Camera.CameraInfo cameraInfo) {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            facing = MTCamera.Facing.FRONT;
        } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            facing = MTCamera.Facing.BACK;
        } else {
            // any other facing value
            facing = MTCamera.Facing.EXTERNAL;
        }
    }

    /**
     * Update flag that mark camera exposure compensation.
     */
    private void updateExposureSupport() {
        // Support is assumed when either bound is non-zero. For example, min -12 and max 12 gives
        // true, while 0 and 0 gives false.
        exposureSupported = maxExposureCompensation != 0 || minExposureCompensation != 0;
    }

    /**
     * Update flag that mark camera flash support.
     */
    private void updateFlashSupport() {
        flashSupported = !flashModes.isEmpty();
    }

    /**
     * Update flag that mark camera focus support.
     */
    private void updateFocusSupport() {
        // Both conditions are required: at least one focus area, and AUTO must have survived the
        // facing filter in readFocusModes.
        focusSupported = maxFocusAreas > 0 && focusModes.contains(FocusMode.AUTO);
    }

    /**
     * Update flag that mark camera metering support.
     */
    private void updateMeteringSupport() {
        meteringSupported = maxMeteringAreas > 0;
    }

    /**
     * Read the maximum number of focus areas
     *
     * @param cameraParameters The camera parameters
     */
    private void readMaxFocusAreas(Camera.Parameters cameraParameters) {
        maxFocusAreas = cameraParameters.getMaxNumFocusAreas();
    }

    /**
     * Query if auto-focus is supported for this camera.
     *
     * @return {@code true} if auto-focus is supported for this camera, {@code false} otherwise.
     */
    public boolean isFocusSupported() {
        return focusSupported;
    }

    /**
     * Query if metering is supported for this camera.
     *
     * @return {@code true} if metering is supported for this camera, {@code false} otherwise.
     */
    public boolean isMeteringSupported() {
        return meteringSupported;
    }

    /**
     * Clears the stored current values (sizes, aspect ratio, flash and focus mode, zoom).
     */
    public void reset() {
        // Only the current values are cleared. The supported lists, support flags, parameters,
        // rotation and displayRotation are all kept.
        previewSize = null;
        pictureSize = null;
        aspectRatio = null;
        flashMode = null;
        focusMode = null;
        zoomValue = 0;
    }

    public void setAspectRatio(@NonNull AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFlashMode(@NonNull FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void setFocusMode(@NonNull FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    public void setZoomValue(int zoomValue) {
        this.zoomValue = zoomValue;
    }

    public void setPictureSize(@NonNull PictureSize pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setPreviewSize(@NonNull PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * This method updates camera parameters and reads default parameter values, if the parameters are applied
     * to camera for the first time.
     *
     * @param parameters The {@code Parameters} to be used for all getters.
     */
    void updateParameters(Camera.Parameters parameters) {
        // Supported values are read only the first time. Later calls just replace the stored
        // parameters.
        if (this.parameters == null) {
            readPreviewSizes(parameters);
            readPictureSizes(parameters);
            readFocusModes(parameters);
            readMaxFocusAreas(parameters);
            readMaxMeteringAreas(parameters);
            // Each update* call depends on the read* calls before it: focus on the focus modes and
            // max focus areas, metering on the max metering areas. Reordering these lines would
            // compute flags from unread zeros or empty lists.
            updateFocusSupport();
            updateMeteringSupport();
            // The flash flag is computed right after its modes are read, for the same reason.
            readFlashModes(parameters);
            updateFlashSupport();
            readExposureCompensation(parameters);
            updateExposureSupport();
            readZoom(parameters);
            readFocusMode(parameters);
            readVideoStabilization(parameters);
        }
        // The latest parameters are always stored, even when nothing was re-read.
        this.parameters = parameters;
    }

    /**
     * Return the facing of the camera.
     *
     * @return Facing of the camera.
     */
    @Override
    public MTCamera.Facing getFacing() {
        return facing;
    }

    /**
     * Parameters are not intended to be accessed outside of the library, hence @RestrictTo.
     *
     * @return Current parameter values.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    public Camera.Parameters getParameters() {
        // Null until updateParameters has been called.
        return parameters;
    }

    /**
     * Gets current aspect ratio of the camera.
     *
     * @return Current aspect ratio of the camera.
     */
    public MTCamera.AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Gets the current focus mode.
     *
     * @return Current focus mode.
     * @see {@link FocusMode}
     */
    public MTCamera.FocusMode getFocusMode() {
        return focusMode;
    }

    /**
     * Get orientation of the camera image sensor.
     *
     * @return The orientation.
     */
    @Override
    public int getOrientation() {
        return orientation;
    }

    /**
     * Check if flash is supported for the camera.
     *
     * @return {@code true} if for current camera is flash supported, {@code false} otherwise.
     */
    @Override
    public boolean isFlashSupported() {
        return flashSupported;
    }

    /**
     * Get camera id.
     *
     * @return Id of the camera.
     */
    @Override
    public String getCameraId() {
        return cameraId;
    }

    /**
     * Gets current flash mode.
     * <p/>
     * It is set to {@code null} until current flash mode is known and after {@link #reset()}.
     *
     * @return Current flash mode or {@code null} if unknown
     * @see {@link FlashMode}
     */
    @Override
    @Nullable
    public MTCamera.FlashMode getDefaultFlashMode() {
        return flashMode;
    }

    /**
     * Gets current preview size.
     * <p/>
     * It is set to {@code null} until current preview size is known and after {@link #reset()}.
     *
     * @return Current preview size
     * @see {@link PreviewSize}
     */
    @Override
    public MTCamera.PreviewSize getPreviewSize() {
        return previewSize;
    }

    /**
     * Gets all supported preview sizes.
     * <p/>
     * List is never {@code null}. List is sorted by area in ascending order.
     *
     * @return List of all supported preview sizes.
     * @see {@link PreviewSize}
     */
    @Override
    public List<MTCamera.PreviewSize> getSupportedPreviewSizes() {
        // The stored list itself is returned, so a caller that changes it changes this info.
        return previewSizes;
    }

    /**
     * Gets current display rotation of the camera.
     * <p/>
     * It is 0 until current display rotation is set.
     *
     * @return Current display rotation
     */
    @Override
    public int getDisplayRotation() {
        return displayRotation;
    }

    /**
     * Gets all supported picture sizes.
     * <p/>
     * List is never {@code null}. List is sorted by area in ascending order.
     *
     * @return List of all supported picture sizes.
     * @see {@link PictureSize}
     */
    @Override
    public List<MTCamera.PictureSize> getSupportedPictureSizes() {
        return pictureSizes;
    }

    /**
     * Gets current picture size.
     * <p/>
     * It is set to {@code null} until current picture size is known and after {@link #reset()}.
     *
     * @return Current picture size or {@code null} if unknown.
     * @see {@link PictureSize}
     */
    @Override
    public MTCamera.PictureSize getPictureSize() {
        return pictureSize;
    }

    /**
     * Gets all supported flash modes.
     * <p/>
     * List is never {@code null}; it is empty if flash is not supported.
     *
     * @return List of all supported flash modes.
     * @see {@link FlashMode}
     */
    public List<MTCamera.FlashMode> getFlashModes() {
        // The stored list itself is returned. It stays empty when the camera reports no flash
        // modes, or when the facing filter rejects all of them.
        return flashModes;
    }

    /**
     * Gets all supported focus modes.
     * <p/>
     * List is never {@code null}.
     *
     * @return List of all supported focus modes.
     * @see {@link FocusMode}
     */
    public List<MTCamera.FocusMode> getFocusModes() {
        return focusModes;
    }

    /** The front camera's preview is mirrored. */
    @Override
    public boolean isMirror() {
        return getFacing() == MTCamera.Facing.FRONT;
    }

    @Override
    public int getMaxZoom() {
        return maxZoom;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    /**
     * Get the rotation value.
     *
     * @return Current rotation
     */
    @Override
    public int getRotation() {
        return rotation;
    }

    /**
     * Get current (last set) zoom value.
     *
     * @return Zoom value.
     */
    @Override
    public int getZoom() {
        return zoomValue;
    }

    /**
     * Gets string representation of camera info.
     *
     * @return {@link String} object which describes this camera info.
     */
    @Override
    public String toString() {
        return "\n" + "{\n" +
                "   Camera ID: " + cameraId + "\n" +
                "   Orientation: " + orientation + "\n" +
                "   Facing: " + facing + "\n" +
                "   Is focus supported: " + focusSupported + "\n" +
                "   Is flash supported: " + flashSupported + "\n" +
                "   Supported flash modes: " + flashModes + "\n" +
                "   Current flash mode: " + flashMode + "\n" +
                "   Supported focus modes: " + focusModes + "\n" +
                "   Current focus mode: " + focusMode + "\n" +
                "   Supported picture sizes: " + pictureSizes + "\n" +
                "   Current picture size: " + pictureSize + "\n" +
                "   Supported preview sizes: " + previewSizes + "\n" +
                "   Current preview size: " + previewSize + "\n" +
                "}";
    }

    /**
     * Compares camera sizes by area.
     * <p/>
     * Class is {@link Serializable} and may be serialized/deserialized.
     * <p/>
     * Not to be used outside of class.
     */
    private static class SizeComparator implements Comparator<MTCamera.Size>, Serializable {
        @Override
        public int compare(MTCamera.Size lhs, MTCamera.Size rhs) {
            // The result is the difference in area. For example, 1920x1080 against 1280x720 gives
            // 2073600 - 921600 = 1152000, which is positive, so 1280x720 sorts first. 1280x720
            // against 720x1280 gives 0, so they count as equal.
            return lhs.width * lhs.height - rhs.width * rhs.height;
        }
    }
}
