/*
 * Collects device, storage, network, battery, identifier and CPU details as display strings,
 * grouped into nested static helper classes that share no state with each other. Most getters have
 * an IfAllowed twin that first asks TeemoConfig whether a PrivacyControl category is on; a null
 * config counts as off, and the twin then returns the same placeholder the raw getter uses on
 * failure. Screen size, battery intent, identifiers and country code are cached in static fields,
 * and several IfAllowed variants return a filled cache before checking the privacy switch. Data
 * comes from system services, /proc and /sys files, reflection and one raw binder call. Failures
 * are swallowed and turned into fallback strings, and identifier lookups spend a per-field retry
 * budget shared by every caller in the process.
 */
package com.renvozo.library.analytics.base.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.TeemoConfig;
import com.renvozo.library.analytics.base.logging.BaseLog;
import com.renvozo.library.analytics.base.permission.AndPermissionClient;
import com.renvozo.library.analytics.base.storage.Persistence;
import com.renvozo.library.analytics.base.storage.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * DeviceUtil 基本信息的获取工具类
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface DeviceUtil {

    /**
     * Screen size and build properties, all gated on C_HARDWARE_ACCESSORIES; the build getters
     * return "" when the gate is off, and the resolution getters return "0x0".
     */
    final class HardwareUtil {

        /**
         * Cached "HxW" string shared by both resolution getters; only getScreenResolution writes
         * it and nothing here clears it, so the first successful measurement is reused for the
         * rest of the process.
         */
        private static String sScreenResolution;

        /**
         * 采用反射获取，失败时使用 widthPixels/heightPixels
         */
        private static int[] getNonCompatSize(DisplayMetrics dm) {
            // Index 0 holds the width and index 1 the height; a null dm yields {0, 0}, which
            // getScreenResolution formats as "0x0".
            int[] ints = new int[2];
            if (dm == null) {
                return ints;
            }
            Field field;
            try {
                field = dm.getClass().getDeclaredField("noncompatWidthPixels");
                field.setAccessible(true);
                ints[0] = (Integer) field.get(dm);

                field = dm.getClass().getDeclaredField("noncompatHeightPixels");
                field.setAccessible(true);
                ints[1] = (Integer) field.get(dm);
            } catch (Exception e) {
                ints[0] = dm.widthPixels;
                ints[1] = dm.heightPixels;
            }
            return ints;
        }

        /**
         * 获取设备品牌
         */
        public static String getBrand(TeemoConfig config) {
            // Same gate as the other build getters: a null config or a switched-off hardware
            // control gives "" instead of the build value.
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return Build.BRAND;
            }
            return "";
        }

        /**
         * 获取设备指纹
         */
        public static String getFingerprint(TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return Build.FINGERPRINT;
            }
            return "";
        }

        /**
         * 获取 device 机器型号
         */
        public static String getModel(TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return Build.MODEL;
            }
            return "";
        }

        /**
         * 获取设备操作系统版本号
         */
        public static String getOsVersion(TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return Build.VERSION.RELEASE;
            }
            return "";
        }

        /**
         * 获取屏幕宽高，高x宽
         */
        @RequiresApi(31)
        private static String getMaximumWindowSize(@NonNull Context context) {
            try {
                // A window context of application type is built so that getMaximumWindowMetrics
                // can be asked for the largest bounds a window may take on this display.
                Context windowContext = context.createWindowContext(context.getDisplay(), WindowManager.LayoutParams.TYPE_APPLICATION, null);
                WindowManager windowManager = windowContext.getSystemService(WindowManager.class);
                WindowMetrics metrics = windowManager.getMaximumWindowMetrics();
                int w = metrics.getBounds().width();
                int h = metrics.getBounds().height();
                // Height comes first, so bounds 1080 wide and 2400 tall give "2400x1080", matching
                // the format of the fallback path below.
                return h + "x" + w;
            } catch (Throwable e) {
                // Any failure returns "0x0", which getScreenResolution treats as the signal to use
                // the older display-metrics path.
                return "0x0";
            }
        }

        /**
         * 获取屏幕宽高，高x宽
         */
        @NonNull
        public static String getScreenResolution(Context context) {
            // The cache is checked before the context, so once filled even a null context gets the
            // stored value.
            if (!TextUtils.isEmpty(sScreenResolution)) {
                return sScreenResolution;
            }
            // The early "0x0" returns here do not write the cache, so a later call with a usable
            // context measures again.
            if (context == null) {
                return "0x0";
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return "0x0";
            }
            Display display = wm.getDefaultDisplay();
            if (display == null) {
                return "0x0";
            }
            // On API 31 and later the window-metrics result is stored first; a "0x0" result is
            // kept only until the line that overwrites it below.
            if (Build.VERSION.SDK_INT >= 31) {
                sScreenResolution = getMaximumWindowSize(context);
                if (!sScreenResolution.equals("0x0")) {
                    return sScreenResolution;
                }
            }
            DisplayMetrics displaymetrics = new DisplayMetrics();
            // getRealMetrics reports the full display size, not the area left for the app window,
            // before the non-compat fields are preferred.
            display.getRealMetrics(displaymetrics);
            int[] ints = getNonCompatSize(displaymetrics);
            // A width of 1080 and a height of 2340 give "2340x1080", which is then cached.
            sScreenResolution = ints[1] + "x" + ints[0];
            return sScreenResolution;
        }

        /**
         * 获取屏幕宽高
         */
        public static String getScreenResolutionIfAllowed(Context context, TeemoConfig config) {
            // Returning a filled cache before the privacy check means this method gives the real
            // resolution even with the hardware control off, once any caller has measured it.
            if (!TextUtils.isEmpty(sScreenResolution)) {
                return sScreenResolution;
            }
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getScreenResolution(context);
            }
            return "0x0";
        }
    }

    /**
     * Each getter returns a two-entry array of total then available, with the placeholder kept in
     * any entry that could not be filled.
     */
    final class StorageUtil {

        private StorageUtil() {
        }

        /**
         * 获取 RAM 内存大小和剩余内存信息
         */
        public static String[] getMemInfo(Context context) {
            // Both entries start as the placeholder, so an early return or a failure part way
            // leaves unread entries unchanged.
            String[] mem = new String[]{"未知大小", "未知大小"};

            FileInputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                // The permission check is inside the try, so the finally block still runs with all
                // three streams null.
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return mem;
                }
                // The first two lines of this Linux file are MemTotal then MemFree, so mem[1] is
                // free memory and keeps its unit text.
                File file = new File("/proc/meminfo");
                if (file.exists()) {
                    is = new FileInputStream(file);
                    isr = new InputStreamReader(is, "UTF-8");
                    br = new BufferedReader(isr);
                    String str = br.readLine();
                    if (str != null) {
                        // "MemTotal:        3825012 kB" splits at the first colon and whitespace
                        // into two parts, giving mem[0] = "3825012 kB"; the limit of 2 keeps any
                        // later colons in the value.
                        String[] arrays = str.split(":\\s+", 2);
                        mem[0] = arrays[1];
                    }
                    str = br.readLine();
                    if (str != null) {
                        String[] arrays = str.split(":\\s+", 2);
                        mem[1] = arrays[1];
                    }
                }
            } catch (Exception e) {
            } finally {
                IoUtil.closeQuietly(br, isr, is);
            }
            return mem;
        }

        /**
         * 获取 RAM 内存大小和剩余内存信息
         */
        public static String[] getMemInfoIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getMemInfo(context);
            }
            return new String[]{"未知大小", "未知大小"};
        }

        /**
         * Reports the size of the data partition in KB as decimal strings, total first and
         * available second, after both storage permissions pass.
         */
        public static String[] getDataStorageInfo(Context context) {
            String[] mem = new String[]{"未知大小", "未知大小"};
            if (!AndPermissionClient.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return mem;
            }
            if (!AndPermissionClient.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return mem;
            }

            long availableSpace;
            long totalSpace;
            try {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getAbsolutePath());
                long blockSize = stat.getBlockSizeLong();

                // Multiplying before dividing keeps whole blocks exact: 4096-byte blocks times
                // 2,000,000 blocks divided by 1024 gives 8,000,000 KB.
                totalSpace = blockSize * stat.getBlockCountLong() / 1024;
                availableSpace = blockSize * stat.getAvailableBlocksLong() / 1024;
                mem[0] = totalSpace + ""; //总大小KB
                mem[1] = availableSpace + ""; //可用大小KB
            } catch (Exception e) {
            }
            // If StatFs or the path lookup throws, both entries stay as the placeholder.
            return mem;
        }

        public static String[] getDataStorageInfoIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getDataStorageInfo(context);
            }
            return new String[]{"未知大小", "未知大小"};
        }

        /**
         * 获取SD卡空间
         */
        public static String[] getExternalStorageInfo(Context context) {
            // Three outcomes besides sizes in KB: the placeholder for a missing permission,
            // "没有SD卡" when the storage is not mounted, and "没有SD卡权限" when any call in the try
            // throws.
            String[] mem = new String[]{"未知大小", "未知大小"};
            if (!AndPermissionClient.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return mem;
            }
            if (!AndPermissionClient.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return mem;
            }
            // 获取SD卡大小
            try {
                // 判断SD卡是否挂载
                String storage = Environment.getExternalStorageState();
                // Only MEDIA_MOUNTED counts as present, so a read-only mount falls into the else
                // branch.
                if (Environment.MEDIA_MOUNTED.equals(storage)) {
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    StatFs sf = new StatFs(sdcardDir.getAbsolutePath());
                    long blockSize = sf.getBlockSizeLong();
                    long blockCount = sf.getBlockCountLong();
                    long availCount = sf.getAvailableBlocksLong();
                    // 换算KB
                    long totalSpace = blockSize * blockCount / 1024;
                    // Same arithmetic as for the data partition, giving KB from blocks times block
                    // size.
                    long availableSpace = availCount * blockSize / 1024;
                    mem[0] = totalSpace + "";
                    mem[1] = availableSpace + "";
                } else {
                    mem[0] = "没有SD卡";
                    mem[1] = "没有SD卡";
                }
            } catch (Exception e) {
                // Any exception overwrites both entries, even if an earlier step had already
                // filled them.
                mem[0] = "没有SD卡权限";
                mem[1] = "没有SD卡权限";
            }
            return mem;
        }

        /**
         * 获取SD卡空间
         */
        public static String[] getExternalStorageInfoIfAllowed(Context context, TeemoConfig config) {
            // Uses the hardware-accessories gate like the other storage getters.
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getExternalStorageInfo(context);
            }
            return new String[]{"未知大小", "未知大小"};
        }
    }

    /**
     * Reports the operator name and classifies the active connection into labels, with a static
     * switch that can turn the availability check off.
     */
    final class NetworkUtil {

        /**
         * When false, isNetworkAvailable reports true without looking at the device; it starts
         * true so the real check runs until setNetworkEnabled changes it.
         */
        private static boolean sNetworkEnabled = true;

        /**
         * 获取运营商名称
         */
        public static String getOperatorName(Context context, String fallback) {
            // A null context throws inside the try and ends in the catch, which also returns
            // fallback.
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return fallback;
                }
                // The operator name is read only when the SIM is ready; any other SIM state goes
                // to the final fallback.
                if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    String operatorName = tm.getNetworkOperatorName();
                    // Only null triggers the fallback; an empty operator name is returned as is.
                    if (operatorName == null) {
                        return fallback;
                    } else {
                        return operatorName;
                    }
                }
            } catch (Exception e) {
                return fallback;
            }
            return fallback;
        }

        /**
         * 获取运营商名称
         */
        public static String getOperatorNameIfAllowed(Context context, String fallback, TeemoConfig config) {
            // Guarded by the network-type control rather than the hardware one.
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_NETWORK_TYPE)) {
                return getOperatorName(context, fallback);
            }
            return fallback;
        }

        /**
         * Hands the context and NETWORK_TYPE_LTE to NetworkFor5GUtil; a null context returns LTE
         * directly, which makes the LTE case report "4G".
         */
        private static int getDetailedNetworkType(Context context) {
            if (context != null) {
                return NetworkFor5GUtil.getNetworkType(context, TelephonyManager.NETWORK_TYPE_LTE);
            }
            return TelephonyManager.NETWORK_TYPE_LTE;
        }

        /**
         * Maps a mobile subtype to a generation label; subtypes not listed, such as
         * NETWORK_TYPE_UNKNOWN, return the caller's fallback.
         */
        private static String getMobileNetworkType(Context context, int networkType, String fallback) {
            // 按网络子类型区分 2G/3G/4G/5G
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                // 3G
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case 19: // LTE_CA
                    // An LTE or LTE_CA subtype is checked again through getDetailedNetworkType, so
                    // a connection that reports LTE can still be labelled "5G" when that check
                    // returns NR.
                    return getDetailedNetworkType(context) == TelephonyManager.NETWORK_TYPE_NR ? "5G" : "4G";
                // 5G
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return fallback;
            }
        }

        /**
         * 获取当前连接方式：fallback、"NoNetwork"、"2G"、"3G"、"4G"、"5G"、"WIFI" 其中一种
         */
        public static String getNetworkType(Context context, String fallback) {
            // 判断网路状态
            if (context == null) {
                // With no context the method ends before any permission or service lookup.
                return fallback;
            }
            // status changes only on a successful classification, so any early return or swallowed
            // exception yields fallback.
            String status = fallback;
            try {
                // Both permissions must be held; missing either one returns fallback without
                // touching ConnectivityManager.
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                    return status;
                }
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.INTERNET)) {
                    return status;
                }

                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity == null) {
                    return status;
                }
                NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
                // A missing or disconnected active network gives "NoNetwork", which differs from
                // fallback in that the query itself succeeded.
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    // 判断WIFI
                    int netType = activeNetInfo.getType();
                    // Connection types other than mobile and Wi-Fi, such as Ethernet, leave status
                    // at fallback.
                    if (netType == ConnectivityManager.TYPE_MOBILE) {
                        int subType = activeNetInfo.getSubtype();
                        status = getMobileNetworkType(context, subType, fallback);
                    } else if (netType == ConnectivityManager.TYPE_WIFI) {
                        status = "WIFI";
                    }
                } else {
                    status = "NoNetwork";
                }
            } catch (Exception e) {
            }
            // A swallowed exception returns whatever status held at that point, which is fallback
            // in every case except after the final assignments.
            return status;
        }

        /**
         * 获取当前连接方式：2G、3G、4G、5G、WIFI
         */
        public static String getNetworkTypeIfAllowed(Context context, String fallback, TeemoConfig config) {
            // Same network-type gate as the operator name; off gives fallback.
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_NETWORK_TYPE)) {
                return getNetworkType(context, fallback);
            }
            return fallback;
        }

        /**
         * 判断当前网络是否能使用
         */
        public static boolean isNetworkAvailable(Context context) {
            try {
                // With the switch off the method answers true without any permission or
                // connectivity check.
                if (!sNetworkEnabled) {
                    return true;
                }
                // 判断网路状态
                if (context == null) {
                    // Each missing prerequisite, whether context, permission or service, answers
                    // false rather than throwing.
                    return false;
                }
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                    return false;
                }
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.INTERNET)) {
                    return false;
                }
                ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity == null) {
                    return false;
                }
                NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
                // Available means an active network exists and reports isConnected.
                return activeNetInfo != null && activeNetInfo.isConnected();
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * 设置网络可用状态
         */
        public static void setNetworkEnabled(boolean enable) {
            sNetworkEnabled = enable;
        }
    }

    /**
     * Caches the battery-changed intent and formats its extras as labelled strings, each gated by
     * the hardware-accessories control in the IfAllowed twins.
     */
    final class BatteryUtil {
        private BatteryUtil() {
        }

        /**
         * Last battery intent seen; written by getBatteryIntent and by the receiver's onReceive,
         * and read by every getter here.
         */
        private static Intent batteryIntent;

        /**
         * When false, getBatteryIntent returns the cached intent, possibly null, without ever
         * querying.
         */
        private static boolean batteryUpdate = true;

        /**
         * When true and an intent is cached, getBatteryIntent keeps returning that intent and
         * skips the 30-second refresh.
         */
        private static boolean sBatteryIntentValid;

        /**
         * 上次查询电池信息的时间
         */
        private static long sBatteryLastQueryTime;

        /**
         * Created once on first query and reused for each register and unregister pair.
         */
        private static BroadcastReceiver sBatteryReceiver;

        /**
         * US symbols keep the percent output stable across device locales, for example 0.85 gives
         * "85%".
         */
        private static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("##0%", new DecimalFormatSymbols(Locale.US));
        /**
         * One decimal place always, so 31.5 gives "31.5" and 30 gives "30.0".
         */
        private static final DecimalFormat TEMPERATURE_FORMAT = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));

        /**
         * The order of checks decides freshness: the update switch first, then the valid flag,
         * then the 30-second age test, and only after that a new query.
         */
        @Nullable
        private static Intent getBatteryIntent(Context context) {
            if (!batteryUpdate) {
                return batteryIntent;
            }
            if (batteryIntent != null && sBatteryIntentValid) {
                return batteryIntent;
            }
            // A new query runs when nothing is cached or more than 30,000 ms have passed; the time
            // is stamped before registering, so a failed query also waits 30 seconds before the
            // next try.
            if (batteryIntent == null || System.currentTimeMillis() - sBatteryLastQueryTime > 30_000) {
                sBatteryLastQueryTime = System.currentTimeMillis();
                // 注册广播获取最新电池信息
                IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                if (sBatteryReceiver == null) {
                    sBatteryReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            batteryIntent = intent;
                        }
                    };
                }
                try {
                    // Registering for this sticky action returns the current battery intent at
                    // once; the receiver is unregistered right away, so it serves only to obtain
                    // that sticky value.
                    batteryIntent = context.registerReceiver(sBatteryReceiver, iFilter);
                    context.unregisterReceiver(sBatteryReceiver);
                } catch (Throwable e) {
                    // A failing register leaves the previous intent in place; a failing unregister
                    // keeps the new one already assigned.
                    BaseLog.error("BatteryUtil", "", e);
                }
                BaseLog.debug("BatteryUtil", "getNowIntent:%s", batteryIntent);
            }
            return batteryIntent;
        }

        /**
         * A null intent gives "未知状态", the same text as an unknown health value.
         */
        public static String getHealthStatus(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知状态";
            }
            // A missing extra defaults to UNKNOWN; health codes not listed below also fall to the
            // default label.
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    return "电池过冷";
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    return "电池没电";
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    return "状态良好";
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    return "电池过热";
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    return "电压过高";
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    return "未知状态";
                default:
                    return "未知状态";
            }
        }

        public static String getHealthStatusIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getHealthStatus(context);
            }
            return "未知状态";
        }

        public static String getBatteryLevel(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知电量";
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The level is divided by the scale as a double, so level 45 with scale 100 gives 0.45
            // and then "45%".
            return PERCENT_FORMAT.format(level / (double) scale);
        }

        public static String getBatteryLevelIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getBatteryLevel(context);
            }
            return "未知电量";
        }

        public static String getChargingStatus(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知状态";
            }
            // A missing status extra defaults to UNKNOWN.
            int state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            switch (state) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return "充电状态";
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return "放电状态";
                case BatteryManager.BATTERY_STATUS_FULL:
                    return "满电状态";
                // Not charging shares the unknown label rather than getting a text of its own.
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                default:
                    return "未知状态";
            }
        }

        public static String getChargingStatusIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getChargingStatus(context);
            }
            return "未知状态";
        }

        public static String getBatteryTemperature(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知温度";
            }
            // The extra is in tenths of a degree Celsius, so 315 becomes 31.5 and then "31.5℃".
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            return TEMPERATURE_FORMAT.format(temperature / 10.0d) + "℃";
        }

        public static String getBatteryTemperatureIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getBatteryTemperature(context);
            }
            return "未知温度";
        }

        public static String getBatteryVoltage(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知电压";
            }
            // Reported as the raw millivolt value, for example 4123 gives "4123mV".
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            return voltage + "mV";
        }

        public static String getBatteryVoltageIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getBatteryVoltage(context);
            }
            return "未知电压";
        }
    }

    /**
     * Reads device and SIM identifiers, the advertising ID, Android ID, country code and a stored
     * random ID. Each non-empty result is cached in a static field, and the IMEI, IMSI, ICCID and
     * advertising-ID lookups each spend their own retry budget. On Android Q and later the IMEI,
     * IMSI and ICCID lookups return fallback unless a value was already cached.
     */
    final class IdentifyUtil {

        /**
         * try a certain times for imei, imsi, iccid, aid
         */
        private static byte sImeiSlot0Retries = 3, sImeiSlot1Retries = 3, sImsiRetries = 3, sIccidRetries = 3, sAdvertisingRetries = 3;

        /**
         * 首个 SIM 卡的 IMEI
         */
        private static String sImei0 = "";

        /**
         * 第二张 SIM 卡的 IMEI
         */
        private static String sImei1 = "";

        /**
         * SIM 卡 IMSI
         */
        private static String sImsi = "";

        /**
         * SIM 卡 ICCID(Integrate circuit card identity)
         */
        private static String sIccid = "";

        /**
         * 广告 ID
         */
        private static String sAdvertisingId = "";

        /**
         * 国家代码
         */
        private static String sCountryCode = "";

        /**
         * android id
         */
        private static String sAndroidId = "";

        /**
         * 返回首个参数个数不少于 1 的同名方法的参数类型
         */
        private static Class<?>[] getParameterTypes(String methodName) {
            // Returns the parameter types of the first overload named methodName that takes at
            // least one argument; with only no-argument overloads it returns an empty array, and
            // with no match it returns null.
            Class<?>[] paramTypes = null;
            try {
                Method[] declaredMethods = TelephonyManager.class.getDeclaredMethods();
                for (int i = 0; i < declaredMethods.length; i++) {
                    if (methodName.equals(declaredMethods[i].getName())) {
                        paramTypes = declaredMethods[i].getParameterTypes();
                        if (paramTypes.length >= 1) {
                            return paramTypes;
                        }
                    }
                }
            } catch (Throwable e) {
            }
            return paramTypes;
        }

        /**
         * Calls a TelephonyManager method by name with slotIndex as its only argument; a negative
         * slot, a missing service or any reflection or invocation failure gives null.
         */
        @Nullable
        private static Object invokeTelephonyMethod(int slotIndex, String methodName, Context context) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (manager != null && slotIndex >= 0) {
                    // When getParameterTypes finds no overload taking an argument, the lookup or
                    // the one-argument invoke fails and the catch turns this into null.
                    return manager.getClass().getMethod(methodName, getParameterTypes(methodName)).invoke(manager, slotIndex);
                }
            } catch (Throwable e) {
            }
            return null;
        }

        /**
         * 获取广告 ID
         */
        public static String getAdvertisingId(Context context) {
            // A filled cache is returned at once, without any retry spending or thread check.
            if (!TextUtils.isEmpty(sAdvertisingId)) {
                return sAdvertisingId;
            }
            try {
                // 获取 Google play 的广告ID
                class AdvertisingConnection implements ServiceConnection {

                    /**
                     * Makes getBinder single use; a second call throws IllegalStateException
                     * instead of waiting again.
                     */
                    boolean retrieved = false;

                    /**
                     * The one-slot queue passes the binder from the connection callback to the
                     * thread waiting in getBinder.
                     */
                    private final LinkedBlockingQueue<IBinder> mQueue = new LinkedBlockingQueue<>(1);

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            this.mQueue.put(service);
                        } catch (Throwable e) {
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }

                    public IBinder getBinder() throws InterruptedException {
                        if (retrieved) {
                            throw new IllegalStateException();
                        }
                        retrieved = true;
                        // Waits at most 1000 ms; a timeout returns null, and getId then fails on
                        // the null binder inside its own catch and returns null.
                        return mQueue.poll(1000, TimeUnit.MILLISECONDS);
                    }
                }

                // Wraps the raw binder so the ID can be fetched by a hand-built parcel transaction
                // instead of a client library.
                class AdvertisingInterface implements IInterface {

                    private IBinder binder;

                    AdvertisingInterface(IBinder pBinder) {
                        binder = pBinder;
                    }

                    @Override
                    public IBinder asBinder() {
                        return binder;
                    }

                    String getId() {
                        // Both parcels are recycled in the finally block on every path, including
                        // a failed transaction.
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        String id;
                        try {
                            // The interface token is written first, and readException rethrows any
                            // remote error before the string is read, so a remote failure becomes
                            // null here.
                            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                            binder.transact(1, data, reply, 0);
                            reply.readException();
                            id = reply.readString();
                        } catch (Exception e) {
                            id = null;
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                        return id;
                    }
                }
                // The counter starts at 3 and is decremented before each attempt, so checks see 3,
                // 2, 1 and 0, allowing four attempts per process; attempts rejected by the thread
                // checks below still spend one.
                if (sAdvertisingRetries < 0) {
                    return "";
                } else {
                    sAdvertisingRetries--;
                }
                // Only a background thread with its own Looper goes on; blocking the main thread
                // for up to a second would also hold back the onServiceConnected callback, which
                // is delivered there.
                if (Looper.myLooper() == null) {
                    return "";
                } else if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    return "";
                }
                Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                intent.setPackage("com.google.android.gms");
                AdvertisingConnection connection = new AdvertisingConnection();
                // A failed bind throws, is logged by the outer catch, and returns "" with the
                // retry already spent.
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    throw new IOException("Google Play connection failed");
                }
                // getBinder 最多等待 1000 毫秒
                try {
                    AdvertisingInterface adInterface = new AdvertisingInterface(connection.getBinder());
                    // The result goes straight into the cache; an empty or null ID leaves the
                    // cache empty, so a later call may try again.
                    return sAdvertisingId = adInterface.getId();
                } catch (Exception exception) {
                    // Rethrown so the outer catch logs it, while the finally block still unbinds
                    // the connection.
                    throw exception;
                } finally {
                    context.unbindService(connection);
                }
            } catch (Throwable e) {
                BaseLog.info("aid", e.toString());
            }
            return "";
        }

        /**
         * 获取广告 ID
         */
        public static String getAdvertisingIdIfAllowed(Context context, TeemoConfig config) {
            // The cache check comes before the C_ADVERTISING_ID gate, so a previously fetched ID
            // is returned even with that control off.
            if (!TextUtils.isEmpty(sAdvertisingId)) {
                return sAdvertisingId;
            }
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_ADVERTISING_ID)) {
                return getAdvertisingId(context);
            }
            return "";
        }

        /**
         * android id
         */
        public static String getAndroidId(Context context, String fallback) {
            // Once a non-empty Android ID is cached it is returned without reading settings again.
            if (!TextUtils.isEmpty(sAndroidId)) {
                return sAndroidId;
            }
            try {
                sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignore) {
            }
            // An empty or missing value returns fallback; fallback is never written to the cache.
            if (TextUtils.isEmpty(sAndroidId)) {
                return fallback;
            }
            return sAndroidId;
        }

        /**
         * android id
         */
        public static String getAndroidIdIfAllowed(Context context, String fallback, TeemoConfig config) {
            // The cache bypasses the C_ANDROID_ID gate once filled by any caller.
            if (!TextUtils.isEmpty(sAndroidId)) {
                return sAndroidId;
            }
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_ANDROID_ID)) {
                return getAndroidId(context, fallback);
            }
            return fallback;
        }

        /**
         * Reads a system property through reflection, takes its first three digits as a mobile
         * country code and maps a fixed list of codes to two-letter regions; a code outside the
         * list gives "".
         */
        private static String getCountryFromMccProperty() {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getMethod("get", new Class<?>[]{String.class});
                String result = (String) getMethod.invoke(clazz, new Object[]{"ro.cdma.home.operator.numeric"});
                // A null, shorter or non-numeric property throws here, and the catch returns "".
                int mcc = Integer.parseInt(result.substring(0, 3));
                switch (mcc) {
                    case 204: // Netherlands (Kingdom of the)
                        return "NL";
                    case 232: // Austria
                        return "AT";
                    case 247: // Latvia
                        return "LV";
                    case 255: // Ukraine
                        return "UA";
                    case 262: // Germany
                        return "DE";
                    case 283: // Armenia
                        return "AM";
                    case 310: // United States of America
                    case 311: // United States of America
                    case 312: // United States of America
                    case 316: // United States of America
                        return "US";
                    case 330: // Puerto Rico
                        return "PR";
                    case 414: // Myanmar (Burma)
                        return "MM";
                    case 434: // Uzbekistan
                        return "UZ";
                    case 450: // South Korea
                        return "KR";
                    case 455: // Macao
                        return "MO";
                    case 460: // China
                        return "CN";
                    case 619: // Sierra Leone
                        return "SL";
                    case 634: // Sudan
                        return "SD";
                }
                return "";
            } catch (Throwable t) {
                return "";
            }
        }

        /**
         * Tries the SIM country, then the network country, then the device locale, accepting only
         * two-letter results and returning "" when all three fail.
         */
        private static String getCountryCode(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String code;
                // Attempt #1 - SIM provider
                code = telephonyManager.getSimCountryIso();
                // Only a two-letter value is accepted and it is uppercased, so "cn" becomes "CN".
                if (code != null && code.length() == 2) {
                    return code.toUpperCase();
                }

                // Attempt #2 - Network provider
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    code = getCountryFromMccProperty();
                } else {
                    code = telephonyManager.getNetworkCountryIso();
                }
                if (code != null && code.length() == 2) {
                    return code.toUpperCase();
                }
            }
            // attempt #3 - System
            Configuration c = context.getResources().getConfiguration();
            String countryCode = c.getLocales().get(0).getCountry();
            // A locale with no region gives an empty country, which is not two letters and falls
            // through to "".
            if (countryCode.length() == 2) {
                // The locale fallback is uppercased like the telephony results, so callers
                // receive "CN" from every source.
                return countryCode.toUpperCase();
            }
            return "";
        }

        /**
         * 国家代码
         */
        public static String getCountryCodeIfAllowed(Context context, TeemoConfig config) {
            // Unlike the other IfAllowed methods here, the gate comes before the cache, so turning
            // the control off hides even a cached code.
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_COUNTRY_CODE)) {
                if (!TextUtils.isEmpty(sCountryCode)) {
                    return sCountryCode;
                }

                // An empty result is stored but counts as not cached, so the next call computes
                // the code again.
                sCountryCode = getCountryCode(context);
                return sCountryCode;
            }
            return "";
        }

        public static String getGuuid(Context context, String fallback, TeemoConfig config) {
            // Never forces regeneration; a new ID is made only when none is stored.
            return getOrCreateGuuid(context, fallback, false, config);
        }

        public static String getOrCreateGuuid(Context context, String fallback, boolean init, TeemoConfig config) {
            // Without a config there is no storage to read, so fallback is returned.
            if (config == null) {
                return fallback;
            }
            try {
                // 如果不存在或要求重新生成，产生新的 guuid
                StorageManager storageManager = config.getStorageManager();
                // A stored value that is not a String throws, and the catch returns fallback.
                String guuid = (String) storageManager.get(Persistence.GUUID);
                // init true replaces any stored value with a new random UUID; otherwise one is
                // made only when the stored value is empty.
                if (init || TextUtils.isEmpty(guuid)) {
                    guuid = UUID.randomUUID().toString();
                    Log.e("DeviceUtil", "guuid ->" + guuid);
                    // The new value is written back under the same key, so later calls to getGuuid
                    // return it; if writing throws, fallback is returned instead.
                    config.getStorageManager().put(Persistence.GUUID, guuid);
                }
                return guuid;
            } catch (Exception e) {
                return fallback;
            }
        }

        /**
         * 获取 SIM 卡 ICCID
         */
        public static String getIccid(Context context, String fallback) {
            // Android 10 及以上直接返回 fallback
            if (!TextUtils.isEmpty(sIccid)) {
                // The cache check comes before the version check, so a value cached earlier is
                // still returned on Q and later.
                return sIccid;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return fallback;
            }

            String iccid = fallback;
            try {
                // The permission check comes before the retry decrement, so a missing permission
                // does not spend the budget.
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return iccid;
                }
                // Same four-attempt budget as the advertising ID, counting down from 3 past 0.
                if (sIccidRetries < 0) {
                    return iccid;
                } else {
                    sIccidRetries--;
                }

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return iccid;
                }
                final String simIccid = tm.getSimSerialNumber();
                // Only a non-empty serial is returned and cached; otherwise fallback comes back
                // and a later call may retry.
                if (simIccid != null && simIccid.length() != 0) {
                    iccid = simIccid;
                    sIccid = iccid;
                }
            } catch (Exception e) {
            }
            return iccid;
        }

        /**
         * ICCID
         */
        public static String getIccidIfAllowed(Context context, String fallback, TeemoConfig config) {
            // Cache first, so the C_ICCID gate only matters until a value is cached.
            if (!TextUtils.isEmpty(sIccid)) {
                return sIccid;
            }
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_ICCID)) {
                return getIccid(context, fallback);
            }
            return fallback;
        }

        /**
         * Method name looked up by reflection for both SIM slots through invokeTelephonyMethod.
         */
        private static final String METHOD_NAME_GET_DEVICE_ID = "getDeviceId";

        /**
         * 采用反射获取首个 SIM 卡槽的 IMEI
         */
        public static String getImei(Context context, String fallback) {
            // A cached first-slot IMEI is returned before the version and permission checks.
            if (!TextUtils.isEmpty(sImei0)) {
                return sImei0;
            }
            String deviceId = fallback;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android Q 及以上返回 fallback
                    return deviceId;
                }
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return deviceId;
                }
                // Same four-attempt budget, checked after the permission so permission misses cost
                // nothing.
                if (sImeiSlot0Retries < 0) {
                    return deviceId;
                } else {
                    sImeiSlot0Retries--;
                }
                // Slot 0 is passed as the argument of the reflected call; null from
                // invokeTelephonyMethod keeps fallback.
                Object result = invokeTelephonyMethod(0, METHOD_NAME_GET_DEVICE_ID, context);
                if (result != null) {
                    // A non-String result throws here and the catch returns fallback; an empty
                    // string is cached but still counts as not cached.
                    deviceId = (String) result;
                    sImei0 = deviceId;
                }
            } catch (Throwable e) {
                return deviceId;
            }
            return deviceId;
        }

        /**
         * 用户的 device id （imei）
         */
        public static String getImeiIfAllowed(Context context, String fallback, TeemoConfig config) {
            // A cached IMEI is returned even with the C_IMEI control off.
            if (!TextUtils.isEmpty(sImei0)) {
                return sImei0;
            }
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_IMEI)) {
                return getImei(context, fallback);
            }
            return fallback;
        }

        /**
         * 获取第二张 SIM 卡的 IMEI
         */
        public static String getSecondImei(Context context, final String fallback) {
            // Mirrors getImei for slot 1 with its own cache and retry counter, so the two slots
            // never share a budget.
            if (!TextUtils.isEmpty(sImei1)) {
                return sImei1;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android Q 及以上返回 fallback
                    return fallback;
                }
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return fallback;
                }
                if (sImeiSlot1Retries < 0) {
                    return fallback;
                } else {
                    sImeiSlot1Retries--;
                }

                // Slot 1 is passed as the argument; null or a failure falls through to fallback.
                Object result = invokeTelephonyMethod(1, METHOD_NAME_GET_DEVICE_ID, context);
                if (result != null) {
                    sImei1 = (String) result;
                    return sImei1;
                }
            } catch (Throwable e) {
            }
            return fallback;
        }

        /**
         * 获取第二张 SIM 卡的 IMEI
         */
        public static String getSecondImeiIfAllowed(Context context, String fallback, TeemoConfig config) {
            // Shares the C_IMEI gate with the first slot but checks its own cache.
            if (!TextUtils.isEmpty(sImei1)) {
                return sImei1;
            }
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_IMEI)) {
                return getSecondImei(context, fallback);
            }
            return fallback;
        }

        /**
         * 获取 SIM 卡 IMSI
         */
        public static String getImsi(Context context, String fallback) {
            // Cache first, then the Q cutoff, the same order as the ICCID lookup.
            if (!TextUtils.isEmpty(sImsi)) {
                return sImsi;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android Q 及以上返回 fallback
                return fallback;
            }
            String imsi = fallback;
            try {
                // Permission comes before the retry decrement, as in the other SIM lookups.
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return imsi;
                }
                if (sImsiRetries < 0) {
                    return imsi;
                } else {
                    sImsiRetries--;
                }
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return imsi;
                }
                final String simSubscriberID = tm.getSubscriberId();
                // Only a non-empty subscriber ID replaces fallback and fills the cache.
                if (simSubscriberID != null && simSubscriberID.length() != 0) {
                    imsi = simSubscriberID;
                    sImsi = imsi;
                }
            } catch (Exception e) {
            }
            return imsi;
        }

        /**
         * 用户的 imsi
         */
        public static String getImsiIfAllowed(Context context, String fallback, TeemoConfig config) {
            // A cached IMSI bypasses the C_IMSI gate.
            if (!TextUtils.isEmpty(sImsi)) {
                return sImsi;
            }
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_IMSI)) {
                return getImsi(context, fallback);
            }
            return fallback;
        }

        public static boolean isTrackingAllowed(Context context) {
            // Delegates directly, with no privacy gate or cache applied here.
            return SystemUtils.isTrackingAllowed(context);
        }
    }

    /**
     * Reads CPU details from build properties and kernel files under /proc and /sys, returning
     * placeholder texts when a permission, file or parse step fails.
     */
    final class CpuUtil {
        private CpuUtil() {
        }

        /**
         * The pattern keeps one decimal with a unit suffix, so 2.4 gives "2.4GHz".
         */
        private static final DecimalFormat FREQUENCY_FORMAT = new DecimalFormat("0.0GHz", new DecimalFormatSymbols(Locale.US));

        public static String getSupportedAbis() {
            // Lists the ABIs in bracketed, comma-separated form, for example "[arm64-v8a,
            // armeabi-v7a]".
            return Arrays.toString(Build.SUPPORTED_ABIS);
        }

        public static String getSupportedAbisIfAllowed(TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getSupportedAbis();
            }
            return "";
        }

        /**
         * 获取设备最大频率
         */
        public static String getMaxFrequency(Context context) {
            // Reads only cpu0; cpufreq reports kHz, so the division by 1e6 yields GHz.
            long max = 0;
            FileInputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return "未知频率";
                }
                File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
                if (file.exists()) {
                    is = new FileInputStream(file);
                    isr = new InputStreamReader(is, "UTF-8");
                    br = new BufferedReader(isr);
                    // An empty file makes readLine return null and parseLong throw, which the
                    // catch turns into "未知频率".
                    max = Long.parseLong(br.readLine());
                } else {
                    return "未知频率";
                }
            } catch (Exception e) {
                return "未知频率";
            } finally {
                IoUtil.closeQuietly(br, isr, is);
            }
            double value = max / (1e6);
            // 2841600 kHz becomes 2.8416 and formats as "2.8GHz".
            return FREQUENCY_FORMAT.format(value);
        }

        /**
         * 获取设备最大频率
         */
        public static String getMaxFrequencyIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getMaxFrequency(context);
            }
            return "未知频率";
        }

        /**
         * 获取设备的最小频率
         */
        public static String getMinFrequency(Context context) {
            long min = 0;
            FileInputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return "未知频率";
                }
                File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
                if (file.exists()) {
                    is = new FileInputStream(file);
                    isr = new InputStreamReader(is, "UTF-8");
                    br = new BufferedReader(isr);
                    min = Long.parseLong(br.readLine());
                } else {
                    return "未知频率";
                }
            } catch (Exception e) {
                return "未知频率";
            } finally {
                IoUtil.closeQuietly(br, isr, is);
            }
            // 300000 kHz becomes 0.3 and formats as "0.3GHz".
            return FREQUENCY_FORMAT.format(min / (1e6));
        }

        /**
         * 获取设备的最小频率
         */
        public static String getMinFrequencyIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getMinFrequency(context);
            }
            return "未知频率";
        }

        /**
         * 获取内核支持的最大cpu数
         */
        public static String getKernelMaxCores(Context context) {
            String cores = "";
            FileInputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return "未知数目";
                }
                // This file holds the highest CPU index the kernel supports, so one is added to
                // get a count.
                File file = new File("/sys/devices/system/cpu/kernel_max");
                if (file.exists()) {
                    is = new FileInputStream(file);
                    isr = new InputStreamReader(is, "UTF-8");
                    br = new BufferedReader(isr);
                    // Evaluated left to right, so "7" gives 7 + 1 = 8 before the text is appended,
                    // yielding "8核".
                    cores = Integer.parseInt(br.readLine()) + 1 + "核";
                } else {
                    return "未知数目";
                }
            } catch (Exception e) {
                return "未知数目";
            } finally {
                IoUtil.closeQuietly(br, isr, is);
            }
            return cores;
        }

        /**
         * 获取内核支持的最大cpu数
         */
        public static String getKernelMaxCoresIfAllowed(Context context, TeemoConfig config) {
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getKernelMaxCores(context);
            }
            return "未知数目";
        }

        /**
         * 获取CPU的型号
         */
        public static String getCpuModel(Context context) {
            // 首行内容，找不到 Hardware 且没有 BOARD 时使用
            String firstLine = null;
            // Three sources in order: the value of the first non-empty "Hardware" line, then
            // Build.BOARD, then the value after the colon on the file's first line.
            String hardware = null;
            FileInputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            String line = null;
            try {
                // Without the permission the file is never opened and Build.BOARD or "未知型号" is
                // returned directly.
                if (!AndPermissionClient.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String board = Build.BOARD;
                    if (board != null && board.length() > 0) {
                        return Build.BOARD;
                    }
                    return "未知型号";
                }
                File file = new File("/proc/cpuinfo");
                if (file.exists()) {
                    is = new FileInputStream(file);
                    isr = new InputStreamReader(is, "UTF-8");
                    br = new BufferedReader(isr);
                    line = br.readLine();
                    String[] arrays;
                    while (line != null) {
                        if (firstLine == null) {
                            firstLine = line;
                        }
                        if (line.startsWith("Hardware")) {
                            // The split keeps everything after the first colon and whitespace, so
                            // a line like "Hardware\t: X" gives "X".
                            arrays = line.split(":\\s+", 2);
                            hardware = arrays[1];
                        }
                        // Checked on every line but set only on a Hardware line, so the first
                        // non-empty Hardware value ends the scan.
                        if (hardware != null && hardware.length() > 0) {
                            return hardware;
                        }
                        line = br.readLine();
                    }
                    // Reached only when the scan found no usable Hardware line; a non-empty board
                    // name wins over the first line.
                    String board = Build.BOARD;
                    if (board != null && board.length() > 0) {
                        return Build.BOARD;
                    }
                    if (firstLine != null && firstLine.length() > 0) {
                        // A first line such as "Processor\t: AArch64 Processor rev 4 (aarch64)"
                        // gives "AArch64 Processor rev 4 (aarch64)".
                        arrays = firstLine.split(":\\s+", 2);
                        return arrays[1];
                    }
                }
            } catch (Exception exception) {
            } finally {
                IoUtil.closeQuietly(br, isr, is);
            }
            // Reached when the file is missing, the first line is empty, or any read or split step
            // throws.
            return "未知型号";
        }

        /**
         * 获取CPU的型号
         */
        public static String getCpuModelIfAllowed(Context context, TeemoConfig config) {
            // Same hardware-accessories gate as the other CPU getters.
            if (config != null && config.isPrivacyControlOn(PrivacyControl.C_HARDWARE_ACCESSORIES)) {
                return getCpuModel(context);
            }
            return "未知型号";
        }
    }
}
