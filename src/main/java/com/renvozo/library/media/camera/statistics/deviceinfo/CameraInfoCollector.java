/*
 * Gathers a one-time text description of a camera's capabilities into a map of string values for
 * statistics. Every writer first passes isCollectEnabled, which needs setCollectOpen(true) and a
 * camera id not yet marked as collected by StatisticsStoreUtil. That id is set by initCameraInfo,
 * so it should run before the putCameraCapabilities overloads and setUseCamera2. initCameraInfo
 * records legacy Camera values, and the overloads add Camera2 ranges and mode lists. Lists are
 * turned into int pairs, sorted ascending and joined with "|", so the same device always gives the
 * same string. Callers read the map through getInfoMap; clear empties it and forgets the id.
 */
package com.renvozo.library.media.camera.statistics.deviceinfo;

import android.hardware.Camera;
import android.os.Build;
import android.util.Range;

import androidx.annotation.RequiresApi;

import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.statistics.StatisticsStoreUtil;
import com.renvozo.library.media.camera.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class CameraInfoCollector {
    /**
     * ConcurrentHashMap rejects null values, which is why almost every put below is guarded by a
     * null check. It also lets another thread read the map during collection without a
     * ConcurrentModificationException.
     */
    private final ConcurrentHashMap<String, String> infoMap = new ConcurrentHashMap<>(8);

    /**
     * Used by isCollectEnabled to ask the store whether this camera was already collected; set by
     * initCameraInfo and reset to null by clear.
     */
    private String cameraId;

    /**
     * Master switch, off by default, so nothing is recorded until setCollectOpen(true) is called.
     */
    private boolean collectOpen = false;

    /**
     * Leaves collectOpen as it is, so collection stays switched on for the next camera.
     */
    public void clear() {
        infoMap.clear();
        cameraId = null;
    }

    /**
     * Returns the live field rather than a copy, so later puts and clear are visible to whoever
     * holds it.
     */
    public ConcurrentHashMap<String, String> getInfoMap() {
        return infoMap;
    }

    public void initCameraInfo(int cameraIndex, CameraInfo cameraInfo, Camera.Parameters parameters) {
        // The id is stored before the gate check, so the check here and every later gated call
        // test this camera even when collection is skipped.
        cameraId = cameraInfo.getCameraId();
        if (!isCollectEnabled()) {
            if(Logger.isEnabled()) Logger.debug("DeviceWrapper", "[DeviceInfoCollect]collect not open,mCollectOpen:"+collectOpen+",idCollect:"+StatisticsStoreUtil.isCameraCollected(cameraId));
            return;
        }

        infoMap.put("product_brand", Build.BRAND);

        final String id = cameraInfo.getCameraId();
        if (id != null) {
            infoMap.put("camera_id", id);
        }
        // The raw index is stored as its decimal text, for example 1 becomes "1".
        infoMap.put("is_back_camera", cameraIndex + "");
        infoMap.put("is_primary_camera", cameraInfo.isPrimaryCamera() + "");
        infoMap.put("exposure_support",String.valueOf(cameraInfo.isExposureSupported()));
        List<int[]> fpsRangeList = cameraInfo.getSupportedPreviewFpsRanges();
        sortSizes(fpsRangeList);

        String fpsRangeListString = joinSizes(fpsRangeList, "~");
        if (fpsRangeListString != null) {
            infoMap.put("fps_range", fpsRangeListString);
        }
        List<PreviewSize> previewSizeList = cameraInfo.getSupportedPreviewSizes();
        // A null size list becomes null here; sortSizes and joinSizes then log and return, so the
        // key is simply left out.
        List<int[]> previewSizeIntList = toPreviewSizeArrays(previewSizeList);
        sortSizes(previewSizeIntList);
        // For example 1920x1080 and 1280x720 give "1280x720|1920x1080".
        String previewSizeString = joinSizes(previewSizeIntList, "x");
        if (previewSizeString != null) {
            infoMap.put("preview_size", previewSizeString);
        }
        List<PictureSize> pictureSizeList = cameraInfo.getSupportedPictureSizes();
        List<int[]> pictureSizeIntList = toPictureSizeArrays(pictureSizeList);
        sortSizes(pictureSizeIntList);
        String pictureSizeString = joinSizes(pictureSizeIntList, "x");
        if (pictureSizeString != null) {
            infoMap.put("picture_size", pictureSizeString);
        }

        List<String> flashModes = cameraInfo.getSupportedFlashModes();
        // Sorting by name makes the stored string independent of the order in which the driver
        // reports the modes.
        Collections.sort(flashModes);
        String flashModesString = joinStrings(flashModes);
        if (flashModesString != null) {
            infoMap.put("flash_mode", flashModesString);
        }

        infoMap.put("max_zoom", String.valueOf(cameraInfo.getMaxZoom()));

        // Without parameters only the vendor zsl/zsd keys and the finish log are skipped;
        // everything above is already recorded.
        if (parameters == null) {
            return;
        }

        // Raw parameter names are read verbatim and stored with the hyphens turned into
        // underscores, each only when present.
        String zsl = parameters.get("zsl");
        String zsd = parameters.get("zsd");
        String zslValues = parameters.get("zsl-values");
        String zslHdrSupported = parameters.get("zsl-hdr-supported");
        String zsdModeValues = parameters.get("zsd-mode-values");
        String zsdMode = parameters.get("zsd-mode");
        if (zsl != null) {
            infoMap.put("zsl", zsl);
        }
        if (zsd != null) {
            infoMap.put("zsd", zsd);
        }
        if (zslValues != null) {
            infoMap.put("zsl_values", zslValues);
        }
        if (zslHdrSupported != null) {
            infoMap.put("zsl_hdr_supported", zslHdrSupported);
        }
        if (zsdModeValues != null) {
            infoMap.put("zsd_mode_values", zsdModeValues);
        }
        if (zsdMode != null) {
            infoMap.put("zsd_mode", zsdMode);
        }
        if (Logger.isEnabled()) {
            Logger.debug("DeviceWrapper", "[DeviceInfoCollect]init camera info finish");
        }
    }

    /**
     * Camera2 overload that writes the ranges as "lower~upper" (an ISO range of 100 to 3200
     * becomes "100~3200") and the mode arrays joined with "|". The other overload also writes
     * "awb_modes" and "control_available_scene_modes", so whichever runs last wins.
     */
    @RequiresApi
    public void putCameraCapabilities(Range<Integer> isoLevelRange, Range<Long> exposureTimeRange, int[] awbModes, Float minimumFocusDistance, Map<Range<Integer>, List<PreviewSize>> highSpeedFpsModes, int numberOfPrivateShareSurface, boolean supportFovAdjust, int[] commonAvailableModes, int[] availableSceneModes) {
        if (!isCollectEnabled()) {
            return;
        }

        infoMap.put("camera_num", numberOfPrivateShareSurface + "");
        infoMap.put("fov_support", supportFovAdjust + "");

        if (isoLevelRange != null) {
            infoMap.put("sensitivity_range", isoLevelRange.getLower() + "~" + isoLevelRange.getUpper());
        }
        if (exposureTimeRange != null) {
            infoMap.put("exposure_range", exposureTimeRange.getLower() + "~" + exposureTimeRange.getUpper());
        }
        if (awbModes != null) {
            // Arrays.sort reorders the caller's array in place, unlike the other overload, which
            // sorts a clone.
            Arrays.sort(awbModes);
            String awbModesString = joinInts(awbModes, "|");
            // joinInts returns null only for a null array, so an empty array is stored as "".
            if (awbModesString != null) {
                infoMap.put("awb_modes", awbModesString);
            }
        }
        if (commonAvailableModes != null) {
            Arrays.sort(commonAvailableModes);
            String commonAvailableModesString = joinInts(commonAvailableModes, "|");
            if (commonAvailableModesString != null) {
                infoMap.put("control_available_modes", commonAvailableModesString);
            }
        }

        if (availableSceneModes != null) {
            Arrays.sort(availableSceneModes);
            String modesString = joinInts(availableSceneModes, "|");
            if (modesString != null) {
                infoMap.put("control_available_scene_modes", modesString);
            }
        }

        if (minimumFocusDistance != null) {
            // Float.toString, so 10 is stored as "10.0".
            infoMap.put("min_focus_dist", minimumFocusDistance.toString());
        }
        if (highSpeedFpsModes != null) {
            String fpsModes = formatHighFpsModes(highSpeedFpsModes);
            if (fpsModes != null) {
                infoMap.put("high_fps_mode", fpsModes);
            }
        }
    }

    // Sorts the entries by fps range and walks them, but builds no text, so the result is always null.
    @RequiresApi
    private String formatHighFpsModes(Map<Range<Integer>, List<PreviewSize>> highSpeedFpsModes) {
        if (highSpeedFpsModes == null) return null;
        ArrayList<Map.Entry<Range<Integer>, List<PreviewSize>>> list = new ArrayList(highSpeedFpsModes.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Range<Integer>, List<PreviewSize>>>() {
            @RequiresApi
            @Override
            public int compare(Map.Entry<Range<Integer>, List<PreviewSize>> o1, Map.Entry<Range<Integer>, List<PreviewSize>> o2) {
                // Null entries compare as equal; otherwise keys order by lower bound, then upper,
                // so [30,240] sorts before [120,120].
                if (o1 == null || o2 == null) {
                    return 0;
                }
                if (o1.getKey().getLower() > o2.getKey().getLower()) {
                    return 1;
                } else if (o1.getKey().getLower() < o2.getKey().getLower()) {
                    return -1;
                }

                if (o1.getKey().getUpper() > o2.getKey().getUpper()) {
                    return 1;
                } else if (o1.getKey().getUpper() < o2.getKey().getUpper()) {
                    return -1;
                }
                return 0;
            }
        });
        for (int i = 0; i < list.size(); i++) {
            List<PreviewSize> sizeList = list.get(i).getValue();
            if (list.get(i).getKey() != null && sizeList != null && sizeList.size() > 0) {
                Objects.toString(list.get(i).getKey().getLower());
                Objects.toString(list.get(i).getKey().getUpper());
                for (int j = 0; j < sizeList.size(); j++) {
                    int width = sizeList.get(j).width;
                    int height = sizeList.get(j).height;
                    sizeList.size();
                }
            }
            list.size();
        }
        return null;
    }

    /**
     * Builds one {width, height} pair per element, in input order; null input gives null and an
     * empty list gives an empty list.
     */
    public static List<int[]> toPreviewSizeArrays(List<PreviewSize> list) {
        List<int[]> previewSizeIntList = null;
        if (list != null) {
            previewSizeIntList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                previewSizeIntList.add(new int[]{list.get(i).width, list.get(i).height});
            }
        }
        return previewSizeIntList;
    }

    private static List<int[]> toPictureSizeArrays(List<PictureSize> list) {
        List<int[]> intArrays = null;
        if (list != null) {
            intArrays = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                intArrays.add(new int[]{list.get(i).width, list.get(i).height});
            }
        }
        return intArrays;
    }

    /**
     * Helper outside the collection gate: null or empty input gives null, otherwise sorted "WxH"
     * pairs joined with "|".
     */
    public static String formatPreviewSizes(List<PreviewSize> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        List<int[]> previewSizeIntList = toPreviewSizeArrays(list);
        sortSizes(previewSizeIntList);

        return joinSizes(previewSizeIntList, "x");
    }

    /**
     * Each pair is written as first value, joint, second value, with "|" between pairs. For
     * example [[15,30],[30,30]] with "~" gives "15~30|30~30". Null or empty input gives null.
     */
    public static String joinSizes(List<int[]> sizeList, String joint) {
        if (sizeList == null || sizeList.size() == 0) {
            if (Logger.isEnabled()) {
                Logger.error("DeviceWrapper", ("error when join list,list:" + sizeList));
            }
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sizeList.size(); i++) {
            // A single null or wrong-length element makes the whole join return null instead of a
            // partial string.
            if (sizeList.get(i) == null || sizeList.get(i).length != 2) {
                if (Logger.isEnabled()) {
                    Logger.error("DeviceWrapper", ("error when join list,array:" + Arrays.toString(sizeList.get(i))));
                }
                return null;
            }

            builder.append(sizeList.get(i)[0])
                    .append(joint)
                    .append(sizeList.get(i)[1]);
            // Adds a separator after every pair except the last, so there is never a trailing "|".
            if (i != (sizeList.size() - 1)) {
                builder.append("|");
            }
        }
        return builder.toString();
    }

    /**
     * Same as joinSizes but for plain strings; one null element turns the whole result into null.
     */
    private String joinStrings(List<String> sizeList) {
        if (sizeList == null || sizeList.size() == 0) {
            if (Logger.isEnabled()) {
                Logger.error("DeviceWrapper", ("error when join list,list:" + sizeList));
            }
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sizeList.size(); i++) {
            if (sizeList.get(i) == null) {
                if (Logger.isEnabled()) {
                    Logger.error("DeviceWrapper", ("error when join list,array:" + sizeList.get(i)));
                }
                return null;
            }

            builder.append(sizeList.get(i));
            if (i != (sizeList.size() - 1)) {
                builder.append("|");
            }
        }
        return builder.toString();
    }

    /**
     * Unlike the other joiners, an empty array gives "" rather than null. For example {0,1,3} with
     * "|" gives "0|1|3".
     */
    private String joinInts(int[] array, String joint) {
        if (array != null) {
            StringBuilder builder = new StringBuilder();
            final int length = array.length;
            for (int i = 0; i < length; i++) {
                builder.append(array[i]);
                if (i != (length - 1)) {
                    builder.append(joint);
                }
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Sorts in place, ascending by the first value and then by the second. The comparator reads
     * indexes 0 and 1, so every array must hold at least two values. Null or empty input is only
     * logged.
     */
    public static void sortSizes(List<int[]> sizeList) {
        if (sizeList == null || sizeList.size() == 0) {
            if (Logger.isEnabled()) {
                Logger.error("DeviceWrapper", ("error when sort list,list:" + sizeList));
            }
            return;
        }

        Collections.sort(sizeList, new Comparator<int[]>() {
            @Override
            public int compare(int[] o1, int[] o2) {
                if (o1[0] > o2[0]) {
                    return 1;
                } else if (o1[0] < o2[0]) {
                    return -1;
                } else if (o1[1] >
                        o2[1]) {
                    return 1;
                } else if (o1[1] < o2[1]) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Records a Camera2 device's hardware level and its lists of capabilities and modes, each
     * sorted and joined with "|".
     */
    public void putCameraCapabilities(int hardwareLevel, int[] capabilities, int[] afModes, int[] aeModes,
                                      int[] awbModes, int[] sceneModes, int[] videoStabilizationModes,
                                      int[] opticalStabilizationModes, int[] noiseReductionModes) {
        if (!isCollectEnabled()) {
            return;
        }
        infoMap.put("hardware_level", hardwareLevel + "");
        // keys and values are paired by index, so both arrays must keep the same order and length.
        String[] keys = {"capabilities", "af_modes", "ae_modes", "awb_modes", "control_available_scene_modes",
                "video_stabilization_modes", "optical_stabilization_modes", "noise_reduction_modes"};
        int[][] values = {capabilities, afModes, aeModes, awbModes, sceneModes, videoStabilizationModes,
                opticalStabilizationModes, noiseReductionModes};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                // The clone keeps the caller's array in its reported order; null arrays are
                // skipped, and an empty array is stored as "".
                int[] sorted = values[i].clone();
                Arrays.sort(sorted);
                String joined = joinInts(sorted, "|");
                if (joined != null) {
                    infoMap.put(keys[i], joined);
                }
            }
        }
    }

    /**
     * Only affects later calls; nothing already in the map is cleared.
     */
    public void setCollectOpen(boolean collectOpen) {
        this.collectOpen = collectOpen;
    }

    private boolean isCollectEnabled() {
        // Both conditions must hold: the switch is on and the store has not yet recorded the
        // current cameraId.
        return collectOpen && !StatisticsStoreUtil.isCameraCollected(cameraId);
    }

    public void setUseCamera2(boolean use) {
        if (!isCollectEnabled()) {
            return;
        }
        if (Logger.isEnabled())
            Logger.debug("DeviceWrapper", "[DeviceInfoCollect]setUseCamera2:" + use);
        // Stored as "1"/"0", while the boolean keys elsewhere use "true"/"false".
        infoMap.put("use_camera2", (use ? "1" : "0"));
    }
}
