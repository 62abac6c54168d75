package com.renvozo.vchatbeauty.utils

import android.os.Environment
import com.renvozo.library.application.BaseApplication
import java.io.File

/**
 * The app's working folders, each made on first use.
 */
object PathUtils {

    private fun dir(name: String): String {
        val app = BaseApplication.getApplication()
        val root = app.getExternalFilesDir(null) ?: app.filesDir
        val dir = File(root, name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    fun getTempPath(): String = dir("temp")

    /** Downloaded material zips. */
    fun zipDir(): String = dir("material/zip")

    /** Unpacked materials. */
    fun unzipDir(): String = dir("material/unzip")

    /** The system camera's photo folder, DCIM/Camera/ on the shared storage. */
    fun getSystemCameraPhotoPath(): String? {
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) ?: return null
        return File(dcim, "Camera").absolutePath + File.separator
    }
}
