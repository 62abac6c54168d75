/*
 * Downloads one URL to a file through a single shared OkHttp client. download moves the work to
 * the IO dispatcher, where downloadBlocking streams the body into savePath plus ".tmp" and renames
 * it over the target only once the whole body is written, so a partial download is never left at
 * savePath. The callback hears onConnected, percent progress and onException on that IO thread,
 * and onFinish on every call that passes the argument check. Failures come back as a status string
 * rather than as a thrown exception.
 */
package com.renvozo.vchatbeauty.net.download

import com.renvozo.vchatbeauty.net.i.IHttpClientDownloadCallBack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Downloads files over HTTP with OkHttp.
 */
class HttpClientTool private constructor() {

    /**
     * One client serves every download; readTimeout bounds each wait between reads, not the whole
     * transfer.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Downloads url to savePath (through a temporary file beside it) on the IO threads, where the
     * callback hears it. Returns "success", or the reason it failed. headers are added to the request.
     */
    suspend fun download(url: String?, savePath: String?, callback: IHttpClientDownloadCallBack?, headers: Map<String, String>?): String =
        withContext(Dispatchers.IO) { downloadBlocking(url, savePath, callback, headers) }

    private fun downloadBlocking(url: String?, savePath: String?, callback: IHttpClientDownloadCallBack?, headers: Map<String, String>?): String {
        if (url.isNullOrEmpty() || savePath.isNullOrEmpty()) {
            // Returns before the try, so the callback hears nothing at all here, not even
            // onFinish.
            return "empty url or path"
        }
        val target = File(savePath)
        val temp = File("$savePath.tmp")
        try {
            val builder = Request.Builder().url(url)
            headers?.forEach { (k, v) -> builder.addHeader(k, v) }
            // use closes the response whichever return ends the block.
            client.newCall(builder.build()).execute().use { response ->
                if (!response.isSuccessful) {
                    return "http ${response.code()}"
                }
                val body = response.body() ?: return "empty body"
                callback?.onConnected()
                target.parentFile?.mkdirs()
                // contentLength is -1 when the server sends no length, and then no progress is
                // reported.
                val total = body.contentLength()
                var done = 0L
                var lastProgress = -1
                body.byteStream().use { input ->
                    temp.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            if (total > 0) {
                                // The percentage is worked out in Long before narrowing, e.g. 8192
                                // of 200000 bytes gives 819200 / 200000 = 4, and onProgress fires
                                // only when the percent changes.
                                val progress = (done * 100 / total).toInt()
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    callback?.onProgress(progress)
                                }
                            }
                        }
                    }
                }
                // The old file is removed first, so the rename does not depend on the platform
                // replacing an existing target.
                if (target.exists()) target.delete()
                if (!temp.renameTo(target)) {
                    return "rename failed"
                }
                return "success"
            }
        } catch (e: IOException) {
            // Only I/O failures remove the partial temp file.
            temp.delete()
            callback?.onException(e.toString(), e)
            return e.toString()
        } catch (e: IllegalArgumentException) {
            callback?.onException(e.toString(), e)
            return e.toString()
        } finally {
            // Runs on every exit from the try, including the http-error and empty-body returns.
            callback?.onFinish()
        }
    }

    companion object {
        /**
         * Built on first use; lazy's default lock gives every caller the same instance.
         */
        private val sharedInstance by lazy { HttpClientTool() }

        @JvmStatic
        fun getInstance(): HttpClientTool = sharedInstance
    }
}
