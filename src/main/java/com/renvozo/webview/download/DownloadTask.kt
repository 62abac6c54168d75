/*
 * Downloads the URL on a background IO coroutine into a temporary cache file, resuming from that
 * file's current length. It then moves the finished file into public storage and reports the
 * outcome to every registered callback. Code 0 carries the saved path, and code 500 carries an
 * error message with an empty path. Callbacks registered before a result is reported receive it.
 */
package com.renvozo.webview.download

import android.content.Context
import android.os.Environment
import com.renvozo.library.util.io.StreamUtils
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.listener.MTAppCommandScriptManager
import com.renvozo.webview.utils.FileNameGenerator
import com.renvozo.webview.utils.Utils
import com.renvozo.webview.utils.moveFileToPublicStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * 下载任务
 */
class DownloadTask(
    private val context: Context,
    private val url: String,
    private val okHttpClient: OkHttpClient
) {
    /**
     * Partial download target whose current length is sent as the Range start on each attempt.
     */
    private val tempPath: String =
        FileCacheManager.getFilePath(null, FileNameGenerator.generate(url) + ".tmp")

    /**
     * Each callback receives a result code, a message and a saved file path.
     */
    private val callbacks: MutableList<(Int, String, String) -> Unit> = mutableListOf()

    /**
     * Shares the lock with addCallback, so a callback added mid-download cannot modify the list
     * while it is being iterated; callbacks run while this lock is held.
     */
    @Synchronized
    private fun invokeCallbacks(downloadCode: Int, downloadMsg: String, savedFilePath: String) {
        for (cb in callbacks) cb(downloadCode, downloadMsg, savedFilePath)
    }

    @Synchronized
    fun addCallback(cb: (downloadCode: Int, downloadMsg: String, savedFilePath: String) -> Unit) {
        callbacks.add(cb)
    }

    fun getContext(): Context {
        return context
    }

    fun startDownload() {
        // 提交
        GlobalScope.launch(Dispatchers.IO) {
            var fileOutputStream: FileOutputStream? = null
            var inputStream: InputStream? = null
            var response: Response? = null
            val file = File(tempPath)
            // Set once the download has finished; the file is saved after the streams are closed
            lateinit var fileName: String
            lateinit var contentType: String

            try {
                val requestBuilder = Request.Builder()
                    .url(url)
                // Asks the server to resume. A fresh temp file of length 0 sends "bytes=0-", which
                // requests the whole body.
                requestBuilder.addHeader("Range", "bytes=" + file.length() + "-")
                val request = requestBuilder.build()
                val call = okHttpClient.newCall(request)
                response = call.execute()
                val responseBody = response.body()

                val isSuccessful = response.isSuccessful && responseBody != null
                if (isSuccessful) {
                    // Falls back to "video/mp4" when the server sends no Content-Type.
                    contentType = response.header("Content-Type") ?: "video/mp4"
                    fileName = MTAppCommandScriptManager.commandListener.getSaveFileName(context, url, contentType)

                    // An existing file with this name in the external storage root counts as
                    // already downloaded; its path is reported and the temp file is left
                    // untouched.
                    val finalFile =
                        File(Environment.getExternalStorageDirectory(), fileName)

                    // 当端上有储存该文件时,不会触发二次下载
                    if (finalFile.exists()) {
                        invokeCallbacks(0, "", finalFile.path)
                        return@launch
                    }

                    val code = response.code()
                    // 断点续传
                    fileOutputStream = FileOutputStream(file, code == 206)
                    inputStream = response.body()?.byteStream()
                    if (inputStream == null) {
                        invokeCallbacks(500, "code : byteStream is null", "")
                        return@launch
                    }

                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var length: Int
                    do {
                        length = inputStream.read(buffer)
                        if (length < 0) {
                            break
                        }
                        fileOutputStream.write(buffer, 0, length)
                    } while (true)

                    // Closed here so the temp file is complete before it is moved below, and set
                    // to null so the finally block has nothing left to close.
                    StreamUtils.closeQuietly(fileOutputStream)
                    fileOutputStream = null
                    StreamUtils.closeQuietly(response)
                    response = null
                } else {
                    // A failed response discards the partial file, so the next attempt starts from
                    // zero.
                    File(tempPath).delete()
                    invokeCallbacks(500, "code : " + response.code(), "")
                    return@launch
                }

            } catch (e: Exception) {
                // An exception keeps the temp file, so a later call resumes from its length.
                invokeCallbacks(500, e.toString(), "")
                Utils.log("CommonWebView", e.toString())
                return@launch
            } finally {
                StreamUtils.closeQuietly(fileOutputStream)
                StreamUtils.closeQuietly(response)
            }

            // Reached only through the success path, because every other branch returns first.
            // That is the only path that assigns fileName and contentType.
            val savedPath = file.moveFileToPublicStorage(context, fileName, contentType)

            if (savedPath != null)  {
                invokeCallbacks(0, "", savedPath)
            }
            else {
                invokeCallbacks(500, "save fail", "")
            }
        }
    }
}
