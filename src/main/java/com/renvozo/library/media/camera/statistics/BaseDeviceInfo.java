/*
 * Collects device traits into one shared static map and works out a cached device score and score
 * range for statistics reports. initDeviceInfo fills the map on a background thread with build,
 * camera2, HEVC and GLES values. It then calls readSystemInfo, which parses RAM size and the
 * 64-bit ABI from the system-info JSON, reads the screen resolution and primes the score caches.
 * setGpuInfo and getInfoMapWithEngine add GPU and AI-engine entries to the same map, and the
 * fill/put methods copy derived values into maps or JSON that callers pass in.
 * setCollectEnabled(false) reduces initialization to refreshing system info only.
 */
package com.renvozo.library.media.camera.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.renvozo.library.analytics.base.db.EventDeviceInfoHelper;
import com.renvozo.library.analytics.base.utils.DeviceUtil;
import com.renvozo.library.media.camera.common.LabDeviceInfo;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.util.LabDeviceLevelUtil;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.MTCameraUtils;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.camera.util.thread.ThreadUtils;
import com.renvozo.library.media.utils.DeviceInfoSizeUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDeviceInfo {

    /**
     * Defaults to true. When false, initDeviceInfo skips filling the map and setGpuInfo drops its
     * input.
     */
    private static boolean collectEnabled = true;

    /**
     * Keys are report field names and values are strings. It is written from the background
     * collection thread and from callers, and every put is guarded so no null value is stored.
     */
    private static final ConcurrentHashMap<String, String> infoMap = new ConcurrentHashMap<>(8);
    /**
     * Stays null until calcDeviceScore first runs. After that the cached value is returned and
     * later texture-level arguments are ignored.
     */
    private static Integer deviceScore;
    private static String scoreRange;
    private static LabDeviceInfo deviceInfo;

    /**
     * These three are filled by readSystemInfo and are null until read. A ramTotal of 0 marks a
     * RAM value that could not be parsed.
     */
    private static String resolution;
    private static Long ramTotal;
    private static Boolean is64Bit;

    /**
     * Score is a texture-tier base plus a capped extension. Texture levels 1, 2 and 3 give 2000,
     * 3000 and 4000, while 0 or any unknown level gives 1000. Example: level 2 with cpu 5 and gpu
     * 7 gives 3000 + 50 + 70 = 3120.
     */
    private static int calcDeviceScore(int customTextureLevel) {
        if (deviceScore == null) {
            // A custom level of zero or below falls back to the measured level, so calls passing 0
            // use DeviceInfoSizeUtil.
            int textureLevel = customTextureLevel > 0 ? customTextureLevel : DeviceInfoSizeUtil.getTextureLevel();
            int textureScore = 1000;
            switch (textureLevel) {
                case 1:
                    textureScore *= 2;
                    break;
                case 2:
                    textureScore *= 3;
                    break;
                case 3:
                    textureScore *= 4;
                    break;
                case 0:
                default:
                    break;
            }
            // -1 remains when no LabDeviceInfo is available and is clamped to 0 below, so missing
            // levels add nothing.
            int cpuLevel = -1;
            int gpuLevel = -1;
            LabDeviceInfo deviceInfo = getDeviceInfo();
            if (deviceInfo != null) {
                cpuLevel = deviceInfo.cpuLevel;
                gpuLevel = deviceInfo.gpuLevel;
            }
            int eCpuLevel = 10 * Math.max(0, cpuLevel);
            int eGpuLevel = 10 * Math.max(0, gpuLevel);
            int extLevel = eCpuLevel + eGpuLevel;
            // The cap keeps the extension below one texture tier. Example: cpu 60 and gpu 50 give
            // 1100, capped to 999.
            int extScore = Math.min(999, extLevel);
            deviceScore = textureScore + extScore;
            if (Logger.isEnabled()) {
                Logger.debug("BaseDeviceInfo", "get device socre,baseLevel:" + textureScore + ",cpuLevel:" + cpuLevel + ",gpuLevel:" + gpuLevel + ",extLevel:" + extLevel + ",extScore:" + extScore + ",scoreResult:" + deviceScore);
            }
        }
        return deviceScore;
    }

    static void refreshSystemInfo() {
        readSystemInfo();
    }

    /**
     * Returns at once and fills the map later on a named worker thread. The context is captured by
     * the runnable for the camera2 and GLES lookups.
     */
    public static void initDeviceInfo(final Context context) {
        if (!collectEnabled) {
            ThreadUtils.execute(new NamedRunnable("deviceInfoThread") {
                @Override
                public void execute() {
                    refreshSystemInfo();
                }
            });
            return;
        }
        // This check only logs, so a repeat call collects again and overwrites the existing
        // entries.
        if (infoMap.containsKey("camera2_level")) {
            if (Logger.isEnabled()) {
                Logger.debug("BaseDeviceInfo", "[DeviceInfoCollect]tryInit,base device info is inited");
            }
        }
        ThreadUtils.execute(new NamedRunnable("deviceInfoThread") {
            @Override
            public void execute() {
                infoMap.put("hardware", Build.HARDWARE);
                infoMap.put("device", Build.DEVICE);
                infoMap.put("product", Build.PRODUCT);
                infoMap.put("sdk_version", Build.VERSION.SDK_INT + "");
                infoMap.put("camera2_level", MTCameraUtils.getCamera2SupportLevel(context) + "");
                infoMap.put("h265_encoder", HevcCodecSupport.isEncoderSupported() + "");
                infoMap.put("h265_decoder", HevcCodecSupport.isDecoderSupported() + "");
                // A GLES lookup failure is logged and skipped, so the entries after it are still
                // written.
                try {
                    String glesVersion = StatisticsStoreUtil.getGlesVersion(context);
                    if (!TextUtils.isEmpty(glesVersion)) {
                        infoMap.put("application_gl_version", glesVersion);
                    }
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.exception("BaseDeviceInfo", e);
                    }
                }
                // Must run before the three puts below, because it sets ramTotal, resolution and
                // is64Bit, which they copy.
                refreshSystemInfo();
                // Zero means the RAM text could not be parsed, so no entry is written.
                if (ramTotal != null && ramTotal != 0) {
                    infoMap.put("ram_total", ramTotal.toString());
                }
                if (resolution != null) {
                    infoMap.put("resolution", resolution);
                }
                if (is64Bit != null) {
                    infoMap.put("is_64bit", is64Bit.toString());
                }
            }
        });
    }

    /**
     * Null arguments leave existing entries as they are. ConcurrentHashMap rejects null values, so
     * these checks also prevent an exception. The cross-thread texture flag follows the context's
     * GLES major version (GLES 3 or not).
     */
    public static void setGpuInfo(String gpuRenderer, String gpuVendor, int glVersion) {
        boolean suggestCrossThread = glVersion >= 3;
        if (!collectEnabled) {
            if (Logger.isEnabled()) {
                Logger.debug("BaseDeviceInfo", "[DeviceInfoCollect]setGpuInfo,mCollectOpen is not open");
            }
            return;
        }
        if (gpuRenderer != null) {
            infoMap.put("gpu_renderer", gpuRenderer);
        }
        if (gpuVendor != null) {
            infoMap.put("gpu_vendor", gpuVendor);
        }
        // Written on every enabled call even when both strings are null, so a later call with
        // version 2 turns an earlier "true" into "false".
        infoMap.put("suggest_cross_thread_texture_optimise", String.valueOf(suggestCrossThread));
        if (Logger.isEnabled()) {
            Logger.debug("BaseDeviceInfo", "isMTKPowerVRGPU:" + suggestCrossThread);
        }
    }

    /**
     * Values are written as strings. A null map or missing device info leaves the map untouched.
     */
    public static void putAiEngineLevelsToMap(Map engineReportMap) {
        if (engineReportMap == null) {
            return;
        }
        LabDeviceInfo deviceInfo = getDeviceInfo();
        if (deviceInfo != null) {
            engineReportMap.put("ai_engine_cpu_level", deviceInfo.cpuLevel + "");
            engineReportMap.put("ai_engine_gpu_level", deviceInfo.gpuLevel + "");
        }
    }

    public static void putAiEngineLevelsToJson(JSONObject engineReportJson) throws JSONException {
        if (engineReportJson == null) {
            return;
        }
        LabDeviceInfo deviceInfo = getDeviceInfo();
        if (deviceInfo != null) {
            engineReportJson.put("ai_engine_cpu_level", deviceInfo.cpuLevel + "");
            engineReportJson.put("ai_engine_gpu_level", deviceInfo.gpuLevel + "");
        }
    }

    /**
     * Splits the output between two objects. The readable texture text and the score range go to
     * jsonSdkLevel, and the numeric level and score go to sdkLevelMap as ints, whereas
     * fillSdkLevels writes strings. Because the score is cached, it reflects whichever texture
     * level was used on the first computation.
     */
    public static void putSdkLevels(JSONObject jsonSdkLevel, JSONObject sdkLevelMap) throws JSONException {
        if (jsonSdkLevel == null || sdkLevelMap == null) {
            return;
        }
        int textureLevel = DeviceInfoSizeUtil.getTextureLevel();
        int deviceScore = calcDeviceScore(textureLevel);
        String deviceScoreRange = getScoreRange(deviceScore);
        jsonSdkLevel.put("camera_sdk_texture_level_text", DeviceInfoSizeUtil.getTextureLevelText());
        jsonSdkLevel.put("camera_sdk_device_score_range", deviceScoreRange);
        sdkLevelMap.put("camera_sdk_texture_level", textureLevel);
        sdkLevelMap.put("camera_sdk_device_score", deviceScore);
    }

    public static void setCollectEnabled(boolean collectEnabled) {
        BaseDeviceInfo.collectEnabled = collectEnabled;
    }

    public static boolean hasInfo(String key) {
        return infoMap.containsKey(key);
    }

    /**
     * Buckets the score and caches the label, so later scores are ignored. A score of zero or less
     * recomputes it via calcDeviceScore(0). Examples: 3120 gives "[3000, 4000)" and 4255 gives
     * "[4251, 4260)".
     */
    private static String getScoreRange(int deviceScore) {
        if (scoreRange == null) {
            int finalScore = deviceScore > 0 ? deviceScore : calcDeviceScore(0);
            if (finalScore < 2000) {
                scoreRange = "[1000, 2000)";
            } else if (finalScore < 3000) {
                scoreRange = "[2000, 3000)";
            } else if (finalScore < 4000) {
                scoreRange = "[3000, 4000)";
            } else if (finalScore <= 4251) {
                scoreRange = "[4000, 4251)";
            } else if (finalScore < 4260) {
                scoreRange = "[4251, 4260)";
            } else if (finalScore < 4281) {
                scoreRange = "[4260, 4281)";
            } else if (finalScore < 4300) {
                scoreRange = "[4281, 4300)";
            } else {
                scoreRange = "[4300)";
            }
            if (Logger.isEnabled()) {
                Logger.debug("BaseDeviceInfo", "get device socre range,deviceScore:" + finalScore + ",sDeviceScoreRange:" + scoreRange);
            }
        }
        return scoreRange;
    }

    /**
     * Copies a snapshot of the system fields. The fields are read into locals first, so each null
     * check and its formatting use the same value.
     */
    public static void fillDeviceInfo(Map reportMap) {
        if (reportMap == null) {
            return;
        }
        Long total = ramTotal;
        Boolean is64 = is64Bit;
        reportMap.put("resolution", resolution);
        // Missing or zero RAM is reported as an empty string rather than "0".
        reportMap.put("ram_total", (total == null || total == 0) ? "" : total + "");
        reportMap.put("is_64bit", is64 != null ? is64 + "" : "");
    }

    /**
     * Produces the same four values as putSdkLevels, but all as strings in a single map.
     */
    public static void fillSdkLevels(Map<String, String> reportMap) {
        if (reportMap == null) {
            return;
        }
        int textureLevel = DeviceInfoSizeUtil.getTextureLevel();
        int deviceScore = calcDeviceScore(textureLevel);
        String deviceScoreRange = getScoreRange(deviceScore);
        reportMap.put("camera_sdk_texture_level_text", DeviceInfoSizeUtil.getTextureLevelText());
        reportMap.put("camera_sdk_device_score_range", deviceScoreRange);
        reportMap.put("camera_sdk_texture_level", String.valueOf(textureLevel));
        reportMap.put("camera_sdk_device_score", String.valueOf(deviceScore));
    }

    /**
     * RAM and ABI parsing is skipped once both ramTotal and is64Bit are set. Resolution is reread
     * only while empty.
     */
    @WorkerThread
    private static void readSystemInfo() {
        if (ramTotal == null || is64Bit == null) {
            try {
                JSONObject jsonObject = EventDeviceInfoHelper.getSystemInfo();
                // ram_info may arrive either as a nested object or as JSON text, and both forms
                // are parsed.
                if (jsonObject.has("ram_info")) {
                    Object ramInfo = jsonObject.get("ram_info");
                    JSONObject ramJsonObject = null;
                    if (ramInfo instanceof JSONObject) {
                        ramJsonObject = (JSONObject) ramInfo;
                    } else if (ramInfo instanceof String) {
                        String ramStr = (String) ramInfo;
                        if (!TextUtils.isEmpty(ramStr)) {
                            ramJsonObject = new JSONObject(ramStr);
                        }
                    }

                    if (ramJsonObject != null && ramJsonObject.has("ram_total")) {
                        String ramTotalStr = ramJsonObject.getString("ram_total");
                        // Expects text such as "3809140 kB". The " kB" suffix is removed and the
                        // number is parsed, giving 3809140. Other formats and parse failures store
                        // 0.
                        if (ramTotalStr.contains("kB")) {
                            try {
                                ramTotal = Long.parseLong(ramTotalStr.replace(" kB", ""));
                            } catch (Exception e) {
                                if (Logger.isEnabled()) {
                                    Logger.exception("BaseDeviceInfo", e);
                                }
                                ramTotal = 0L;
                            }
                        } else {
                            ramTotal = 0L;
                        }
                    }
                }

                if (jsonObject.has("cpu_info")) {
                    Object cpuInfo = jsonObject.get("cpu_info");
                    JSONObject cpuJsonObject = null;
                    if (cpuInfo instanceof JSONObject) {
                        cpuJsonObject = (JSONObject) cpuInfo;
                    } else if (cpuInfo instanceof String) {
                        String cpuStr = (String) cpuInfo;
                        if (!TextUtils.isEmpty(cpuStr)) {
                            cpuJsonObject = new JSONObject(cpuStr);
                        }
                    }

                    if (cpuJsonObject != null) {
                        if (cpuJsonObject.has("cpu_abis")) {
                            String cpuAbis = cpuJsonObject.getString("cpu_abis");
                            if (!TextUtils.isEmpty(cpuAbis)) {
                                // Any ABI list containing "64", for example one with "arm64-v8a",
                                // counts as 64-bit.
                                is64Bit = cpuAbis.contains("64");
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // A JSON error stops the remaining parsing, and fields already set keep their
                // values.
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(resolution)) {
            // Uses the application context from GlobalResource, since no context is passed in
            // here.
            resolution = DeviceUtil.HardwareUtil.getScreenResolution(GlobalResource.Companion.getInstance().getContext());
        }

        // Primes both caches so later report calls reuse them. Passing 0 makes each use the
        // measured level and the freshly computed score.
        calcDeviceScore(0);
        getScoreRange(0);
    }

    /**
     * A null result is not cached, so the lookup is retried on the next call.
     */
    private static LabDeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = LabDeviceLevelUtil.getDeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * Writes the AI-engine entries into the shared map itself and returns that same instance, so
     * callers see later updates and their own changes reach it too.
     */
    public static ConcurrentHashMap<String, String> getInfoMapWithEngine() {
        LabDeviceInfo deviceInfo = getDeviceInfo();
        if (deviceInfo != null) {
            infoMap.put("ai_engine_cpu_level", deviceInfo.cpuLevel + "");
            infoMap.put("ai_engine_gpu_level", deviceInfo.gpuLevel + "");
            // The GPU strings are unknown (null) until the engine read them; the map takes no null.
            if (deviceInfo.gpuVendor != null) {
                infoMap.put("ai_engine_gpu_vendor", deviceInfo.gpuVendor);
            }
            if (deviceInfo.gpuRenderer != null) {
                infoMap.put("ai_engine_gpu_renderer", deviceInfo.gpuRenderer);
            }
        }
        return infoMap;
    }
}
