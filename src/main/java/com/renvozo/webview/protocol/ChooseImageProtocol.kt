/*
 * Lets the web page pick images from the camera, the album, or a chooser that offers both, and
 * returns them to the page as "tempFiles". execute stores the parsed parameters in requestData,
 * then launchCamera or pickFromAlbum either start an ActivityResultFragment or pass the picked
 * URIs straight back. Both paths end in onActivityResult, which collects the URIs and, on an IO
 * coroutine, scales or copies each one into the file cache before sendResult. pendingUri carries
 * the camera's output URI from launchCamera to onActivityResult, which clears it. requestData must
 * be set before any launcher or sendResult runs.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.google.gson.annotations.SerializedName
import com.renvozo.library.util.io.StreamUtils
import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.fragment.ActivityResultFragment
import com.renvozo.webview.fragment.ChooserFragment
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.utils.FileNameGenerator
import com.renvozo.webview.utils.MTCommandWebH5Utils
import com.renvozo.webview.utils.Utils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChooseImageProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) :
    MTScript(activity, commonWebView, protocol), ActivityResultFragment.ActivityResultCallback {
    /**
     * Camera output URI kept as the last fallback for when the result intent names no image; reset
     * after every result.
     */
    private var pendingUri: Uri? = null

    companion object {
        /**
         * File URIs use the path's extension, or "jpg" if it has none. Other URIs map the
         * resolver's MIME type through MimeTypeMap. If that type has no mapping, the subtype after
         * the slash is used, provided at least two characters follow it: "image/x-foo" gives
         * "x-foo", but "a/b" falls back to "jpg".
         */
        private fun resolveExtension(resolver: ContentResolver, uri: Uri): String {
            if (ContentResolver.SCHEME_FILE == uri.scheme) {
                return File(uri.path!!).extension.ifEmpty { "jpg" }
            }
            val type = resolver.getType(uri)
            var extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
            if (extension == null && type != null && type.isNotEmpty()) {
                val slashIndex = type.indexOf("/")
                if (slashIndex > 0 && slashIndex < type.length - 2) {
                    extension = type.substring(slashIndex + 1)
                }
            }
            return extension ?: "jpg"
        }
    }

    /**
     * Set only in onReceiveValue; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var requestData: ChooseImageParams

    /**
     * A null list is sent as an empty tempFiles array under a default Meta, which is how cancel
     * and failed results are reported.
     */
    private fun sendResult(list: List<ImageItem>?) {
        evaluateJavascript(
            WebViewResult(
                handlerCode, Meta(
                    params = requestData
                ), mapOf("tempFiles" to (list ?: emptyList()))
            )
        )
    }

    /**
     * The listener's callback gives either an intent to launch, or a URI that already holds the
     * photo, which is replayed as a successful result; with neither, a 403 "not support" is sent.
     * pendingUri is assigned first so onActivityResult can fall back to it.
     */
    private fun launchCamera(activity: FragmentActivity, view: CommonWebView) {
        appCommandScriptListener.openImageCamera(activity, view,
            requestData
        ) { intent, uri ->
            pendingUri = uri
            if (intent != null) {
                ActivityResultFragment(intent, this@ChooseImageProtocol).start(activity)
            } else if (uri != null) {
                onActivityResult(Activity.RESULT_OK, Intent().setData(uri))
            } else {
                val result = WebViewResult(
                    handlerCode, Meta(
                        403,
                        "not support",
                        params = requestData
                    ), mapOf("tempFiles" to emptyList<ImageItem>())
                )
                evaluateJavascript(result)
            }
        }
    }

    private fun pickFromAlbum(activity: FragmentActivity, view: CommonWebView) {
        val isSupport = appCommandScriptListener.supportSystemAlbum()
        // The system album is used only when the listener supports it and the request asks for it;
        // otherwise the listener's own album runs.
        if (isSupport && requestData.useSystemAlbum) {
            val intent = appCommandScriptListener.getSystemAlbumIntent(
                "image/*", requestData.maxCount
            )
            ActivityResultFragment(intent, this).start(activity)
        } else {
            appCommandScriptListener.openImageAlbum(
                activity, view,
                requestData
            ) { intent, uris ->
                if (intent != null) {
                    ActivityResultFragment(intent, this@ChooseImageProtocol).start(activity)
                } else if (uris != null) {
                    // The first URI creates the ClipData and later ones are appended. An empty
                    // list leaves clipData null, so onActivityResult finds no URIs and falls back
                    // to pendingUri.
                    var clipData: ClipData? = null
                    val newIntent = Intent()
                    for ((i, uri) in uris.withIndex()) {
                        if (i == 0) {
                            clipData = ClipData("", arrayOf("image/*"), ClipData.Item(uri))
                        } else {
                            clipData?.addItem(ClipData.Item(uri))
                        }
                    }
                    newIntent.clipData = clipData
                    onActivityResult(Activity.RESULT_OK, newIntent)
                } else {
                    val result = WebViewResult(
                        handlerCode, Meta(
                            403,
                            "not support",
                            params = requestData
                        ), mapOf("tempFiles" to emptyList<ImageItem>())
                    )
                    evaluateJavascript(result)
                }
            }
        }
    }

    /**
     * Targets the screen size. Any image that compressImage rejects (too small, no id, or an
     * error) is copied unchanged instead.
     */
    private fun compressImages(list: List<Uri>): List<ImageItem> {
        val view = webView ?: return emptyList()
        val resolver = view.context.contentResolver
        val images = ArrayList<ImageItem>()
        val metrics = view.screenDisplayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels

        for (uri in list) {
            val image = compressImage(resolver, uri, width, height) ?: copyImage(resolver, uri)
            if (image != null) images.add(image)
        }

        return images
    }

    private fun compressImage(
        resolver: ContentResolver,
        uri: Uri, w: Int, h: Int
    ): ImageItem? {
        val webView = webView ?: return null
        var width = w
        var height = h
        var extName = resolveExtension(resolver, uri)
        var compressFormat = Bitmap.CompressFormat.JPEG
        // PNG stays PNG, WebP is re-encoded as PNG under a .png name, and every other type becomes
        // JPEG with a .jpg name.
        when (extName.lowercase()) {
            "png" -> {
                compressFormat = Bitmap.CompressFormat.PNG
            }
            "webp" -> {
                compressFormat = Bitmap.CompressFormat.PNG
                extName = "png"
            }
            else -> {
                extName = "jpg"
            }
        }

        val id = FileNameGenerator.generate(resolver, uri) ?: return null

        // The name holds the id and the web view's hash, so a later pick of the same image in the
        // same view reuses the cached file below without decoding again.
        val tempFileName = "${id}_compress${webView.hashCode()}.$extName"
        val targetPath = FileCacheManager.getCacheFilePath(webView, tempFileName)
        val targetFile = File(targetPath)

        if (targetFile.exists()) {
            return ImageItem(id, targetPath, targetFile.length())
        }

        try {
            // inJustDecodeBounds=true 获取图片大小
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            // Ratios of image size to screen size. If either side is smaller than the screen, null
            // is returned and the original is copied instead. Otherwise the side with the larger
            // ratio is stretched by the smaller ratio. For a 1080x1920 screen and a 4320x5760
            // image, rw=4 and rh=3, so width becomes 4320/3=1440 and the bound is 1440x1920.
            val rw = options.outWidth / (width + 0f)
            val rh = options.outHeight / (height + 0f)
            // 图片宽或高小于目标大小时不压缩
            if (rw < 1 || rh < 1) {
                return null
            }
            if (rw > rh) {
                width = (options.outWidth / rh).toInt()
            } else {
                height = (options.outHeight / rw).toInt()
            }

            // submit().get() blocks the calling thread, which is why this runs inside the IO
            // coroutine started in onActivityResult.
            val bitmap = Glide.with(webView).asBitmap().centerInside()
                .load(uri)
                .submit(width, height)
                .get() ?: return null

            val stream = FileOutputStream(targetFile)
            // Quality 100; the PNG format ignores it. If encoding fails, the partial file is
            // deleted so it is not reused as a cache hit.
            val isSuccess = bitmap.compress(compressFormat, 100, stream)
            StreamUtils.closeQuietly(stream)
            return if (isSuccess) {
                ImageItem(id, targetPath, targetFile.length())
            } else {
                targetFile.delete()
                null
            }
        } catch (e: Exception) {
            // Errors are logged and give null, so compressImages copies the original instead.
            Utils.logError("chooseImage", e.toString(), e)
        }
        return null
    }

    /**
     * Used when sizeType is anything other than "compressed"; each image is kept at full size.
     */
    private fun copyImages(list: List<Uri>): List<ImageItem> {
        val webView = webView ?: return emptyList()

        val resolver = webView.context.contentResolver
        val images = ArrayList<ImageItem>()
        for (uri in list) {
            val image = copyImage(resolver, uri)
            if (image != null) images.add(image)
        }
        return images
    }

    private fun copyImage(resolver: ContentResolver, uri: Uri): ImageItem? {
        val activity = activity ?: return null
        val id = FileNameGenerator.generate(resolver, uri) ?: return null

        // 处理H5选取后直接使用原路径，避免复制
        MTCommandWebH5Utils.getRealPathFromUri(activity, uri)?.let {
            val file = File(it)
            if (file.exists() && Utils.isReadable(it)) {
                return ImageItem(id, it, file.length())
            }
        }

        val extName = resolveExtension(resolver, uri)
        // No "_compress" suffix, so a copy and a compressed version of the same image get
        // different cache entries.
        val tempFileName = "$id${getWebView()?.hashCode()}.$extName"
        val targetPath = FileCacheManager.getCacheFilePath(webView, tempFileName)
        val targetFile = File(targetPath)
        if (targetFile.exists()) {
            return ImageItem(id, targetPath, targetFile.length())
        }
        try {
            val succeed =
                StreamUtils.copyStream(resolver.openInputStream(uri), FileOutputStream(targetFile))
            // A failed copy deletes the partial target so the existence check above does not treat
            // it as a valid cache hit.
            return if (succeed) ImageItem(id, targetPath, targetFile.length()) else {
                targetFile.delete()
                null
            }
        } catch (e: Exception) {
            Utils.logError("chooseImage", e.toString(), e)
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, intent: Intent?) {
        // Any value other than RESULT_OK reports an empty list and drops the pending camera URI.
        if (requestCode != Activity.RESULT_OK) {
            sendResult(null)
            pendingUri = null
            return
        }
        val view = webView ?: return

        val list = ArrayList<Uri>()
        val maxCount = requestData.maxCount

        // URIs are looked for in order: the "image_chooser_result" path list, then clipData plus
        // data, then pendingUri. Each later source is used only if the earlier ones gave nothing.
        // A maxCount of 0 or less means no limit.
        val paths = intent?.getStringArrayListExtra("image_chooser_result")
        paths?.forEach {
            if (maxCount <= 0 || list.size < maxCount) {
                // Strings starting with the content or file scheme are parsed as URIs; anything
                // else is treated as a plain filesystem path.
                val uri = if (it.startsWith(ContentResolver.SCHEME_CONTENT)
                    || it.startsWith(
                        ContentResolver.SCHEME_FILE
                    )
                )
                    Uri.parse(it) else Uri.fromFile(File(it))
                list.add(uri)
            }
        }
        if (list.isEmpty()) {
            val clipData = intent?.clipData
            for (i in 0 until (clipData?.itemCount ?: 0)) {
                if (maxCount <= 0 || list.size < maxCount) {
                    list.add(clipData!!.getItemAt(i).uri)
                }
            }
            // The intent's data URI is appended only if clipData did not already include it.
            intent?.data?.let {
                if (!list.contains(it)) {
                    list.add(it)
                }
            }
        }
        if (list.isEmpty()) {
            pendingUri?.let {
                list.add(it)
            }
        }
        pendingUri = null

        // Decoding and copying block, so they run on Dispatchers.IO within the view's scope.
        // sendResult is then called from that coroutine.
        view.viewScope.launch(Dispatchers.IO) {
            val images = if ("compressed" == requestData.sizeType)
                compressImages(list)
            else copyImages(list)
            sendResult(images)
        }
    }

    override fun execute(): Boolean {
        // 基础模式下同意隐私协议协议才可用
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(code = 401001, msg = "Disagree Privacy Policy")))
            return true
        }
        requestParams(
            object : MTScriptParamsCallback<ChooseImageParams>(
                ChooseImageParams::class.java
            ) {
                override fun onReceiveValue(model: ChooseImageParams) {
                    val activity = activity
                    // A non-FragmentActivity host, or a missing web view, ends the request without
                    // any reply to the page.
                    if (activity !is FragmentActivity) return
                    requestData = model
                    val view = webView ?: return
                    // When both sources are requested, a chooser is shown. Cancel reports an empty
                    // list, and any click dismisses the chooser. A sourceType naming neither
                    // source sends nothing.
                    if (model.sourceType.contains("camera") && model.sourceType.contains("album")) {
                        val chooserFragment = ChooserFragment()
                        chooserFragment.setOnClickListener { v ->
                            when (v.id) {
                                R.id.tv_camera -> launchCamera(activity, view)
                                R.id.tv_gallery -> pickFromAlbum(activity, view)
                                R.id.tv_cancel -> sendResult(null)
                            }
                            chooserFragment.dismissAllowingStateLoss()
                        }
                        chooserFragment.show(activity.supportFragmentManager, "ChooserFragment")
                    } else if (model.sourceType.contains("camera")) {
                        launchCamera(activity, view)
                    } else if (model.sourceType.contains("album")) {
                        pickFromAlbum(activity, view)
                    }
                }
            }
        )
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    /**
     * Serialized into tempFiles. path is either the cache file or the original file path, and size
     * is that file's length in bytes.
     */
    data class ImageItem(
        @SerializedName("id") val id: String,
        @SerializedName("path") val path: String,
        @SerializedName("size") val size: Long
    )
}
