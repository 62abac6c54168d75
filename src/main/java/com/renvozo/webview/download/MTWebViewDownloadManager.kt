/*
 * Downloads files over HTTP for the web view through one shared OkHttp client, folding concurrent
 * requests for the same url into one task. General downloads use DownloadFileTask objects kept in
 * downloadFileTasks until cancelDownload removes them. Video downloads use DownloadTask, with
 * extra callers' callbacks queued in downloadTasks and released when the task reports.
 * downloadFromNetwork runs on GlobalScope's IO dispatcher, saves the body to public storage and
 * reports code 0 with the saved path, or 500.
 */
package com.renvozo.webview.download

import android.content.Context
import com.renvozo.library.util.io.StreamUtils
import com.renvozo.webview.R
import com.renvozo.webview.listener.MTAppCommandScriptManager
import com.renvozo.webview.utils.Utils
import com.renvozo.webview.utils.saveStreamToPublicStorage
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * @description 通用下载代理类
 */
object MTWebViewDownloadManager {

    /** 缓存下载 url 对应的回调，任务运行时加入的调用方只在此等待结果 */
    private val downloadTasks = HashMap<String, MutableList<(Int, String, String) -> Unit>>()
    /** 缓存 src 对应的下载任务。同一个地址视为同一个任务 */
    private var downloadFileTasks = HashMap<String, DownloadFileTask>()

    /**
     * Built once in init and shared by downloadFromNetwork and every DownloadTask, so all
     * downloads get the same 2 s connect and 4 s read/write timeouts.
     */
    private val okHttpClient: OkHttpClient

    init {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS)
        builder.readTimeout(4000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(4000L, TimeUnit.MILLISECONDS)
        okHttpClient = builder.build()
    }

    /**
     * Returns true only when a task for src was registered; removing it first means a later
     * downloadFile for the same url builds a fresh task.
     */
    fun cancelDownload(src: String): Boolean {
        return synchronized(downloadFileTasks) {
            downloadFileTasks.remove(src)
        }.also {
            // Cancelled outside the lock: a finishing task calls this while holding its own lock
            it?.cancel()
        } != null
    }

    suspend fun downloadFile(
            url: String,
            relativePath: String?,
            keepExisting: Boolean,
            maxFileLength: Long,
            useCache: Boolean,
            callback: DownloadCallback
    ) {
        // Lookup and insert share one lock so two callers with the same url get one task; on
        // reuse, the later call's relativePath, keepExisting, maxFileLength and useCache are
        // ignored.
        val fileTask = synchronized(downloadFileTasks) {
            downloadFileTasks[url] ?: DownloadFileTask(url, relativePath, keepExisting, maxFileLength, useCache).also {
                downloadFileTasks[url] = it
            }
        }
        fileTask.addCallback(callback)
        fileTask.startDownload()
    }

    fun download(context: Context, url: String) {
        // Fire-and-forget: the toast is shown and the result is discarded.
        downloadFromNetwork(context, url, true) { _, _, _ -> }
    }

    /**
     *
     * @param showToast true 时弹出 toast
     * @param block    下载完成后回调。保存成功时 callbackUrl 为保存后的文件地址。失败时为空
     */
    fun downloadFromNetwork(
            context: Context,
            url: String,
            showToast: Boolean,
            block: (errorCode: Int, errMsg: String, callbackUrl: String) -> Unit
    ) {
        val applicationContext = context.applicationContext
        GlobalScope.launch(Dispatchers.IO) {
            var response: Response? = null
            try {
                val request = Request.Builder().url(url).build()
                response = okHttpClient.newCall(request).execute()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // A missing Content-Type falls back to image/jpeg, which drives both the
                    // chosen save name and how the stream is stored.
                    val contentType = response.header("Content-Type") ?: "image/jpeg"
                    val inputStream = body.byteStream()
                    val relativePath = MTAppCommandScriptManager.commandListener.getSaveFileName(
                            applicationContext,
                            url,
                            contentType)
                    val file = inputStream.saveStreamToPublicStorage(applicationContext, relativePath, contentType)
                    // A null or empty saved path is reported as 500 with an empty message, and no
                    // toast is shown.
                    if(file.isNullOrEmpty()){
                        block(500, "", "")
                        return@launch
                    }

                    if (showToast) {
                        // The toast is shown on the main thread, while the download itself stays
                        // on IO.
                        withContext(Dispatchers.Main) {
                            Utils.showToast(applicationContext.getString(R.string.meitu_webview_pic_save_at) + " " + relativePath)
                        }
                    }

                    block(0, "", file)
                } else {
                    // For example, a 404 reply reports the message "code : 404".
                    block(500, "code : " + response.code(), "")
                }
            } catch (e: Exception) {
                Utils.logError("CommonWebView", e.toString())
                block(500, e.toString(), "")
            } finally {
                // Runs on every path, including the early return after a failed save, so the
                // response is always closed.
                StreamUtils.closeQuietly(response)
            }
        }
    }

    /**
     *
     * @param context  context
     * @param url      下载地址
     * @param block    下载完成后回调
     */
    @Synchronized
    fun downloadVideoFromNetwork(
            context: Context,
            url: String,
            block: (errorCode: Int, errMsg: String, callbackUrl: String) -> Unit
    ) {
        // @Synchronized locks the same object monitor as the block inside the callback, so
        // registering callers and removing the entry never interleave.
        val waiting = downloadTasks[url]
        if (waiting == null) {
            val applicationContext = context.applicationContext
            val blocks = mutableListOf(block)
            val task = DownloadTask(applicationContext, url, okHttpClient)
            task.addCallback { errNo, message, filePath ->
                synchronized(this@MTWebViewDownloadManager) {
                    // The entry is removed before callers are notified, so a request arriving
                    // afterwards starts a new download instead of joining a finished one.
                    downloadTasks.remove(url)
                }
                blocks.forEach { it(errNo, message, filePath) }
            }
            downloadTasks[url] = blocks
            task.startDownload()
        } else {
            // A caller joining a running download adds its block to the same list, and it receives
            // the same result as the first caller.
            waiting.add(block)
        }
    }

}
