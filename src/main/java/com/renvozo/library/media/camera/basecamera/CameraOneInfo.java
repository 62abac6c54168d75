/*
 * Describes one camera opened through the legacy android.hardware.Camera API. The constructor
 * takes identity, sensor orientation and facing from Camera.CameraInfo. applyParameters fills the
 * capabilities from a Camera.Parameters snapshot: supported sizes, focus and flash modes,
 * frame-rate ranges, focus and metering area counts, exposure range and zoom. The first call
 * builds the lists and derived support flags once; later calls refresh only exposure limits and
 * zoom. Sizes and modes are filtered through the adapter classes and converted with MTCamera
 * before they are kept. CameraInfo2 extends this class with the currently chosen settings.
 */
package com.renvozo.library.media.camera.basecamera;

import android.graphics.Rect;
import android.hardware.Camera;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.CameraInfoInternal;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.adapter.FlashAdapter;
import com.renvozo.library.media.camera.adapter.FocusAdapter;
import com.renvozo.library.media.camera.adapter.PictureSizeAdapter;
import com.renvozo.library.media.camera.adapter.PreviewSizeAdapter;
import com.renvozo.library.media.camera.common.Area;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.util.CameraUtils;
import com.renvozo.library.media.camera.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机的static信息
 */
public abstract class CameraOneInfo implements CameraInfoInternal, Cloneable {

    /**
     * The numeric id from the constructor, kept as its decimal string.
     */
    private final String cameraId;
    private int orientation;
    private int rotation;
    private int displayOrientation;
    private String facing;

    private boolean focusSupported;
    private int maxNumFocusAreas;

    private boolean flashSupported;

    private boolean meteringSupported;
    private int maxNumMeteringAreas;

    private boolean exposureSupported;
    private int minExposureCompensation;
    private int maxExposureCompensation;
    private boolean autoExposureLockSupported;
    private boolean autoFocusLockSupported;

    private boolean cropEnabled;

    private boolean zoomSupported;
    /**
     * Largest zoom factor, derived in initZoom and rounded to a whole number; it is 0 before zoom
     * is read and after a parse failure.
     */
    private float maxZoom;
    /**
     * Optional cap set by setMaxZoomUserLimit; while it is null, getMaxZoom falls back to maxZoom.
     */
    private Float maxZoomUserLimit;
    /**
     * Reported as the minimum zoom; 1.0 means no magnification.
     */
    private final float defaultZoom = 1.0F;
    /**
     * Raw ratio table from Parameters, in hundredths of a factor, e.g. 100 for 1x and 350 for
     * 3.5x.
     */
    private List<Integer> zoomRatios;

    private boolean videoStabilizationSupported;

    /**
     * The capability lists are filled once, on the first applyParameters. The getters return these
     * same list objects, not copies.
     */
    private final ArrayList<PreviewSize> supportedPreviewSizes = new ArrayList<>();
    private final ArrayList<PictureSize> supportedPictureSizes = new ArrayList<>();
    private final ArrayList<String> supportedFocusModes = new ArrayList<>();
    private final ArrayList<String> supportedFlashModes = new ArrayList<>();

    /**
     * Each entry is the two-element min/max array from Parameters, stored as given.
     */
    private final ArrayList<int[]> supportedPreviewFpsRanges = new ArrayList<>();

    /**
     * Set after the first full applyParameters pass; it switches later calls to the refresh-only
     * branch.
     */
    private boolean initialized = false;

    /**
     * Orientation and facing are set here, before any Parameters arrive, because applyParameters
     * filters focus and flash modes by facing.
     */
    public CameraOneInfo(int cameraId, Camera.CameraInfo info) {
        this.cameraId = String.valueOf(cameraId);
        initOrientation(info);
        initFacing(info);
    }

    @Override
    public String getCameraApiType() {
        return "CAMERA_ONE";
    }

    @Override
    public String getFacing() {
        return facing;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public List<String> getSupportedFocusModes() {
        return supportedFocusModes;
    }

    @Override
    public boolean isFocusSupported() {
        return focusSupported;
    }

    @Override
    public boolean isFlashSupported() {
        return flashSupported;
    }

    @Override
    public boolean isMeteringSupported() {
        return meteringSupported;
    }

    @Override
    public boolean isExposureSupported() {
        return exposureSupported;
    }

    public int getMaxExposureCompensation() {
        return maxExposureCompensation;
    }

    public int getMinExposureCompensation() {
        return minExposureCompensation;
    }

    @Override
    public boolean isAutoExposureLockSupported() {
        return autoExposureLockSupported;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public float getMaxZoom() {
        // A user cap, once set, wins over the device maximum.
        return maxZoomUserLimit != null ? maxZoomUserLimit : maxZoom;
    }

    @Override
    public float getMinZoom() {
        return defaultZoom;
    }

    /**
     * Accepts the cap only when it is at most the device maximum; a larger value is ignored and
     * any earlier cap stays. Before zoom has been read, maxZoom is 0, so only values up to 0 are
     * accepted then.
     */
    @Override
    public void setMaxZoomUserLimit(float maxZoom) {
        if (maxZoom <= this.maxZoom) {
            maxZoomUserLimit = maxZoom;
        }
    }

    @Override
    public List<PictureSize> getSupportedPictureSizes() {
        return supportedPictureSizes;
    }

    @Override
    public List<PreviewSize> getSupportedPreviewSizes() {
        return supportedPreviewSizes;
    }

    @Override
    public List<String> getSupportedFlashModes() {
        return supportedFlashModes;
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRanges() {
        return supportedPreviewFpsRanges;
    }

    /**
     * Delegates to FocusMeteringAreasCalculatorOne, passing this object along with the view and
     * preview geometry.
     */
    @Override
    public List<Area> calculateFocusAreas(int width, int height, Rect focusRect, int displayOrientation, int previewWidth, int previewHeight) {
        return FocusMeteringAreasCalculatorOne.calculateFocusAreas(
                width, height, focusRect, displayOrientation, previewWidth, previewHeight, this);
    }

    /**
     * True when the device takes at least one focus area; unlike isFocusSupported, it does not
     * require the auto mode.
     */
    @Override
    public boolean isFocusAreaSupported() {
        return maxNumFocusAreas > 0;
    }

    @Override
    public boolean isMeteringAreaSupported() {
        return maxNumMeteringAreas > 0;
    }

    @Override
    public boolean isAutoFocusLockSupported() {
        return autoFocusLockSupported;
    }

    @Override
    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public List<Integer> getZoomRatios() {
        return zoomRatios;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public String getCameraId() {
        return cameraId;
    }

    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Opens a brace block but does not close it; CameraInfo2.toString appends the current values
     * and the closing brace.
     */
    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("\n").append("{\n").append("   Camera ID: ").append(cameraId).append("\n").append("   Orientation: ").append(orientation).append("\n").append("   Facing: ").append(facing).append("\n").append("   Is focus supported: ").append(focusSupported).append("\n").append("   Is flash supported: ").append(flashSupported).append("\n").append("   Supported flash modes: ").append(supportedFlashModes).append("\n").append("   Supported focus modes: ").append(supportedFocusModes).append("\n").append("   Supported picture sizes: ").append(supportedPictureSizes).append("\n").append("   Supported preview sizes: ").append(supportedPreviewSizes).append("\n");
        return info.toString();
    }

    /**
     * Builds the capability report. Each supported list is written only when non-empty: sizes as
     * their toString text, and fps ranges as min x max, e.g. {7000, 30000} gives "7000x30000". A
     * null maxZoomUserLimit leaves its key out, because JSONObject.put with null removes the name.
     * A JSONException is logged and the partly filled object is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject postInfo = new JSONObject();
        try {
            postInfo.put("inputType", "Camera1");
            postInfo.put("CamFacing", facing);
            postInfo.put("IsFocusSupported", focusSupported);
            postInfo.put("IsFlashSupported", flashSupported);
            postInfo.put("IsMeteringSupported", meteringSupported);
            postInfo.put("IsExposureSupported", exposureSupported);
            postInfo.put("IsAutoExposureLockSupported", autoExposureLockSupported);
            postInfo.put("mIsAutoFocusLockSupported", autoFocusLockSupported);
            postInfo.put("IsZoomSupported", zoomSupported);
            postInfo.put("MaxNumFocusAreas", maxNumFocusAreas);
            postInfo.put("MaxNumMeteringAreas", maxNumMeteringAreas);
            postInfo.put("MaxZoom", maxZoom);
            postInfo.put("MaxZoomUserLimit", maxZoomUserLimit);
            postInfo.put("MinZoom", defaultZoom);

            if (supportedPreviewSizes.size() > 0) {
                JSONArray previewSizes = new JSONArray();
                for (PreviewSize size : supportedPreviewSizes) {
                    previewSizes.put(size.toString());
                }
                postInfo.put("SupportedPreviewSizes", previewSizes);
            }
            if (supportedPictureSizes.size() > 0) {
                JSONArray pictureSizes = new JSONArray();
                for (PictureSize size : supportedPictureSizes) {
                    pictureSizes.put(size.toString());
                }
                postInfo.put("SupportedPictureSizes", pictureSizes);
            }
            if (supportedFocusModes.size() > 0) {
                JSONArray focusModes = new JSONArray();
                for (String focusMode : supportedFocusModes) {
                    focusModes.put(focusMode);
                }
                postInfo.put("SupportedFocusModes", focusModes);
            }
            if (supportedFlashModes.size() > 0) {
                JSONArray flashModes = new JSONArray();
                for (String flashMode : supportedFlashModes) {
                    flashModes.put(flashMode);
                }
                postInfo.put("SupportedFlashModes", flashModes);
            }
            if (supportedPreviewFpsRanges.size() > 0) {
                JSONArray fpsRanges = new JSONArray();
                for (int[] range : supportedPreviewFpsRanges) {
                    fpsRanges.put(range[0] + "x" + range[1]);
                }
                postInfo.put("SupportedPreviewFps", fpsRanges);
            }
        } catch (JSONException e) {
            Logger.error("CameraDeviceInfoImpl", e);
        }
        return postInfo;
    }

    /**
     * Stored and returned as given, with no range check.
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

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    // Orders sizes by ascending pixel count
    private static class SizeComparator implements Comparator<Size>, Serializable {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Returns the difference in area. For example, 640x480 against 1280x720 gives 307200 -
            // 921600, which is negative, so the smaller size sorts first.
            return lhs.width * lhs.height - rhs.width * rhs.height;
        }
    }

    /**
     * Any facing value other than front or back is reported as EXTERNAL.
     */
    private void initFacing(Camera.CameraInfo info) {
        facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "FRONT_FACING" :
                info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? "BACK_FACING" : "EXTERNAL";
    }

    /**
     * On the first pass the order matters. Focus and metering area counts are read before their
     * support flags, flash modes before the flash flag, and exposure limits before the exposure
     * flag. CameraInfo2 overrides updateExposure, so its version runs in both branches.
     */
    void applyParameters(Camera.Parameters parameters) {
        if (!initialized) {
            initPreviewSizes(parameters);
            initPictureSizes(parameters);
            initFocusModes(parameters);
            initPreviewFpsRanges(parameters);
            initMaxFocusAreas(parameters);
            initMaxMeteringAreas(parameters);
            updateFocusSupported();
            updateMeteringSupported();
            initFlashModes(parameters);
            updateFlashSupported();
            updateExposure(parameters);
            updateExposureSupported();
            initZoom(parameters);
            initVideoStabilization(parameters);
            // Set last. If an exception is thrown earlier in the pass, the flag stays false and
            // the next call runs the full pass again, while lists already filled are skipped by
            // their isEmpty checks.
            initialized = true;
        } else {
            // Later calls refresh only exposure limits and zoom; sizes, modes and area counts keep
            // their first values.
            updateExposure(parameters);
            initZoom(parameters);
        }
    }

    protected void updateExposure(Camera.Parameters parameters) {
        maxExposureCompensation = parameters.getMaxExposureCompensation();
        minExposureCompensation = parameters.getMinExposureCompensation();
        autoExposureLockSupported = parameters.isAutoExposureLockSupported();
    }

    private void initOrientation(Camera.CameraInfo info) {
        orientation = info.orientation;
    }

    /**
     * Parameters.getMaxZoom is an index into the ratio table, so the entry at that index is the
     * largest ratio in hundredths. For example, 350 becomes 3.5, and Math.round turns it into 4. A
     * NumberFormatException clears zoom support, maxZoom and the table together.
     */
    private void initZoom(Camera.Parameters parameters) {
        zoomSupported = parameters.isZoomSupported();
        if (zoomSupported) {
            try {
                zoomRatios = parameters.getZoomRatios();
                maxZoom = Math.round(zoomRatios.get(parameters.getMaxZoom()) * 1.0f / 100);
                if (Logger.isEnabled()) {
                    Logger.debug("CameraDeviceInfoImpl", "max zoom:" + maxZoom);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                zoomSupported = false;
                maxZoom = 0;
                zoomRatios = null;
            }
        }
    }

    private void initVideoStabilization(Camera.Parameters parameters) {
        videoStabilizationSupported = parameters.isVideoStabilizationSupported();
    }

    /**
     * Filled only while empty, so later calls keep the first list. Each device size is wrapped and
     * kept only if PreviewSizeAdapter.isSupported accepts it, and the list is then sorted smallest
     * area first.
     */
    private void initPreviewSizes(Camera.Parameters parameters) {
        if (supportedPreviewSizes.isEmpty()) {
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : previewSizes) {
                PreviewSize mSize = new PreviewSize(size.width, size.height);
                if (PreviewSizeAdapter.isSupported(mSize)) {
                    supportedPreviewSizes.add(mSize);
                }
            }
            Collections.sort(supportedPreviewSizes, new SizeComparator());
        }
    }

    /**
     * Works like initPreviewSizes, but filters with PictureSizeAdapter.
     */
    private void initPictureSizes(Camera.Parameters parameters) {
        if (supportedPictureSizes.isEmpty()) {
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            for (Camera.Size size : pictureSizes) {
                PictureSize mSize = new PictureSize(size.width, size.height);
                if (PictureSizeAdapter.isSupported(mSize)) {
                    supportedPictureSizes.add(mSize);
                }
            }
            Collections.sort(supportedPictureSizes, new SizeComparator());
        }
    }

    /**
     * Each device mode is converted with MTCamera.toFocusMode, and a null result drops it. Front
     * and back cameras also need FocusAdapter approval for their facing; EXTERNAL cameras skip
     * that check. A null device list leaves the list empty. Auto-focus lock support comes from
     * CameraUtils.isSupported for "auto" against the kept modes, set only on this first fill.
     */
    private void initFocusModes(Camera.Parameters parameters) {
        if (supportedFocusModes.isEmpty()) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                for (String mode : focusModes) {
                    String newMode = MTCamera.toFocusMode(mode);
                    if (newMode != null && (!"FRONT_FACING".equals(getFacing()) || FocusAdapter.isSupportedByFront(newMode)) && (!"BACK_FACING".equals(getFacing()) || FocusAdapter.isSupportedByBack(newMode))) {
                        supportedFocusModes.add(newMode);
                    }
                }
            }
            autoFocusLockSupported = CameraUtils.isSupported("auto", getSupportedFocusModes());
        }
    }

    /**
     * Copies the device ranges as given, without filtering or sorting.
     */
    private void initPreviewFpsRanges(Camera.Parameters parameters) {
        if (supportedPreviewFpsRanges.isEmpty()) {
            List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
            supportedPreviewFpsRanges.addAll(fpsRanges);
        }
    }

    /**
     * Needs both at least one focus area and "auto" among the kept modes; e.g. one area but no
     * "auto" mode gives false.
     */
    private void updateFocusSupported() {
        focusSupported = maxNumFocusAreas > 0 && supportedFocusModes.contains("auto");
    }

    /**
     * A single mode other than "off", or any two modes, count as flash support. For example,
     * ["off"] alone gives false, and "off" plus any other mode gives true.
     */
    private void updateFlashSupported() {
        flashSupported = supportedFlashModes.size() > 1 || ((supportedFlashModes.size() == 1) && (!supportedFlashModes.get(0).equals("off")));
    }

    /**
     * A non-zero bound on either side counts as support; e.g. min -2 and max 2 gives true, while
     * both 0 gives false.
     */
    private void updateExposureSupported() {
        exposureSupported = maxExposureCompensation != 0 || minExposureCompensation != 0;
    }

    private void updateMeteringSupported() {
        meteringSupported = maxNumMeteringAreas > 0;
    }

    /**
     * Same filtering as focus modes, using MTCamera.toFlashMode and FlashAdapter; it must run
     * before updateFlashSupported reads the list.
     */
    private void initFlashModes(Camera.Parameters parameters) {
        if (supportedFlashModes.isEmpty()) {
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null) {
                for (String mode : flashModes) {
                    String newMode = MTCamera.toFlashMode(mode);
                    if (newMode != null && (!"FRONT_FACING".equals(getFacing()) || FlashAdapter.isSupportedByFront(newMode)) && (!"BACK_FACING".equals(getFacing()) || FlashAdapter.isSupportedByBack(newMode))) {
                        supportedFlashModes.add(newMode);
                    }
                }
            }
        }
    }

    private void initMaxFocusAreas(Camera.Parameters parameters) {
        maxNumFocusAreas = parameters.getMaxNumFocusAreas();
    }

    private void initMaxMeteringAreas(Camera.Parameters parameters) {
        maxNumMeteringAreas = parameters.getMaxNumMeteringAreas();
    }
}
