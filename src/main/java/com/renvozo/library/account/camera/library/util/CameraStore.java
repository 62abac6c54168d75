package com.renvozo.library.account.camera.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.account.camera.library.MTCamera;

/** Keeps, per camera facing, the orientations the account camera last saw. */
public class CameraStore {
    private static final String PREFS = "accountsdk_camera_store";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveSensorOrientation(Context context, MTCamera.Facing facing, int orientation) {
        prefs(context).edit().putInt("sensor_orientation_" + facing, orientation).apply();
    }

    public static void saveDisplayOrientation(Context context, MTCamera.Facing facing, int orientation) {
        prefs(context).edit().putInt("display_orientation_" + facing, orientation).apply();
    }

    /** The orientation a picture of this facing is turned by: the one set for it, else 0. */
    public static int getPictureOrientation(Context context, MTCamera.Facing facing) {
        return context == null ? 0 : prefs(context).getInt("picture_orientation_" + facing, 0);
    }
}
