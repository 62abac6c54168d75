/*
 * Stores the gid string and the Gson-serialized GidToken as small files in the app's private files
 * directory, each under its own fixed name. Every read and write passes a length limit to IoUtil:
 * 256 for the gid and 1024 for the token JSON.
 */
package com.renvozo.library.analytics.gid

import android.content.Context
import com.renvozo.library.analytics.base.utils.GsonHelper
import com.renvozo.library.analytics.base.utils.IoUtil
import java.io.File

/**
 * Cache gid to file.
 */
object GidFileCache {
    fun readGid(context: Context): String {
        val file = File(context.filesDir, "mta_g_1650858146891")
        return IoUtil.readString(file, 256)
    }

    fun writeGid(context: Context, gid: String?) {
        val file = File(context.filesDir, "mta_g_1650858146891")
        // GidHelper clears the quick gid cache by writing "" here.
        IoUtil.writeString(file, gid, 256)
    }

    fun writeToken(context: Context, gidToken: GidToken) {
        val file = File(context.filesDir, "mta_gt_1685502953269")
        IoUtil.writeString(file, GsonHelper.toJson(gidToken), 1024)
    }

    fun readToken(context: Context): GidToken? {
        val file = File(context.filesDir, "mta_gt_1685502953269")
        val tokenString = IoUtil.readString(file, 1024)
        // A missing or empty token file returns null instead of being parsed.
        if (tokenString.isNullOrEmpty()) {
            return null
        }
        return GsonHelper.fromJson(tokenString, GidToken::class.java)
    }
}
