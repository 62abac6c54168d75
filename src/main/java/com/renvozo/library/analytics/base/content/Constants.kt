/*
 * Builds storage paths for the SDK: the app's external files directory, a visible or dot-prefixed
 * "teemo" folder under it, the external storage root, and the shared_prefs folder under the app
 * data directory. Each external path first goes through isSdCardMounted, and failures are
 * swallowed into a null result rather than thrown. The data directory is cached after its first
 * lookup, so later calls ignore the context passed in.
 */
package com.renvozo.library.analytics.base.content

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.annotation.RestrictTo
import com.renvozo.library.analytics.base.logging.BaseLog
import java.io.File
import kotlin.jvm.JvmStatic

@RestrictTo
object Constants {
    private const val TAG = "[Base-Constants]"

    object Lazy {
        @JvmStatic
        fun getDirName(isProductionEnv: Boolean): String {
            return if (isProductionEnv) {
                "teemo"
            } else {
                "teemo_test"
            }
        }

        @JvmStatic
        fun getTeemoDirPath(context: Context?, isVisible: Boolean): String? {
            val teemoDir = getExternalFilesPath(context)
            return if (teemoDir.isNullOrEmpty()) {
                null
            } else {
                TextUtils.concat(
                    teemoDir,
                    File.separator,
                    if (isVisible) {
                        "teemo"
                    } else {
                        ".teemo"
                    }
                ).toString()
            }
        }

        fun getExternalFilesPath(context: Context?): String? {
            if (context == null) {
                BaseLog.debug(TAG, "context is null!")
                return null
            }
            var externalDirPath: String? = null
            // getExternalFilesDir can return null; checkNotNull turns that into an exception,
            // which is caught so the result stays null.
            if (isSdCardMounted()) {
                try {
                    externalDirPath =
                        checkNotNull(context.getExternalFilesDir(null)).absolutePath
                } catch (e: Exception) {
                }
            }
            return externalDirPath
        }

        @Deprecated("")
        @JvmStatic
        fun getExternalStorageDirPath(): String? {
            try {
                // Below Android R the root path only needs mounted storage; from R onward it also
                // needs all-files access through isExternalStorageManager, otherwise the result is
                // null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    return if (isSdCardMounted()) {
                        Environment.getExternalStorageDirectory().absolutePath
                    } else null
                }
                if (isSdCardMounted() && Environment.isExternalStorageManager()) {
                    return Environment.getExternalStorageDirectory().absolutePath
                }
            } catch (e: Exception) {
                BaseLog.debug(TAG, "Can't get the External Storage directory path now!")
            }
            return null
        }

        @Deprecated("")
        @JvmStatic
        fun getSharedPreferences(context: Context, fileName: String): SharedPreferences? {
            // Returns null instead of letting getSharedPreferences create a new file when the XML
            // file is absent.
            if (!getSharedPrefsFile(context, "$fileName.xml").exists()) {
                return null
            }
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }

        /**
         * Filled on the first call to getDataDir and reused afterwards, so the context given to
         * later calls is not read.
         */
        private var sCachedDataDir: String? = null
        fun getDataDir(context: Context): String? {
            if (sCachedDataDir == null) {
                sCachedDataDir = context.applicationInfo.dataDir
            }
            return sCachedDataDir
        }

        fun isSdCardMounted(): Boolean {
            return try {
                // Only MEDIA_MOUNTED counts, so read-only media reports false; an exception from
                // the state query is logged and also reports false.
                Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            } catch (e: Exception) {
                BaseLog.error(
                    TAG, "SDCard may not be mounted now! or app can't get the access to check external storage state!",
                    e
                )
                false
            }
        }

        @Deprecated("")
        @JvmStatic
        fun getSharedPrefsFile(context: Context, name: String?): File {
            // Builds dataDir/shared_prefs/name; the caller supplies the ".xml" suffix, as
            // getSharedPreferences does.
            return File(
                "" + getDataDir(
                    context
                ) + File.separator + "shared_prefs",
                name
            )
        }
    }
}
