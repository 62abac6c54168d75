/*
 * Converts between dp, sp and pixels, and reads screen, status bar, model and memory facts.
 * Conversions without a Context use the application's display metrics, or the system's when there
 * is no application yet. Whole-pixel results go through toPixels, which rounds to the nearest
 * pixel but never lets a non-zero input become 0.
 */
package com.renvozo.library.util.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * Screen metrics, unit conversions and device facts.
 */
public class DeviceUtils {

    private static DisplayMetrics metrics() {
        Context app = BaseApplication.getApplication();
        return (app != null ? app.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static float dpToPxFloat(float dp) {
        return dp * metrics().density;
    }

    /** dp in pixels, rounded to the nearest pixel; a non-zero dp gives at least one pixel. */
    public static int dpToPx(float dp) {
        return toPixels(dp * metrics().density, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return toPixels(dp * context.getResources().getDisplayMetrics().density, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float sp) {
        return toPixels(sp * context.getResources().getDisplayMetrics().scaledDensity, sp);
    }

    public static int pxToDp(float px) {
        // This uses plain rounding, so unlike dpToPx a small pixel value can come back as 0.
        return Math.round(px / metrics().density);
    }

    /**
     * Example at density 0.75: 0.5 dp is 0.375 px, which rounds to 0, so 1 is returned. -0.5 dp
     * gives -1 and 0 dp gives 0.
     */
    private static int toPixels(float px, float value) {
        int rounded = Math.round(px);
        if (rounded == 0 && value != 0) {
            return value > 0 ? 1 : -1;
        }
        return rounded;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(BaseApplication.getApplication());
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The platform's status_bar_height dimension is looked up by name. When that resource does
        // not exist, the height is reported as 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Total memory in bytes. */
    public static long getTotalMemory() {
        return memoryInfo().totalMem;
    }

    /** Available memory in bytes. */
    public static long getAvailableMemory() {
        return memoryInfo().availMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service, the MemoryInfo stays unfilled, so both memory getters return 0.
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }
}
