/*
 * Connects web-page upload and video requests to an upload client and a video editor wrapper. Each
 * upload gets a call from the lazily built MPuff and is stored in calls under appKey plus filePath
 * before it is enqueued. Its callback forwards progress and the final result, and supportsUpload
 * cancels a pending call. The calls map is guarded by this instance's monitor. Compress and cut
 * run the editor on the IO dispatcher behind suspendCancellableCoroutine, release it when that
 * work finishes and cancel it if the waiting coroutine is cancelled.
 */
package com.renvozo.webview.video.extend

import android.app.Application
import android.content.Context
import android.graphics.Bitmap

import com.renvozo.puff.Puff
import com.renvozo.puff.PuffBean
import com.renvozo.puff.PuffFileType
import com.renvozo.puff.PuffConfig
import com.renvozo.puff.meitu.MPuff
import com.renvozo.puff.utils.PuffStatics
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.listener.MTAppUploadScriptListener
import com.renvozo.webview.listener.MTAppVideoScriptListener
import com.renvozo.webview.protocol.video.CompressVideoParams
import com.renvozo.webview.protocol.video.VideoItem

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

open class DefaultVideoScriptListener @JvmOverloads constructor(
    application: Application,
    test: Boolean,
    enableApm: Boolean = true
) : MTAppUploadScriptListener, MTAppVideoScriptListener {

    /**
     * Built on the first upload; connect and other timeouts are both set to 5000 ms.
     */
    private val sPuff: MPuff by lazy {
        MPuff.newPuff(
            PuffConfig.Builder(application)
                .setTestEnvironment(test)
                .setApmEnabled(enableApm)
                .setTimeouts(5000L, 5000L)
                .build()
        )
    }

    // Pending upload calls, keyed by appKey + filePath
    private var calls = HashMap<String, Puff.Call>()

    /**
     * Passed as-is to newPuffBean; subclasses can override it, and it stays null otherwise.
     */
    open val bucket: String? = null

    open val folder: String? = null

    @Synchronized
    override fun supportsUpload(appKey: String, filePath: String): Boolean {
        // Removing and cancelling a pending call returns true only if one was stored under this
        // key; otherwise nothing happens and false is returned.
        val call = calls.remove(appKey + filePath)
        return if (call != null) {
            call.cancel()
            true
        } else {
            false
        }
    }

    @Synchronized
    override fun upload(
        appKey: String,
        filePath: String,
        type: String,
        extension: String,
        callback: (Int?, Long?, Int?, String?) -> Unit
    ) {
        val mPuffBean = sPuff.newPuffBean(
            appKey,
            filePath,
            PuffFileType(type, extension),
            folder,
            bucket
        )
        val call = sPuff.newCall(mPuffBean)
        val puffCallback = object : Puff.Callback {
            private var uploadedBytes = 0L

            override fun onComplete(response: com.renvozo.puff.Puff.Response?, statics: PuffStatics?) {
                // The callback can run on another thread, so it locks the same monitor that the
                // @Synchronized methods use.
                synchronized(this@DefaultVideoScriptListener) {
                    // Identity check: if the same appKey and filePath were uploaded again, a newer
                    // call may sit under the key, and this older call's completion must not remove
                    // it.
                    if (calls[appKey + filePath] === call) {
                        calls.remove(appKey + filePath)
                    }
                }
                if (response != null && response.isSuccess()) {
                    // Result code 0 means success; progress reports also use 0, but with status 0
                    // and null content.
                    callback.invoke(0, uploadedBytes, response.statusCode, response.content.toString())
                } else {
                    // A failure reports 400, and also uses 400 as the status when no response
                    // arrived.
                    callback.invoke(
                        400, uploadedBytes,
                        response?.statusCode ?: 400,
                        response.toString()
                    )
                }
            }

            override fun onStarted(serverType: Int) {}

            override fun onProgress(key: String?, uploadedBytes: Long, progress: Double) {
                // Kept so the final callback can report the last byte count seen.
                this.uploadedBytes = uploadedBytes
                callback.invoke(0, uploadedBytes, 0, null)
            }

            override fun onStatics(statics: PuffStatics?) {}

            override fun onPrepare(bean: PuffBean?) {}
        }
        // Stored before enqueue while the monitor is held, so onComplete's synchronized removal
        // cannot run before the call is in the map.
        calls[appKey + filePath] = call
        call.enqueue(puffCallback)
    }

    override suspend fun compressVideo(context: Context, compressVideoParams: CompressVideoParams, savePath: String): Boolean? {
        val editorWrapper = MTVideoEditorWrapper(context)
        try {
            // Suspends until the IO job resumes it with the editor's result or its exception.
            val result = suspendCancellableCoroutine<Boolean?> { continuation ->
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        continuation.resume(editorWrapper.compressVideo(compressVideoParams, savePath))
                    } catch (ex: Exception) {
                        continuation.resumeWithException(ex)
                    } finally {
                        // Releases the editor after success or failure, but only once the IO job
                        // itself ends.
                        editorWrapper.release()
                    }
                }
            }
            return result
        } catch (ex: CancellationException) {
            // Stop the editor when the coroutine is cancelled
            editorWrapper.cancel()
        }
        // Reached only after the cancellation was caught, so a cancelled compress returns false
        // instead of rethrowing.
        return false
    }

    override suspend fun cutVideo(
        context: Context,
        src: String,
        startTime: Double,
        endTime: Double,
        savePath: String
    ): Boolean? {
        val editorWrapper = MTVideoEditorWrapper(context)
        try {
            // Works like compressVideo, with clipVideo trimming src between startTime and endTime.
            val result = suspendCancellableCoroutine<Boolean?> { continuation ->
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        continuation.resume(editorWrapper.clipVideo(src, startTime, endTime, savePath))
                    } catch (ex: Exception) {
                        continuation.resumeWithException(ex)
                    } finally {
                        editorWrapper.release()
                    }
                }
            }
            return result
        } catch (ex: CancellationException) {
            // Stop the editor when the coroutine is cancelled
            editorWrapper.cancel()
        }
        return false
    }

    override fun getVideoFrame(commonWebView: CommonWebView, path: String): Bitmap? {
        // Creates a new editor wrapper on each call, using the web view's context.
        return MTVideoEditorWrapper(commonWebView.context).getVideoFrame(path)
    }

    override fun getVideoInfo(commonWebView: CommonWebView, src: String): VideoItem? {
        return MTVideoEditorWrapper(commonWebView.context).getVideoInfo(commonWebView, src)
    }
}
