/*
 * Persists per-camera facts in a private SharedPreferences file so they outlive the process: the
 * last supported picture and preview size lists, and the display rotation. Every key is a fixed
 * prefix plus the facing string, which gives each facing its own entries. A size list is stored as
 * one comma-separated "WxH" string and is read back as that same raw string. Writes go through
 * apply, so they are committed asynchronously.
 */
package com.renvozo.library.media.camera.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;

import java.util.List;

/**
 * What the camera remembers across runs, per facing: the supported sizes seen last and the
 * display rotation (0-3, in quarter turns) set for it.
 */
public final class CameraStore {
    private static final String PREFS = "mtcamera_store";

    private CameraStore() {
    }

    private static SharedPreferences prefs() {
        // The preferences are fetched from the global context on every call, so GlobalResource
        // must hold a context before any method here runs.
        return GlobalResource.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveSupportedPictureSizes(String facing, List<? extends Size> sizes) {
        prefs().edit().putString("picture_sizes_" + facing, join(sizes)).apply();
    }

    public static void saveSupportedPreviewSizes(String facing, List<? extends Size> sizes) {
        prefs().edit().putString("preview_sizes_" + facing, join(sizes)).apply();
    }

    public static String getSupportedPictureSizes(String facing) {
        // Returns an empty string when nothing has been saved yet, the same value join produces
        // for a null or empty list.
        return prefs().getString("picture_sizes_" + facing, "");
    }

    public static String getSupportedPreviewSizes(String facing) {
        return prefs().getString("preview_sizes_" + facing, "");
    }

    public static int getDisplayRotation(String facing) {
        // Gives 0 when no rotation has been saved for this facing.
        return prefs().getInt("display_rotation_" + facing, 0);
    }

    public static void saveDisplayRotation(String facing, int rotation) {
        prefs().edit().putInt("display_rotation_" + facing, rotation).apply();
    }

    /**
     * Example: sizes 1920x1080 and 1280x720 become "1920x1080,1280x720"; the comma goes before
     * every entry except the first.
     */
    private static String join(List<? extends Size> sizes) {
        StringBuilder sb = new StringBuilder();
        if (sizes != null) {
            for (Size size : sizes) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(size.width).append('x').append(size.height);
            }
        }
        return sb.toString();
    }
}
