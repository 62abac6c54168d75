package com.renvozo.library.analytics.base.db;

import android.content.Context;

import androidx.annotation.Nullable;

import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;
import com.renvozo.library.analytics.base.storage.Persistence;
import com.renvozo.library.analytics.base.utils.DeviceUtil;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;

/**
 * Device and user identifiers that go with the SDK's requests.
 */
public final class EventDeviceInfoHelper {
    private EventDeviceInfoHelper() {
    }

    /** The signed-in account's id the app handed over, or null. */
    public static String getAccountId() {
        TeemoContext tc = TeemoContext.getInstance();
        if (tc == null) {
            return null;
        }
        return EventStoreManager.getString(tc.getContext(), "account_id");
    }

    public static void setAccountId(Context context, @Nullable String accountId) {
        EventStoreManager.putString(context, "account_id", accountId == null ? "" : accountId);
    }

    /**
     * The device's RAM ("ram_info": "ram_total" as "/proc/meminfo" gives it, e.g. "3809136 kB")
     * and CPU ABIs ("cpu_info": "cpu_abis"), as far as the privacy setting allows them.
     */
    public static org.json.JSONObject getSystemInfo() {
        org.json.JSONObject info = new org.json.JSONObject();
        TeemoContext tc = TeemoContext.getInstance();
        if (tc == null) {
            return info;
        }
        try {
            String[] mem = DeviceUtil.StorageUtil.getMemInfoIfAllowed(tc.getContext(), tc);
            if (mem != null && mem.length > 0) {
                info.put("ram_info", new org.json.JSONObject().put("ram_total", mem[0]));
            }
            String abis = DeviceUtil.CpuUtil.getSupportedAbisIfAllowed(tc);
            if (abis != null) {
                info.put("cpu_info", new org.json.JSONObject().put("cpu_abis", abis));
            }
        } catch (org.json.JSONException ignored) {
        }
        return info;
    }

    /**
     * The Android id as the privacy setting allows it ("" when not), and how it is sent (the
     * sensitive-data control's name).
     */
    /** The IMEI read now ([0]) and the one stored at the SDK's start ([1]), as the privacy setting allows. */
    public static String[] getImeis(TeemoContext tc) {
        String current = DeviceUtil.IdentifyUtil.getImeiIfAllowed(tc.getContext(), null, tc);
        return new String[]{current, tc.getStorageManager().get(Persistence.IMEI)};
    }

    /** The device's advertising id as the privacy setting allows it, or null. */
    public static String getAdvertisingId() {
        TeemoContext tc = TeemoContext.getInstance();
        return tc == null ? null : DeviceUtil.IdentifyUtil.getAdvertisingIdIfAllowed(tc.getContext(), tc);
    }

    /** The stored value of the key, or def when none is stored. */
    public static String getPersistedValue(TeemoContext tc, Persistence<String> key, String def) {
        String value = tc.getStorageManager().get(key);
        return value == null || value.isEmpty() ? def : value;
    }

    /** The OS as JSON: its version, API level and build fingerprint (as the privacy setting allows). */
    public static String getOsInfo(TeemoContext tc) {
        org.json.JSONObject info = new org.json.JSONObject();
        try {
            info.put("os_version", DeviceUtil.HardwareUtil.getOsVersion(tc));
            info.put("sdk_int", String.valueOf(android.os.Build.VERSION.SDK_INT));
            info.put("fingerprint", DeviceUtil.HardwareUtil.getFingerprint(tc));
        } catch (org.json.JSONException ignored) {
        }
        return info.toString();
    }

    public static String[] getHandledAndroidId(TeemoContext tc) {
        String id = DeviceUtil.IdentifyUtil.getAndroidIdIfAllowed(tc.getContext(), "", tc);
        SensitiveDataControl control = tc.getSensitiveDataControl(SensitiveData.ANDROID_ID);
        return new String[]{id == null ? "" : id, control.getName()};
    }
}
