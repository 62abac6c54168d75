/*
 * Registers an existing file with the media store. It builds a ContentValues row from the file's
 * path, name, size and modification time, then inserts that row into the image or video collection
 * of external storage.
 */
package com.renvozo.vchatbeauty.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object MediaScanUtil {

    /** Adds the file to the media store's images (or videos) and returns its row; null on failure. */
    fun insertMedia(path: String, context: Context, isVideo: Boolean): Uri? {
        val file = File(path)
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            // length() gives 0 for a missing file, so a row is still built and only the insert can
            // fail.
            put(MediaStore.MediaColumns.SIZE, file.length())
            // The store keeps DATE_MODIFIED in seconds while lastModified() gives milliseconds,
            // e.g. 5000 becomes 5.
            put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000)
        }
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Any exception thrown by insert becomes null, the same result as a refused insert, so
        // callers only check for null.
        return try {
            context.contentResolver.insert(collection, values)
        } catch (e: Exception) {
            null
        }
    }
}
