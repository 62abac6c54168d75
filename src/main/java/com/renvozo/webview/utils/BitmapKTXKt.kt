/*
 * Copies stream contents, bitmaps and files into shared external storage and returns the resulting
 * path, or null when the save fails. Each destination is a path relative to the external storage
 * root. On Android Q and later the bytes go through MediaStore as a pending item that is published
 * only after a full copy. Earlier versions write the file directly and then request a media scan.
 * An existing destination short-circuits with its path instead of being overwritten.
 */
@file:JvmName("BitmapKTXKt")

package com.renvozo.webview.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import com.renvozo.library.util.io.StreamUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Inserts a hidden row, copies the stream into it, then publishes it; on any failure the inserted
 * row is deleted. Video MIME types go to the video collection and everything else to images.
 */
@RequiresApi(Build.VERSION_CODES.Q)
private fun saveStreamToMediaStore(inputStream: InputStream, contentResolver: ContentResolver, relativeSavePath: String, mimeType: String): String? {
    // IS_PENDING of 1 keeps the item invisible to other apps while bytes are still being written.
    val values = buildMediaContentValues(relativeSavePath, mimeType, 1)
    var dest: OutputStream? = null
    var savedUri: Uri? = null

    var success = false
    try {
        savedUri =
            if (mimeType.startsWith("video/")) {
                //如果是视频
                contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        if (null == savedUri) {
            return null
        }
        // If the provider returns no stream, the !! throws, the catch logs it, success stays false
        // and the row is deleted below.
        dest = contentResolver.openOutputStream(savedUri)!!
        dest.apply {
            // Copies in 8 KiB chunks until read reports end of stream with -1.
            val buffer = ByteArray(8 * 1024)
            var len: Int
            while (true) {
                len = inputStream.read(buffer)
                if (len == -1) {
                    break
                }
                dest!!.write(buffer, 0, len)
            }
            dest!!.flush()
            success = true
        }
    } catch (e: Exception) {
        Utils.logError("CommonWebView", e.toString())
    } finally {
        StreamUtils.closeQuietly(dest)
        StreamUtils.closeQuietly(inputStream)
    }
    // Clearing IS_PENDING only after the streams are closed makes the item visible with its full
    // content.
    if (success) {
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        contentResolver.update(savedUri!!, values, null, null)
        // The path is built from the external root and the relative path, not read back from the
        // provider; for example "Pictures/a.jpg" becomes "<root>/Pictures/a.jpg".
        return File(Environment.getExternalStorageDirectory(), relativeSavePath).toString()
    }
    if (savedUri != null) {
        contentResolver.delete(savedUri, null, null)
    }
    return null
}

/**
 * Splits the relative path into name and folder, so "Pictures/App/a.jpg" gives DISPLAY_NAME
 * "a.jpg" and RELATIVE_PATH "Pictures/App".
 */
@RequiresApi(Build.VERSION_CODES.Q)
private fun buildMediaContentValues(relativePath: String, mimeType: String, isPending: Int, fileLength: Long? = null): ContentValues {
    val dateMillis = System.currentTimeMillis()
    val file = File(relativePath)
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        put(MediaStore.MediaColumns.RELATIVE_PATH, file.parent)
        put(MediaStore.MediaColumns.IS_PENDING, isPending)
        put(MediaStore.MediaColumns.DATE_TAKEN, dateMillis)
        // SIZE is set only when a length is passed; the caller in this file never passes one.
        fileLength?.let {
            put(MediaStore.MediaColumns.SIZE, it)
        }
        // DATE_TAKEN is in milliseconds but the added and modified columns are in seconds, so
        // 12345 ms is stored as 12.
        val epocSeconds = dateMillis / 1000
        put(MediaStore.MediaColumns.DATE_ADDED, epocSeconds)
        put(MediaStore.MediaColumns.DATE_MODIFIED, epocSeconds)
    }
    return values
}


/**
 * Writes directly to the file for versions before Q and deletes a partly written file if the copy
 * throws.
 */
private fun saveStreamToLegacyStorage(inputStream: InputStream, context: Context, relativeSavePath: String): String? {
    val dest = File(Environment.getExternalStorageDirectory(), relativeSavePath)
    //保证父目录先创建
    val parent = dest.parentFile!!
    if (!parent.exists() && !parent.mkdirs()) {
        Utils.logError("CommonWebView", "file exists")
        StreamUtils.closeQuietly(inputStream)
        return null
    }
    // Refuses to overwrite an existing file.
    if (dest.exists()) {
        Utils.logError("CommonWebView", "file exists")
        return null
    }
    var fos: FileOutputStream? = null
    try {
        fos = FileOutputStream(dest)
        var len: Int
        val buffer = ByteArray(8 * 1024)
        while (true) {
            len = inputStream.read(buffer)
            if (len == -1) {
                break
            }
            fos.write(buffer, 0, len)
        }
        fos.flush()
        // Requests a scan without a callback so the new file can appear in media indexes.
        MediaScannerConnection.scanFile(context, arrayOf(dest.toString()), null, null)
        return dest.path
    } catch (e: Exception) {
        Utils.logError("CommonWebView", e.toString())
        dest.delete()
    } finally {
        StreamUtils.closeQuietly(fos)
        StreamUtils.closeQuietly(inputStream)
    }
    return null
}

/**
 * Returns the existing path without reading the stream when the destination is already present.
 */
fun InputStream.saveStreamToPublicStorage(context: Context, relativeSavePath: String, mimeType: String): String? {
    val file = File(Environment.getExternalStorageDirectory(), relativeSavePath)
    if (file.exists()) {
        Utils.logError("CommonWebView", "file exists")
        return file.path
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val contentResolver = context.contentResolver
        return saveStreamToMediaStore(this, contentResolver, relativeSavePath, mimeType)
    }

    // Passes the application context to the media scan.
    return saveStreamToLegacyStorage(this, context.applicationContext, relativeSavePath)
}

/**
 * Writes at quality 100 to a generated path and returns that path only when compress reports
 * success.
 */
@Throws(FileNotFoundException::class)
fun Bitmap.saveBitmapToFile(format: Bitmap.CompressFormat): String? {
    val filePath: String = FileNameGenerator.generateImagePath()
    val fos = FileOutputStream(filePath)
    val compress: Boolean = compress(format, 100, fos)
    StreamUtils.closeQuietly(fos)
    return if (compress) filePath else null
}

/**
 * Tries a rename first. If the rename fails, it copies the file through saveStreamToPublicStorage
 * and then deletes the source.
 */
fun File.moveFileToPublicStorage(context: Context, relativePath: String, mimeType: String): String? {
    val dest = File(Environment.getExternalStorageDirectory(), relativePath)
    if (dest.exists()) {
        Utils.logError("CommonWebView", "file exists")
        return dest.path
    }
    if (!renameTo(dest)) {
        val inputStream = FileInputStream(this)
        val path = inputStream.saveStreamToPublicStorage(context, relativePath, mimeType)
        delete()
        return path
    }
    // A renamed file has no MediaStore row, so a scan is requested to index it.
    MediaScannerConnection.scanFile(context, arrayOf(dest.toString()), null, null)
    return dest.path
}
