/*
 * Records which camera IDs have already had their information collected, as one comma-separated
 * string in a private SharedPreferences file, and caches the app's required GLES version.
 * setAppContext has to be called first: without a context, preference reads return null and writes
 * go only to the in-memory cache. saveValue updates the cache before the preferences, and
 * readValue checks the cache first.
 */
package com.renvozo.library.media.camera.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class StatisticsStoreUtil {

    /**
     * 已统计过的相机ID在SharePreference中的key
     */
    private static final String KEY_COLLECTED_CAMERA_IDS = "KEY_COLLECTED_CAMERA_IDS";

    /**
     * SharePreference的name
     */
    private static final String PERSISTENCE_NAME = "setting_config";

    /**
     * SharePreference的mode
     */
    private static final int PERSISTENCE_MODE = Context.MODE_PRIVATE;

    /**
     * OpenGL版本号
     */
    private static String sGlesVersion;

    /**
     * SharePreference中数据的内存缓存
     */
    private static Map<String, Object> sCache = new HashMap<>(4);

    /**
     * 应用Context
     */
    private static Context sAppContext;

    /**
     * Returns null while no context has been set, and callers then skip persistence.
     */
    @Nullable
    private static SharedPreferences getPrefs() {
        if (sAppContext != null) {
            return sAppContext.getSharedPreferences(PERSISTENCE_NAME, PERSISTENCE_MODE);
        } else {
            if (Logger.isEnabled()) {
                Logger.debug("StatisticsStoreUtil", "SharedPreferences is null,sApplicationContext may be null");
            }
        }
        return null;
    }

    /**
     * On a cache miss the value is read from preferences but not stored in the cache. Missing
     * strings come back as null and missing integers as -1, and any other class yields null.
     */
    private static <T> Object readValue(String key, Class<T> clazz) {
        Object object = sCache.get(key);
        if (object == null) {
            SharedPreferences prefs = getPrefs();
            if (prefs != null) {
                if (clazz == String.class) {
                    object = prefs.getString(key, null);
                } else if (clazz == Integer.class) {
                    object = prefs.getInt(key, -1);
                }
            }
        }
        return object;
    }

    /**
     * reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower 16.
     * Hex formatting turns 0x30002 into "30002" for GLES 3.2. The result is cached for later
     * calls.
     */
    public static String getGlesVersion(Context context) {
        if (sGlesVersion != null) {
            return sGlesVersion;
        }

        int gles = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo()
                .reqGlEsVersion;
        String glesVersion = Integer.toHexString(gles);
        if (Logger.isEnabled()) {
            Logger.debug("StatisticsStoreUtil", "application req gles version:" + glesVersion);
        }

        sGlesVersion = glesVersion;

        return glesVersion;
    }

    /**
     * value must be non-null because its class is inspected. Only String and Integer values are
     * persisted, other types stay in the cache only, and apply() writes asynchronously.
     */
    private static void saveValue(String key, Object value) {
        sCache.put(key, value);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            if (value.getClass() == String.class) {
                prefs.edit()
                        .putString(key, (String) value)
                        .apply();
            } else if (value.getClass() == Integer.class) {
                prefs.edit()
                        .putInt(key, (int) value)
                        .apply();
            }
        }
    }

    /**
     * 是否已经统计过该相机的信息
     */
    public static boolean isCameraCollected(String cameraID) {
        // Matches each comma-separated entry exactly. With "0,1" stored, "1" is found but "10" is
        // not.
        String collectedIDs = (String) readValue(KEY_COLLECTED_CAMERA_IDS, String.class);

        boolean isExists = false;
        if (collectedIDs != null && collectedIDs.length() != 0) {
            String[] collectedIDArray = collectedIDs.split(",");
            for (int i = 0; i < collectedIDArray.length; i++) {
                String tempID = collectedIDArray[i];
                if (tempID.equals(cameraID)) {
                    isExists = true;
                }
            }
        }
        return isExists;
    }

    /**
     * 设置应用Context
     */
    public static void setAppContext(Context context) {
        if (null != context) {
            sAppContext = context;
        }
    }

    /**
     * Empty IDs are ignored and IDs already present are not appended again. Otherwise the ID is
     * appended after a comma, so "0" plus "1" becomes "0,1".
     */
    public static void addCollectedCameraId(String cameraID) {
        if (TextUtils.isEmpty(cameraID)) {
            return;
        }
        boolean isExists = isCameraCollected(cameraID);
        if (Logger.isEnabled()) {
            Logger.debug("StatisticsStoreUtil", "[DeviceInfoCollect]setCollectCameraID,isExists:" + isExists);
        }
        if (isExists) {
            return;
        }
        String collectedIDs = (String) readValue(KEY_COLLECTED_CAMERA_IDS, String.class);
        if (collectedIDs == null || collectedIDs.length() == 0) {
            saveValue(KEY_COLLECTED_CAMERA_IDS, cameraID);
        } else {
            saveValue(KEY_COLLECTED_CAMERA_IDS, collectedIDs + "," + cameraID);
        }
    }
}
