package com.renvozo.webview.listener

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.protocol.ChooseImageParams
import com.renvozo.webview.protocol.media.ChooseMediaProtocol
import com.renvozo.webview.protocol.video.ChooseVideoProtocol
import com.renvozo.webview.utils.FileNameGenerator
import com.renvozo.webview.utils.Utils
import okhttp3.Interceptor
import java.io.File

/**
 * What the app gives every web view: its name, request interceptors, extra app info, the update check,
 * where saved files go, and how pictures and videos are taken and picked. All but the name and the
 * interceptors have defaults that use the system's camera and pickers.
 */
interface MTAppCommandScriptListener {

    val appName: String

    fun getInterceptors(values: Array<String>?): List<Interceptor>

    /**
     * Extra fields of the page's app info; null adds none.
     */
    fun getExtraParams(): Map<String, Any?>? = null

    /**
     * Tells whether the running app is the latest version. With no update source the running version
     * counts as the latest.
     */
    fun checkAppUpdate(activity: FragmentActivity, callback: (Boolean) -> Unit) {
        callback(true)
    }

    /**
     * The path, relative to the external storage, under which a file downloaded from url is saved:
     * Pictures, Movies or Download by its type, in a folder named after the app.
     */
    fun getSaveFileName(context: Context, url: String, mimeType: String): String {
        val dir = when {
            mimeType.startsWith("image/") -> Environment.DIRECTORY_PICTURES
            mimeType.startsWith("video/") -> Environment.DIRECTORY_MOVIES
            else -> Environment.DIRECTORY_DOWNLOADS
        }
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            ?: mimeType.substringAfter('/', "bin")
        return dir + File.separator + Utils.getAppName(context) + File.separator +
                FileNameGenerator.generate(url) + "." + extension
    }

    fun supportSystemAlbum(): Boolean = true

    /**
     * The system picker for the mime type (any image or video when null), up to maxCount items.
     */
    fun getSystemAlbumIntent(mimeType: String?, maxCount: Int): Intent {
        val intent = if (Build.VERSION.SDK_INT >= 33) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                if (maxCount > 1) putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount)
            }
        } else {
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        }
        if (mimeType != null) {
            intent.type = mimeType
        } else if (Build.VERSION.SDK_INT < 33) {
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        }
        return intent
    }

    /**
     * Hands the camera intent for a photo and the photo's output uri, or (null, null) when the app can't
     * share a file with the camera.
     */
    fun openImageCamera(
        activity: FragmentActivity, webView: CommonWebView, params: ChooseImageParams,
        callback: (Intent?, Uri?) -> Unit
    ) {
        val uri = shareableUri(activity, File(FileNameGenerator.generateImagePath()))
        if (uri == null) {
            callback(null, null)
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (params.frontCamera) intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        callback(intent, uri)
    }

    fun openImageAlbum(
        activity: FragmentActivity, webView: CommonWebView, params: ChooseImageParams,
        callback: (Intent?, List<Uri>?) -> Unit
    ) {
        callback(getSystemAlbumIntent("image/*", params.maxCount), null)
    }

    /**
     * Hands the camera intent for a video, the video's file path and its output uri.
     */
    fun openVideoCamera(
        activity: FragmentActivity, webView: CommonWebView, params: ChooseVideoProtocol.VideoChooserParams,
        callback: (Intent?, String?, Uri?) -> Unit
    ) {
        val path = FileCacheManager.getFilePath(false, "VID_" + System.currentTimeMillis() + ".mp4")
        val uri = shareableUri(activity, File(path))
        if (uri == null) {
            callback(null, null, null)
            return
        }
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .putExtra(MediaStore.EXTRA_DURATION_LIMIT, params.maxDuration.toInt())
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (params.frontCamera) intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        callback(intent, path, uri)
    }

    fun openVideoAlbum(
        activity: FragmentActivity, webView: CommonWebView, params: ChooseVideoProtocol.VideoChooserParams,
        callback: (Intent?, List<Uri>?) -> Unit
    ) {
        callback(getSystemAlbumIntent("video/*", params.maxCount), null)
    }

    /**
     * The camera of a page that takes pictures or videos: the photo camera.
     */
    fun openMediaCamera(
        activity: FragmentActivity, webView: CommonWebView, params: ChooseMediaProtocol.MediaChooserParams,
        callback: (Intent?, Intent?) -> Unit
    ) {
        openImageCamera(activity, webView, ChooseImageParams(params)) { intent, _ -> callback(intent, null) }
    }

    fun openMediaAlbum(
        activity: FragmentActivity, webView: CommonWebView, params: ChooseMediaProtocol.MediaChooserParams,
        callback: (Intent?, Intent?) -> Unit
    ) {
        callback(getSystemAlbumIntent(null, params.maxCount), null)
    }

    private fun shareableUri(context: Context, file: File): Uri? {
        return try {
            file.parentFile?.mkdirs()
            FileProvider.getUriForFile(context, FileNameGenerator.getProviderAuthority(context), file)
        } catch (e: Exception) {
            Utils.logWarn("CommonWebView", "no file provider for $file: $e")
            null
        }
    }
}
