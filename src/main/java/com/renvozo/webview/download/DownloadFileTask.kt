/*
 * Downloads one URL into a cache file with OkHttp on the IO dispatcher, writing into a ".tmp" file
 * that is resumed with a Range header and renamed into place once the body has been fully read.
 * startDownload runs once per task: it may send a HEAD request to learn the MIME type, maps that
 * type to a file extension and path, then either reuses an existing file or calls downloadFile.
 * Progress, completion and errors go to the registered DownloadCallback list through synchronized
 * notify methods, and the error and complete paths also call
 * MTWebViewDownloadManager.cancelDownload(url). cancel shares the task's lock with the step that
 * creates the GET call, so a cancel that comes first stops the call from being made.
 */
package com.renvozo.webview.download

import android.webkit.MimeTypeMap
import com.renvozo.library.util.io.StorageUtils
import com.renvozo.library.util.io.StreamUtils
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.utils.FileNameGenerator
import com.renvozo.webview.utils.Utils
import java.io.File
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.net.SocketException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 下载文件的任务处理器
 *
 * [url] 需要下载的链接
 * [contentType] 文件的类型，否则下载文件后获取
 * [timeout] 自定义超时时间
 * [keepExisting] 是否复用原来已经下载好的数据，而不是重新下载一份，true时直接回调返回完成，false时删除原来的数据
 */
class DownloadFileTask(
    private val url: String,
    private var contentType: String?,
    private val useCache: Boolean,
    timeout: Long,
    private val keepExisting: Boolean
) {

    /**
     * Holds whichever call is running, the HEAD or the GET, so that cancel can abort it.
     */
    private var call: Call? = null
    /**
     * Read under the lock before the GET is created, and again in the SocketException handler to
     * report a cancel (510) instead of a network error (503).
     */
    private var cancelled = false
    private var started = false
    /**
     * Stays -1 until a response arrives, and is passed to every callback. It is set to 200 when an
     * existing file is reused.
     */
    private var responseCode = -1

    private val callbacks = mutableListOf<DownloadCallback>()

    /**
     * callTimeout bounds the whole call with the caller's timeout, while the connect, read and
     * write limits are fixed.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(2000, TimeUnit.MILLISECONDS)
        .readTimeout(4000, TimeUnit.MILLISECONDS)
        .writeTimeout(4000, TimeUnit.MILLISECONDS)
        .callTimeout(timeout, TimeUnit.MILLISECONDS)
        .build()

    private fun downloadFile(cachePath: String, tmpFile: File) {
        // Resumes from the bytes already in the temp file. For example, 500 existing bytes send
        // "Range: bytes=500-".
        var speedCount = tmpFile.length()
        var progressTotal = speedCount

        val requestBuilder = Request.Builder().url(url)
        if (speedCount > 0) {
            requestBuilder.addHeader("Range", "bytes=$speedCount-")
        }

        var response: Response? = null
        var outputStream: FileOutputStream? = null
        var isComplete = false

        try {
            // If cancel already ran, this returns with no callback. Otherwise the call is stored
            // before execute, which runs outside the lock, so a later cancel can abort it.
            synchronized(this@DownloadFileTask) {
                if (cancelled) return@downloadFile
                client.newCall(requestBuilder.build()).also { call = it }
            }.execute().also { response = it }.let { response ->

                val body = response.body()
                responseCode = response.code()
                if (!response.isSuccessful || body == null) {
                    // Deleting the partial file means the next attempt starts from byte 0 with no
                    // Range header.
                    tmpFile.delete() //服务器返回错误，删除本地下载到一半的文件
                    notifyError(
                        400,
                        speedCount,
                        speedCount,
                        "code is $responseCode"
                    )
                    return
                }

                val bodyLen = body.contentLength()
                val spaceLen = StorageUtils.getAvailableSpace()
                // The check compares available space with the body length times 1.5 divided by
                // 1024. For example, a bodyLen of 2048 gives 3.0. An unknown length (-1) gives a
                // negative threshold, so the check passes.
                if (spaceLen < (bodyLen * 1.5 / 1024)) {
                    notifyError(
                        431,
                        speedCount,
                        speedCount,
                        "Storage Data Too Large"
                    )
                    return
                }

                // 总长度为已下载的部分加上本次响应的长度
                if (responseCode != 206) speedCount = 0
                // If the server ignored Range and answered 200, the count restarts at 0. For
                // example, 500 bytes already on disk plus a 206 response with a 1500-byte body
                // gives a total of 2000.
                progressTotal = speedCount + bodyLen
                val inputStream = body.byteStream()
                // The file is appended to only for a 206 response. Any other success overwrites
                // the partial data.
                outputStream = FileOutputStream(tmpFile, responseCode == 206)

                val buffer = ByteArray(1024 * 128)
                var bytes = inputStream.read(buffer)
                while (bytes >= 0) {
                    speedCount += bytes
                    outputStream!!.write(buffer, 0, bytes)
                    bytes = inputStream.read(buffer)
                    notifyProgress(speedCount, progressTotal)
                }
                // Set only after read returns -1, so every exception path leaves the temp file for
                // a later resume.
                isComplete = true
            }
        } catch (e: InterruptedIOException) {
            // OkHttp timeouts arrive here, including the call timeout set on the client.
            notifyError(
                408,
                speedCount,
                progressTotal,
                "Download Timeout"
            )
        } catch (e: SocketException) {
            if (cancelled) {
                Utils.logError("CommonWebView", e.toString()) //取消操作回调
                notifyError(
                    510,
                    speedCount,
                    progressTotal,
                    "task cancel"
                )
            } else {
                //网络异常
                Utils.logError("CommonWebView", e.toString())
                notifyError(
                    503,
                    speedCount,
                    progressTotal,
                    "Network Error! $e"
                )
            }
        } catch (e: Exception) {
            Utils.logError("CommonWebView", e.toString())
            notifyError(
                400,
                speedCount,
                progressTotal,
                "Download Failed! $e"
            )
        } finally {
            // The streams are closed before the rename below, so the whole file is flushed before
            // it is moved.
            StreamUtils.closeQuietly(outputStream)
            StreamUtils.closeQuietly(response)
        }

        if (isComplete) {
            // The rename runs only after a full read. If it fails, the temp file is deleted and an
            // error is reported.
            if (tmpFile.renameTo(File(cachePath))) {
                notifyComplete(speedCount, cachePath)
            } else {
                tmpFile.delete()
                notifyError(
                    400,
                    speedCount,
                    progressTotal,
                    " Download Failed ! " + tmpFile + " renameTo " + cachePath + " failed"
                )
            }
        }
    }

    /**
     * Sends a HEAD request and fills contentType from the response if it is still empty. It
     * returns the length clamped to at least 0, or -1 after it has already reported an error.
     */
    private fun fetchContentLength(): Long {
        val requestBuilder = Request.Builder().url(url)
        var response: Response? = null
        try {
            val request = requestBuilder.head().build()
            call = client.newCall(request)
            response = call!!.execute()

            val responseBody = response.body()!!
            if (contentType.isNullOrEmpty()) {
                val mediaType = responseBody.contentType()
                if (mediaType != null) {
                    contentType = mediaType.type() + "/" + mediaType.subtype()
                }
            }

            // Clamping turns an unknown length (-1) into 0, so -1 can only mean that the request
            // failed.
            val contentLength = maxOf(responseBody.contentLength(), 0L)

            return contentLength
        } catch (e: InterruptedIOException) {
            notifyError(408, 0, 0, "Download Timeout")
        } catch (e: SocketException) {
            //网络异常
            Utils.logError("CommonWebView", e.toString())
            notifyError(503, 0, 0, "Network Error! $e")
        } catch (e: Exception) {
            Utils.logError("CommonWebView", e.toString())
            notifyError(400, 0, 0, "Download Failed! $e")
        } finally {
            response?.close()
        }

        return -1
    }

    @Synchronized
    private fun notifyError(errorCode: Int, current: Long, total: Long, errorMsg: String) {
        // Error and complete both call cancelDownload(url) before running the callbacks; progress
        // does not.
        MTWebViewDownloadManager.cancelDownload(url)
        callbacks.forEach {
            it.onError(errorCode, responseCode, current, total, errorMsg)
        }
    }

    @Synchronized
    private fun notifyComplete(current: Long, filePath: String) {
        MTWebViewDownloadManager.cancelDownload(url)
        callbacks.forEach {
            // Callers receive the final byte count as both the current and the total values.
            it.onComplete(responseCode, current, current, filePath)
        }
    }

    @Synchronized
    private fun notifyProgress(current: Long, total: Long) {
        callbacks.forEach {
            it.onProgress(responseCode, current, total)
        }
    }

    @Synchronized
    fun addCallback(callback: DownloadCallback) {
        callbacks.add(callback)
    }

    @Synchronized
    fun cancel() {
        // A cancel during the HEAD request aborts that call. The flag itself is checked only in
        // downloadFile.
        cancelled = true
        call?.cancel()
    }

    suspend fun startDownload() = withContext(Dispatchers.IO) {
        synchronized(this@DownloadFileTask) {
            //防止同一任务被重复启动
            if (started) return@withContext
            started = true
        }

        // 没有mimeType才去发一次head请求，去拿mimeType和文件大小
        if (contentType.isNullOrEmpty() && fetchContentLength() == -1L) {
            return@withContext
        }

        //contentType 未知参数不做处理,点击用系统下载，动态类型不做处理
        if (contentType.isNullOrEmpty() || contentType!!.contains("octet-stream")) {
            notifyError(422, 0, 0, "contentType Field Required for unknown type")
            return@withContext
        }
        // The extension comes from the Android MIME table; for example, "image/png" gives "png".
        val fileSuffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)
        if (fileSuffix.isNullOrEmpty()) {
            notifyError(403, 0, 0, "System Not Support $contentType")
        } else {
            val urlName = FileNameGenerator.generate(url) + "." + fileSuffix
            val filePath = FileCacheManager.getFilePath(useCache, urlName)
            val tmpFile = File("$filePath.tmp")
            // When keepExisting is false, both the finished file and the partial file are removed,
            // which forces a full download. When it is true, the temp file is kept so the download
            // can resume.
            if (!keepExisting) {
                File(filePath).delete()
                tmpFile.delete()
            }
            // An existing file is reported complete with its on-disk length, and no request is
            // made.
            if (File(filePath).exists()) {
                //文件存在，成功判断
                responseCode = 200
                val fileSize = File(filePath).length()
                notifyComplete(fileSize, filePath)
                return@withContext
            }
            downloadFile(filePath, tmpFile)
        }
    }
}
