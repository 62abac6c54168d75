/*
 * Turns a page request into a resized copy of an image and reports where that copy was saved.
 * execute turns down the request in basic mode; otherwise it has the parameters parsed into Data
 * and handles them on the IO dispatcher in the web view's scope. The handler first reads only the
 * image's bounds through openStream. It then works out a target size and has Glide decode the
 * image at that size. getExtension picks the output format, and the bitmap is written to a cache
 * file. Every outcome goes back to the page as a result carrying a code: 0, 404 or 500.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import com.bumptech.glide.Glide
import com.google.gson.annotations.SerializedName
import com.renvozo.library.util.io.StreamUtils
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.utils.UnProguard
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CompressImageProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) :
        MTScript(activity, commonWebView, protocol) {

    companion object

    /**
     * Paths that start with "content" are parsed as a URI and take the extension that matches the
     * MIME type the content resolver reports, which can be null. Any other path uses the text
     * after the file name's last dot, or an empty string when there is no dot.
     */
    private fun getExtension(context: Context, path: String): String? {
        return if (path.startsWith("content")) {
            val uri = Uri.parse(path)
            MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            File(path).extension
        }
    }

    /**
     * Uses the same "content" prefix rule as getExtension. A missing plain file makes
     * FileInputStream throw, and the handler's catch reports that as a 500.
     */
    private fun openStream(context: Context, path: String): InputStream? {
        return if (path.startsWith("content")) {
            context.contentResolver.openInputStream(Uri.parse(path))
        } else {
            FileInputStream(path)
        }
    }


    /**
     * Returns true on both paths. In basic mode no parameters are read, and only the 401001 result
     * is sent.
     */
    override fun execute(): Boolean {
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }

        requestParams(object : MTScriptParamsCallback<Data>(Data::class.java) {

            override fun onReceiveValue(model: Data) {
                // When the web view is gone, nothing is decoded and no result is sent.
                val commonWebView = webView ?: return
                commonWebView.viewScope.launch(Dispatchers.IO) {
                    var inputStream: InputStream? = null
                    try {
                        val options = BitmapFactory.Options()
                        // With bounds-only decoding, only outWidth and outHeight are filled in and
                        // no pixels are allocated. If the stream cannot be decoded, both stay at
                        // -1.
                        options.inJustDecodeBounds = true
                        inputStream = openStream(commonWebView.context, model.src)
                        BitmapFactory.decodeStream(inputStream, null, options)
                        // Each ratio is the source size divided by the requested size. A dimension
                        // that was not given reads as Int.MIN_VALUE from Data, so its ratio is 0,
                        // meaning no limit. For example, a 4000x3000 source with width 1000 and
                        // height 1000 gives widthRatio 4 and heightRatio 3.
                        val srcWidth = options.outWidth
                        val srcHeight = options.outHeight
                        // 宽度缩放比例
                        val widthRatio =  if (model.width != Int.MIN_VALUE) (0f + srcWidth) / model.width else 0f
                        // 高度缩放比例
                        val heightRatio = if (model.height != Int.MIN_VALUE) (0f + srcHeight) / model.height else 0f
                        // When both sides are too big, the larger ratio sets the scale, and a tie
                        // goes to the width branch. In the example above, 4 >= 3, so the size
                        // asked for is 1000 x (3000/4) = 1000x750. Both targets go to
                        // centerInside, which keeps the aspect ratio.
                        val bitmap = when {
                            widthRatio > 1f && heightRatio > 1f -> {
                                // 宽度高度都缩放
                                if (widthRatio < heightRatio) {
                                    // 以高度为基准
                                    Glide.with(commonWebView)
                                            .asBitmap()
                                            .centerInside()
                                            .load(model.src)
                                            .submit((srcWidth / heightRatio).toInt(), model.height)
                                            .get()
                                } else {
                                    // 以宽度为基准
                                    Glide.with(commonWebView)
                                            .asBitmap()
                                            .centerInside()
                                            .load(model.src)
                                            .submit(model.width, (srcHeight / widthRatio).toInt())
                                            .get()
                                }
                            }
                            // For example, a 4000x3000 source with only height 600 gives
                            // heightRatio 5 and widthRatio 0, so the size asked for is 800x600.
                            widthRatio <= 1f && heightRatio > 1f -> {
                                // 高度缩放， 需要根据高度进行缩放宽度
                                Glide.with(commonWebView)
                                        .asBitmap()
                                        .centerInside()
                                        .load(model.src)
                                        .submit((srcWidth / heightRatio).toInt(), model.height)
                                        .get()
                            }
                            // Mirrors the height-only case: only the width is over its limit, so
                            // the height is divided by widthRatio.
                            heightRatio <= 1f && widthRatio > 1f -> {
                                // 宽度缩放， 需要根据宽度进行缩放高度
                                Glide.with(commonWebView)
                                        .asBitmap()
                                        .centerInside()
                                        .load(model.src)
                                        .submit(model.width, (srcHeight / widthRatio).toInt())
                                        .get()
                            }
                            else -> {
                                // 保持原尺寸
                                Glide.with(commonWebView)
                                        .asBitmap()
                                        .centerInside()
                                        .load(model.src)
                                        .submit(srcWidth, srcHeight)
                                        .get()
                            }
                        }
                        // Each get() above blocks this IO coroutine until Glide has finished
                        // decoding.
                        if (bitmap != null) {
                            val ext = getExtension(commonWebView.context, model.src)
                            val success: Boolean
                            val fileExt: String
                            val format: Bitmap.CompressFormat

                            // WebP sources are written as PNG. Any other extension, including null
                            // or empty, is written as JPEG with a "jpg" suffix.
                            when (ext?.lowercase()) {
                                "png" -> {
                                    format = Bitmap.CompressFormat.PNG
                                    fileExt = "png"
                                }
                                "webp" -> {
                                    format = Bitmap.CompressFormat.PNG
                                    fileExt = "png"
                                }
                                else -> {
                                    format = Bitmap.CompressFormat.JPEG
                                    fileExt = "jpg"
                                }
                            }
                            // The cache file's name uses the chosen suffix, so it matches the
                            // format actually written.
                            val cacheFile = FileCacheManager.getFileForOpen(commonWebView, fileExt)
                            val outputStream = FileOutputStream(cacheFile)

                            // The output stream is closed whether compress succeeds, fails or
                            // throws. PNG ignores the quality setting because it is lossless.
                            success = try {
                                bitmap.compress(format, model.quality, outputStream)
                            } finally {
                                StreamUtils.closeQuietly(outputStream)
                            }
                            // On success the File object itself is placed under tempFilePath. On
                            // failure the result carries 404 and empty data.
                            val result: WebViewResult = if (success) {
                                val meta = Meta(0, params = model)
                                WebViewResult(handlerCode, meta, mapOf("tempFilePath" to cacheFile))
                            } else {
                                val meta = Meta(404, params = model)
                                WebViewResult(handlerCode, meta, emptyMap<String, Any>())
                            }
                            evaluateJavascript(result)
                        } else {
                            evaluateJavascript(WebViewResult(handlerCode, Meta(404, params = model)))
                        }
                    } catch (e: Exception) {
                        // Any exception ends here and is reported as a 500 with the exception's
                        // text, including Glide load failures surfacing from get() and
                        // out-of-range quality values.
                        evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.toString(), model)))
                    } finally {
                        // This closes only the bounds stream. Glide loads the image from src on
                        // its own.
                        StreamUtils.closeQuietly(inputStream)
                    }
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    /**
     * Fields are filled from the page's JSON by their serialized names. The width and height
     * getters turn zero or negative values into Int.MIN_VALUE, the marker execute treats as no
     * limit.
     */
    class Data : UnProguard {
        /**
         * Can be a content URI or a file path. It is also handed unchanged to Glide's load.
         */
        @SerializedName("src")
        var src: String = ""

        @SerializedName("width")
        var width: Int = 0
            get() = if (field <= 0) Int.MIN_VALUE else field

        @SerializedName("height")
        var height: Int = 0
            get() = if (field <= 0) Int.MIN_VALUE else field

        /**
         * Passed unchanged to Bitmap.compress, which accepts 0 to 100. Defaults to 80 when the
         * request does not set it.
         */
        @SerializedName("quality")
        var quality = 80
    }
}
