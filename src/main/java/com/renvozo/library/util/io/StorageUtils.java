package com.renvozo.library.util.io;

import android.os.Environment;
import android.os.StatFs;

/**
 * The shared external storage.
 */
public class StorageUtils {

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Free space of the external storage in KB; 0 when it can't be read. */
    public static long getAvailableSpace() {
        try {
            StatFs statFs = new StatFs(getExternalStoragePath());
            return statFs.getAvailableBytes() / 1024;
        } catch (Exception e) {
            return 0;
        }
    }
}
