/*
 * Reads a Camera2 camera's description once, in the constructor, from its CameraCharacteristics:
 * the facing as a name, the sensor orientation, the hardware level, preview and JPEG sizes sorted
 * by area, focus and flash mode names, fps ranges, digital zoom, focus and metering area counts,
 * the exposure range and AE lock. The support queries answer from these stored values or from
 * arrays read from the characteristics on each call. Lens data such as field of view, focal
 * length, sensor size and same-facing count are not read here; they are only held and set through
 * the setters. calculateFocusAreas maps a view rect onto the sensor's active array, and toJson and
 * toString summarize the stored values.
 */
package com.renvozo.library.media.camera.basecamera.v2;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.CameraInfoInternal;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What a Camera2 device is, read once from its characteristics: facing, orientation, sizes, modes,
 * zoom, exposure and area support, and the lens data the wide-camera check uses.
 */
public abstract class BaseCameraInfo2 implements CameraInfoInternal, Cloneable {
    /**
     * The id this description was built for; getCameraId returns it unchanged.
     */
    public final String cameraId;
    public final CameraCharacteristics characteristics;
    /**
     * init sets one of "FRONT_FACING", "BACK_FACING" or "EXTERNAL"; the field is public and not
     * final, so it can be replaced after construction.
     */
    public String facing;
    protected int orientation;
    protected int rotation;
    protected boolean cropEnabled;
    private boolean wideCamera;
    private boolean hasWideCamera;
    private int sameFacingCount;
    private float fov;
    private float focalLength;
    private float physicalWidth;
    private float physicalHeight;
    /**
     * The platform's largest digital zoom, or 1 when the device reports none; isZoomSupported
     * compares against this value, not the user limit.
     */
    private float maxZoom = 1.0F;
    /**
     * Null until setMaxZoomUserLimit accepts a value; getMaxZoom then returns the limit instead of
     * the device maximum.
     */
    private Float maxZoomUserLimit;
    private int maxNumFocusAreas;
    private int maxNumMeteringAreas;
    private int minExposure;
    private int maxExposure;
    private boolean autoExposureLockSupported;
    /**
     * Stays -1 when the device reports no hardware level.
     */
    private int hardwareLevel = -1;
    private boolean available = true;
    private final List<PreviewSize> supportedPreviewSizes = new ArrayList<>();
    private final List<PictureSize> supportedPictureSizes = new ArrayList<>();
    private final List<String> supportedFocusModes = new ArrayList<>();
    private final List<String> supportedFlashModes = new ArrayList<>();
    /**
     * Each entry is a two-element array, [lower, upper], copied from a platform Range.
     */
    private final List<int[]> supportedFpsRanges = new ArrayList<>();

    /**
     * The constructor runs init, so every list and value is filled before the object is returned.
     */
    public BaseCameraInfo2(String cameraId, CameraCharacteristics characteristics) {
        this.cameraId = cameraId;
        this.characteristics = characteristics;
        // init calls the public getAfModes, so a subclass override runs before the subclass's own
        // fields are assigned and must not depend on them.
        init();
    }

    private void init() {
        Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // A missing LENS_FACING value and LENS_FACING_EXTERNAL both give "EXTERNAL".
        facing = lensFacing == null ? "EXTERNAL" : lensFacing == CameraCharacteristics.LENS_FACING_FRONT
                ? "FRONT_FACING" : lensFacing == CameraCharacteristics.LENS_FACING_BACK ? "BACK_FACING" : "EXTERNAL";
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        orientation = sensorOrientation == null ? 0 : sensorOrientation;
        Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        hardwareLevel = level == null ? -1 : level;
        // With no stream configuration map, both size lists stay empty.
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            // Preview sizes are the SurfaceTexture outputs and picture sizes are the JPEG outputs.
            android.util.Size[] previewSizes = map.getOutputSizes(android.graphics.SurfaceTexture.class);
            if (previewSizes != null) {
                for (android.util.Size s : previewSizes) {
                    supportedPreviewSizes.add(new PreviewSize(s.getWidth(), s.getHeight()));
                }
            }
            android.util.Size[] pictureSizes = map.getOutputSizes(android.graphics.ImageFormat.JPEG);
            if (pictureSizes != null) {
                for (android.util.Size s : pictureSizes) {
                    supportedPictureSizes.add(new PictureSize(s.getWidth(), s.getHeight()));
                }
            }
        }
        // Sorts ascending by pixel count, so 640x480 (307200) comes before 1280x720 (921600);
        // Collections.sort is stable, so 1280x720 and 720x1280 keep the platform's order.
        Comparator<com.renvozo.library.media.camera.common.Size> byArea = (a, b) -> a.width * a.height - b.width * b.height;
        Collections.sort(supportedPreviewSizes, byArea);
        Collections.sort(supportedPictureSizes, byArea);
        // AF modes that toFocusMode cannot name are dropped, and a name already present is not
        // added twice.
        int[] afModes = getAfModes();
        for (int mode : afModes) {
            String name = toFocusMode(mode);
            if (name != null && !supportedFocusModes.contains(name)) {
                supportedFocusModes.add(name);
            }
        }
        Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // "off" is always the first entry, so isFlashSupported treats a list of one as no flash.
        supportedFlashModes.add("off");
        // A true FLASH_INFO_AVAILABLE adds all three other modes together; a null value counts as
        // no flash.
        if (flashAvailable != null && flashAvailable) {
            supportedFlashModes.add("auto");
            supportedFlashModes.add("on");
            supportedFlashModes.add("torch");
        }
        Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpsRanges != null) {
            for (Range<Integer> range : fpsRanges) {
                supportedFpsRanges.add(new int[]{range.getLower(), range.getUpper()});
            }
        }
        // Reads the device's zoom limits here; these feed isZoomSupported and getMaxZoom.
        Float zoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        maxZoom = zoom == null ? 1.0F : zoom;
        Integer afRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        maxNumFocusAreas = afRegions == null ? 0 : afRegions;
        Integer aeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        maxNumMeteringAreas = aeRegions == null ? 0 : aeRegions;
        Range<Integer> exposureRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // With no compensation range, both bounds stay 0 and isExposureSupported reports false.
        if (exposureRange != null) {
            minExposure = exposureRange.getLower();
            maxExposure = exposureRange.getUpper();
        }
        Boolean aeLock = characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
        autoExposureLockSupported = aeLock != null && aeLock;
    }

    /**
     * Turns a Camera2 AF mode into its Camera1-style name; OFF becomes "fixed", and any mode not
     * listed gives null.
     */
    private static String toFocusMode(int afMode) {
        switch (afMode) {
            case CameraCharacteristics.CONTROL_AF_MODE_AUTO:
                return "auto";
            case CameraCharacteristics.CONTROL_AF_MODE_MACRO:
                return "macro";
            case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return "continuous-video";
            case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                return "continuous-picture";
            case CameraCharacteristics.CONTROL_AF_MODE_EDOF:
                return "edof";
            case CameraCharacteristics.CONTROL_AF_MODE_OFF:
                return "fixed";
            default:
                return null;
        }
    }

    /**
     * The platform's extension mode for an extension type name; NONE and unknown names give -1.
     */
    public static int toExtensionMode(String extensionType) {
        // A null name gives -1, as do "NONE" and any unknown name through the default branch.
        if (extensionType == null) {
            return -1;
        }
        switch (extensionType) {
            case "AUTOMATIC":
                return CameraExtensionCharacteristics.EXTENSION_AUTOMATIC;
            case "BOKEH":
                return CameraExtensionCharacteristics.EXTENSION_BOKEH;
            case "FACE_RETOUCH":
                return CameraExtensionCharacteristics.EXTENSION_FACE_RETOUCH;
            case "HDR":
                return CameraExtensionCharacteristics.EXTENSION_HDR;
            case "NIGHT":
                return CameraExtensionCharacteristics.EXTENSION_NIGHT;
            default:
                return -1;
        }
    }

    /**
     * The extension type name of a platform extension mode.
     */
    public static String toExtensionType(int extensionMode) {
        // Any value with no case, including -1 from toExtensionMode, gives "NONE", so the two
        // methods round-trip for the five listed types.
        switch (extensionMode) {
            case CameraExtensionCharacteristics.EXTENSION_AUTOMATIC:
                return "AUTOMATIC";
            case CameraExtensionCharacteristics.EXTENSION_BOKEH:
                return "BOKEH";
            case CameraExtensionCharacteristics.EXTENSION_FACE_RETOUCH:
                return "FACE_RETOUCH";
            case CameraExtensionCharacteristics.EXTENSION_HDR:
                return "HDR";
            case CameraExtensionCharacteristics.EXTENSION_NIGHT:
                return "NIGHT";
            default:
                return "NONE";
        }
    }

    /**
     * A missing key gives an empty array, so callers can loop without a null check.
     */
    private int[] intArray(CameraCharacteristics.Key<int[]> key) {
        int[] value = characteristics.get(key);
        return value == null ? new int[0] : value;
    }

    public int[] getAfModes() {
        return intArray(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
    }

    public int[] getAeModes() {
        return intArray(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
    }

    public int[] getAwbModes() {
        return intArray(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
    }

    public int[] getSceneModes() {
        return intArray(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
    }

    public int[] getVideoStabilizationModes() {
        return intArray(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
    }

    public int[] getOpticalStabilizationModes() {
        return intArray(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
    }

    public int[] getNoiseReductionModes() {
        return intArray(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES);
    }

    public int[] getAvailableCapabilities() {
        return intArray(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
    }

    /**
     * Returns the same value as getHardwareLevel.
     */
    public int getSupportedHardwareLevel() {
        return hardwareLevel;
    }

    public int getHardwareLevel() {
        return hardwareLevel;
    }

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private int previewLocation;

    @Override
    public void setPreviewLocation(int previewLocation) {
        this.previewLocation = previewLocation;
    }

    @Override
    public int getPreviewLocation() {
        return previewLocation;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public String getCameraId() {
        return cameraId;
    }

    @Override
    public String getCameraApiType() {
        return "CAMERA_TWO";
    }

    @Override
    public String getFacing() {
        return facing;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public boolean isWideCamera() {
        return wideCamera;
    }

    public void setWideCamera(boolean wideCamera) {
        this.wideCamera = wideCamera;
    }

    public boolean hasWideCamera() {
        return hasWideCamera;
    }

    public void setHasWideCamera(boolean hasWideCamera) {
        this.hasWideCamera = hasWideCamera;
    }

    public int getSameFacingCount() {
        return sameFacingCount;
    }

    public void setSameFacingCount(int count) {
        this.sameFacingCount = count;
    }

    public float getFov() {
        return fov;
    }

    public void setFov(float fov) {
        this.fov = fov;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(float focalLength) {
        this.focalLength = focalLength;
    }

    public void setPhysicalSize(float width, float height) {
        this.physicalWidth = width;
        this.physicalHeight = height;
    }

    public float getSensorWidth() {
        return physicalWidth;
    }

    public float getSensorHeight() {
        return physicalHeight;
    }

    /** The scale from the lens's field of view to the output's: no camera reports one, so 1 (unscaled). */
    public float getTransferRatio() {
        return 1f;
    }

    @Override
    public List<String> getSupportedFocusModes() {
        return supportedFocusModes;
    }

    @Override
    public List<String> getSupportedFlashModes() {
        return supportedFlashModes;
    }

    @Override
    public List<PreviewSize> getSupportedPreviewSizes() {
        return supportedPreviewSizes;
    }

    @Override
    public List<PictureSize> getSupportedPictureSizes() {
        return supportedPictureSizes;
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRanges() {
        return supportedFpsRanges;
    }

    /**
     * Needs at least one AF region and the "auto" mode. For example, a camera with one AF region
     * but only "continuous-picture" gives false here, while isFocusAreaSupported gives true.
     */
    @Override
    public boolean isFocusSupported() {
        return maxNumFocusAreas > 0 && supportedFocusModes.contains("auto");
    }

    @Override
    public boolean isFocusAreaSupported() {
        return maxNumFocusAreas > 0;
    }

    @Override
    public boolean isMeteringAreaSupported() {
        return maxNumMeteringAreas > 0;
    }

    @Override
    public boolean isFlashSupported() {
        // More than one entry means init added the flash modes after "off".
        return supportedFlashModes.size() > 1;
    }

    @Override
    public boolean isMeteringSupported() {
        return maxNumMeteringAreas > 0;
    }

    @Override
    public boolean isExposureSupported() {
        // The range [0, 0] counts as unsupported; a range such as [-12, 12] counts as supported.
        return minExposure != 0 || maxExposure != 0;
    }

    public int getMinExposure() {
        return minExposure;
    }

    public int getMaxExposure() {
        return maxExposure;
    }

    /**
     * Returns the same bounds as getMinExposure and getMaxExposure, as read from
     * CONTROL_AE_COMPENSATION_RANGE.
     */
    @Override
    public int getMaxExposureCompensation() {
        return maxExposure;
    }

    @Override
    public int getMinExposureCompensation() {
        return minExposure;
    }

    @Override
    public boolean isAutoExposureLockSupported() {
        return autoExposureLockSupported;
    }

    @Override
    public boolean isAutoFocusLockSupported() {
        // AF lock is assumed whenever "auto" focus is listed; no separate capability is read.
        return supportedFocusModes.contains("auto");
    }

    @Override
    public boolean isZoomSupported() {
        // A device maximum of exactly 1 means no digital zoom; the user limit does not change this
        // answer.
        return maxZoom > 1.0F;
    }

    @Override
    public float getMaxZoom() {
        // Falls back to the device maximum when no limit has been accepted.
        return maxZoomUserLimit != null ? maxZoomUserLimit : maxZoom;
    }

    @Override
    public float getMinZoom() {
        return 1.0F;
    }

    @Override
    public void setMaxZoomUserLimit(float maxZoom) {
        // A value above the device maximum is ignored and the earlier limit stays. For example,
        // with a device maximum of 8, a request of 10 is ignored and 4 is kept. No call resets the
        // limit to null.
        if (maxZoom <= this.maxZoom) {
            maxZoomUserLimit = maxZoom;
        }
    }

    public void setMaxZoom(Float maxZoom) {
        // A null value leaves the current limit unchanged.
        if (maxZoom != null) {
            setMaxZoomUserLimit(maxZoom);
        }
    }

    @Override
    public List<Area> calculateFocusAreas(int width, int height, Rect focusRect, int displayOrientation, int previewWidth, int previewHeight) {
        List<Area> areas = new ArrayList<>();
        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // With no active array, no rect, or a non-positive view size, the result is an empty list.
        if (active == null || focusRect == null || width <= 0 || height <= 0) {
            return areas;
        }
        // The rect is given in view coordinates; it is turned back by the display orientation
        // and the sensor's active array is the target.
        Matrix matrix = new Matrix();
        // The rect goes through four steps: scale to fractions of the view, undo the display
        // rotation about the center, scale to the active array, then shift by the array's origin.
        // For example, view 1000x2000, rect (450,900,550,1100), array 4000x3000 at (0,0) gives
        // (0.45,0.45,0.55,0.55), which rotation about the center leaves in place, and then
        // (1800,1350,2200,1650).
        matrix.setScale(1f / width, 1f / height);
        matrix.postRotate(-displayOrientation, 0.5f, 0.5f);
        matrix.postScale(active.width(), active.height());
        matrix.postTranslate(active.left, active.top);
        RectF mapped = new RectF(focusRect);
        // mapRect stores the bounding box of the rotated rect, so a 90-degree turn swaps the
        // rect's width and height.
        matrix.mapRect(mapped);
        int left = Math.round(mapped.left);
        int top = Math.round(mapped.top);
        int right = Math.round(mapped.right);
        int bottom = Math.round(mapped.bottom);
        // The result always has exactly one area, with weight 1000.
        areas.add(new Area(1000, new Rect(left, top, right, bottom)));
        return areas;
    }

    @Override
    public boolean isMultiCameraSupported() {
        // The capabilities array is read from the characteristics on each call; a missing array
        // gives false.
        for (int capability : getAvailableCapabilities()) {
            if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isManualControlSupported() {
        for (int capability : getAvailableCapabilities()) {
            if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares its lists and characteristics
        // with the original.
        return super.clone();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Lists are stored as their toString text, not as JSON arrays.
            json.put("inputType", "Camera2");
            json.put("CamFacing", facing);
            json.put("HardwareLevel", hardwareLevel);
            json.put("MaxZoom", maxZoom);
            json.put("MaxNumFocusAreas", maxNumFocusAreas);
            json.put("MaxNumMeteringAreas", maxNumMeteringAreas);
            json.put("SupportedFocusModes", supportedFocusModes.toString());
            json.put("SupportedFlashModes", supportedFlashModes.toString());
            json.put("SupportedPreviewSizes", supportedPreviewSizes.toString());
            json.put("SupportedPictureSizes", supportedPictureSizes.toString());
            json.put("Fov", fov);
        } catch (JSONException e) {
            // If a put fails, the object keeps the entries added before the failure and is still
            // returned.
            Logger.error("BaseCameraInfo2", e);
        }
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the id, facing, orientation, hardware level and the focus and flash modes are
        // included; sizes and zoom are left out.
        return "{Camera ID: " + cameraId + ", Facing: " + facing + ", Orientation: " + orientation
                + ", HardwareLevel: " + hardwareLevel + ", Focus modes: " + supportedFocusModes
                + ", Flash modes: " + supportedFlashModes + "}";
    }

    /**
     * Unused by the Camera2 path; kept so that the platform name maps the same way in both paths.
     */
    static String libraryFlashMode(String mode) {
        return MTCamera.toFlashMode(mode);
    }
}
