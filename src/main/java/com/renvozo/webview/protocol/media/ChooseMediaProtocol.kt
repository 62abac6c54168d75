/*
 * Lets a web page pick images or videos from the camera or an album and returns readable local
 * file paths to the page. execute reads JSON parameters and stores them in mediaChooserParams. It
 * then shows a camera/gallery chooser, or calls openCamera or openMediaChooser directly. Those
 * either launch an intent through ActivityResultFragment, which calls back into onActivityResult,
 * or wrap a finished result in an Intent and call onActivityResult themselves. onActivityResult
 * runs on the IO dispatcher and turns every URI or path it finds into a local file via
 * appendMediaResult and resolveMediaPath, copying into the web view's file cache when needed, then
 * replies with a tempFiles list. cameraOutputUri is shared between openCamera and onActivityResult
 * and is cleared after each result.
 */
package com.renvozo.webview.protocol.media

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import com.google.gson.annotations.SerializedName
import com.renvozo.library.util.io.StreamUtils
import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.fragment.ActivityResultFragment
import com.renvozo.webview.fragment.ChooserFragment
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.protocol.ChooseImageParams
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.protocol.video.ChooseVideoProtocol
import com.renvozo.webview.utils.FileNameGenerator
import com.renvozo.webview.utils.GsonHelper
import com.renvozo.webview.utils.MTCommandWebH5Utils
import com.renvozo.webview.utils.UnProguard
import com.renvozo.webview.utils.Utils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Script command that also acts as the activity-result callback for every intent it launches, so
 * one instance carries a pick from request to reply.
 */
class ChooseMediaProtocol(
    activity: Activity, commonWebView: CommonWebView,
    protocolUri: Uri
) : MTScript(activity, commonWebView, protocolUri), ActivityResultFragment.ActivityResultCallback {
    /**
     * Output URI taken from the capture intent's EXTRA_OUTPUT before launching; onActivityResult
     * uses it as a fallback when the returned intent yields no media.
     */
    private var cameraOutputUri: Uri? = null
    /**
     * Parameters from the latest execute; onActivityResult reads maxCount from them and echoes
     * them back in the reply's Meta.
     */
    private var mediaChooserParams: MediaChooserParams? = null

    /**
     * Adds at most one entry per call and does nothing once result holds maxCount items, so extra
     * picks are dropped. With maxCount 1 and three clip items, the first readable one is kept; if
     * it fails the checks, the second can still fill the slot.
     */
    private fun appendMediaResult(
        contentResolver: ContentResolver,
        path: Uri,
        maxCount: Int,
        result: ArrayList<MediaChooserResult>
    ) {
        if (result.size < maxCount) {
            var resultPath: MediaChooserResult? = null
            // File URIs are typed by their extension (an empty fallback extension gives no MIME
            // type); other schemes ask the ContentResolver.
            val fileType =
                if (path.scheme == "file") MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(getFileExtension(contentResolver, path, ""))
                else contentResolver.getType(path)
            // A null MIME type, or one that is neither image/ nor video/, leaves resultPath null
            // and the item is skipped.
            if (fileType != null) {
                if (fileType.startsWith("image/")) {
                    val imagePath = resolveMediaPath(contentResolver, path, "jpg")
                    // Only an existing, non-empty file is accepted, so zero-length or unresolvable
                    // items never reach the page.
                    if (imagePath != null && File(imagePath).exists() && File(imagePath).length() > 0) {
                        resultPath = MediaChooserResult(imagePath, "image")
                    }
                } else if (fileType.startsWith("video/")) {
                    val videoPath = resolveMediaPath(contentResolver, path, "mp4")
                    if (videoPath != null && File(videoPath).exists() && File(videoPath).length() > 0) {
                        resultPath = MediaChooserResult(videoPath, "video")
                    }
                }
            }
            if (resultPath != null) {
                result.add(resultPath)
            }
        }
    }

    /**
     * Returns a readable local path for the URI, or null. A real filesystem path behind the URI
     * wins; otherwise the content is copied into the cache file derived below. Null also comes
     * back when the activity is gone or no name key can be generated.
     */
    private fun resolveMediaPath(
        contentResolver: ContentResolver,
        uri: Uri,
        defaultExtension: String
    ): String? {
        val activity = activity ?: return null
        val fileNameKey = FileNameGenerator.generate(uri.toString()) ?: return null

        val realFilePath = MTCommandWebH5Utils.getRealPathFromUri(activity, uri)
        if (realFilePath != null && File(realFilePath).exists() && Utils.isReadable(realFilePath)) {
            return realFilePath
        }

        // Otherwise copy the content into the web view's file cache
        val extension = getFileExtension(contentResolver, uri, defaultExtension)
        val webView = this.webView
        // Cache name is the URI-derived key plus the web view hash and extension, e.g. key "abc",
        // hash 123, extension "jpg" gives "abc123.jpg"; with no web view the hash part becomes
        // "null".
        val fileName = "${fileNameKey}${webView?.hashCode()}.$extension"
        val filePath = FileCacheManager.getCacheFilePath(webView, fileName)
        // An existing cache file for the same name is returned without copying again, so picking
        // the same URI twice reuses the first copy.
        if (File(filePath).exists()) {
            return filePath
        }
        try {
            val inputStream = contentResolver.openInputStream(uri)
            val outputStream = FileOutputStream(filePath)
            // copyStream reports success as a Boolean; on failure the partial file is deleted so
            // the exists check above cannot return it later.
            if (StreamUtils.copyStream(inputStream, outputStream)) {
                return filePath
            }
            File(filePath).delete()
        } catch (e: Exception) {
            // Any failure while opening or copying is logged and ends in a null return, which
            // makes appendMediaResult skip the item.
            Utils.logError("chooseVideo", e.toString(), e)
        }
        return null
    }

    /**
     * Works out a file extension. File URIs use the path's own extension, which may be empty
     * rather than the default. Other URIs map their MIME type through MimeTypeMap; for an unmapped
     * type the subtype after the slash is used; otherwise the default is returned.
     */
    private fun getFileExtension(
        contentResolver: ContentResolver,
        uri: Uri,
        default: String
    ): String {
        if (uri.scheme == "file") {
            return File(uri.path!!).extension
        }
        var mimeType = contentResolver.getType(uri)
        var extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        if (extension == null && !mimeType.isNullOrEmpty()) {
            val index = mimeType.indexOf("/")
            // Requires at least two characters after the slash: "a/bc" gives "bc", while "a/b"
            // falls through to the default.
            if (index > 0 && index < mimeType.length - 2) {
                extension = mimeType.substring(index + 1, mimeType.length)
            }
        }
        return extension ?: default
    }

    /**
     * Builds the reply from whichever result source is present and always sends one, even on
     * cancel, so the page gets an empty tempFiles list when nothing usable came back.
     */
    override fun onActivityResult(requestCode: Int, data: Intent?) {
        val webView = this.webView ?: return
        // Falls back to one item when no parameters were stored.
        val maxCount = mediaChooserParams?.maxCount ?: 1

        webView.viewScope.launch(Dispatchers.IO) {
            val activity = this@ChooseMediaProtocol.activity ?: return@launch

            val result = arrayListOf<MediaChooserResult>()
            val contentResolver = activity.contentResolver
            if (data != null) {
                val mediaChooserResult = data.getParcelableArrayListExtra<MediaChooserResult>(
                    "media_chooser_result"
                )
                val images =
                    data.getStringArrayListExtra("image_chooser_result")
                val videos =
                    data.getStringArrayListExtra("video_chooser_result")
                // Sources are tried in a fixed order and only the first non-empty one is used:
                // parcelled results, image paths, video paths, then clip data and data URI.
                // Parcelled results are added as they are, without the maxCount or file checks.
                if (!mediaChooserResult.isNullOrEmpty()) {
                    result.addAll(mediaChooserResult)
                } else if (!images.isNullOrEmpty()) {
                    for (path in images) {
                        // Strings starting with "content" or "file" are parsed as URIs; anything
                        // else is treated as a plain path, e.g. "/sdcard/a.jpg" becomes a file
                        // URI.
                        val uri = if (path.startsWith("content") || path.startsWith("file")) {
                            Uri.parse(path)
                        } else {
                            Uri.fromFile(File(path))
                        }
                        appendMediaResult(contentResolver, uri, maxCount, result)
                    }
                } else if (!videos.isNullOrEmpty()) {
                    for (path in videos) {
                        val uri = if (path.startsWith("content") || path.startsWith("file")) {
                            Uri.parse(path)
                        } else {
                            Uri.fromFile(File(path))
                        }
                        appendMediaResult(contentResolver, uri, maxCount, result)
                    }
                } else {
                    val clipData = data.clipData
                    if (clipData != null) {
                        (0 until clipData.itemCount).forEach {
                            val item = clipData.getItemAt(it)
                            val uri = item.uri
                            appendMediaResult(contentResolver, uri, maxCount, result)
                        }
                    }
                    // The single data URI is read only when clip data produced nothing, so
                    // single-pick intents still work and multi-pick intents are not counted twice.
                    if (result.isEmpty()) {
                        val uri = data.data
                        if (uri != null) {
                            appendMediaResult(contentResolver, uri, maxCount, result)
                        }
                    }
                }
            }
            // Covers capture apps that write to EXTRA_OUTPUT and return no usable data.
            if (result.isEmpty() && cameraOutputUri != null) {
                appendMediaResult(contentResolver, cameraOutputUri!!, maxCount, result)
            }
            // Cleared so a later pick cannot fall back to an older capture.
            cameraOutputUri = null
            // Reply carries the stored parameters in Meta and the collected entries under
            // tempFiles.
            evaluateJavascript(
                WebViewResult(
                    handlerCode, Meta(
                        params = mediaChooserParams
                    ),
                    mapOf("tempFiles" to result)
                )
            )
        }
    }

    /**
     * Requests the parameters asynchronously and returns true right away; the picking UI opens
     * later from the callback.
     */
    override fun execute(): Boolean {
        requestParams(object :
            MTScriptParamsCallback<MediaChooserParams>(MediaChooserParams::class.java) {
            // Raw JSON is parsed here; a parse failure is answered with code 400 and the raw
            // string.
            override fun onReceiveRawValue(params: String?) {
                try {
                    val model =
                        GsonHelper.fromJson(
                            params,
                            MediaChooserParams::class.java
                        )
                    onReceiveValue(model)
                } catch (e: Exception) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(400, e.toString(), params)))
                }
            }

            override fun onReceiveValue(model: MediaChooserParams) {
                val activity = activity ?: return
                val webView = webView ?: return
                // Without a FragmentActivity there is no fragment manager for the chooser or
                // result fragments, so it returns without replying.
                if (activity !is FragmentActivity) return
                // Stored before any UI opens so onActivityResult can read it.
                mediaChooserParams = model
                // The default sourceType has both sources, so a request that omits it gets the
                // chooser; a request naming neither source opens nothing.
                if (model.sourceType.contains(MediaChooserParams.SOURCE_CAMERA) &&
                    model.sourceType.contains(MediaChooserParams.SOURCE_ALBUM)
                ) {
                    val chooserFragment = ChooserFragment(2)
                    chooserFragment.setOnClickListener { view ->
                        when (view.id) {
                            R.id.tv_camera -> {
                                openCamera(activity, webView, model)
                            }
                            R.id.tv_gallery -> {
                                openMediaChooser(activity, webView, model)
                            }
                            R.id.tv_cancel -> {
                                // Cancel goes through onActivityResult with no data so the page
                                // still receives a reply.
                                onActivityResult(Activity.RESULT_CANCELED, null)
                            }
                        }
                        // The chooser is dismissed after any click, including ids not handled
                        // above.
                        chooserFragment.dismissAllowingStateLoss()
                    }
                    chooserFragment.show(activity.supportFragmentManager, "ChooserFragment")
                } else if (model.sourceType.contains(MediaChooserParams.SOURCE_CAMERA)) {
                    openCamera(activity, webView, model)
                } else if (model.sourceType.contains(MediaChooserParams.SOURCE_ALBUM)) {
                    openMediaChooser(activity, webView, model)
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    /**
     * Picks a camera flow by mediaType: exactly ["image"] uses the image camera, exactly ["video"]
     * the video camera, anything else the mixed one. Each callback either supplies an intent to
     * launch or a finished result that is fed straight into onActivityResult. A ProtocolException
     * thrown here is replied with its own code; any other exception gives 500.
     */
    fun openCamera(
        activity: FragmentActivity,
        webView: CommonWebView,
        model: MediaChooserParams
    ) {
        try {
            if (model.mediaType.size == 1 && model.mediaType[0] == "image") {
                val imageParams = ChooseImageParams(model)
                appCommandScriptListener.openImageCamera(
                    activity,
                    webView,
                    imageParams
                ) { captureIntent, resultUri ->
                    if (captureIntent != null) {
                        // Recorded before launching so onActivityResult can fall back to it.
                        cameraOutputUri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                        ActivityResultFragment(captureIntent, this)
                            .start(activity)
                    } else {
                        val intent = Intent()
                        intent.data = resultUri
                        onActivityResult(Activity.RESULT_OK, intent)
                    }
                }
            } else if (model.mediaType.size == 1 && model.mediaType[0] == "video") {
                val videoParams =
                    ChooseVideoProtocol.VideoChooserParams(
                        model
                    )
                appCommandScriptListener.openVideoCamera(
                    activity,
                    webView,
                    videoParams
                ) { captureIntent, videoPath, resultUri ->
                    if (captureIntent != null) {
                        cameraOutputUri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                        ActivityResultFragment(captureIntent, this)
                            .start(activity)
                    } else {
                        val intent = Intent()
                        // A local video path takes precedence over resultUri and is turned into a
                        // file URI.
                        if (!videoPath.isNullOrEmpty()) {
                            intent.data = Uri.fromFile(File(videoPath))
                        } else {
                            intent.data = resultUri
                        }
                        onActivityResult(Activity.RESULT_OK, intent)
                    }
                }
            } else {
                appCommandScriptListener.openMediaCamera(
                    activity,
                    webView,
                    model
                ) { captureIntent, resultIntent ->
                    if (captureIntent != null) {
                        cameraOutputUri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                        ActivityResultFragment(captureIntent, this)
                            .start(activity)
                    } else {
                        // With neither a capture intent nor a result intent, no reply is sent.
                        if (resultIntent != null) {
                            onActivityResult(Activity.RESULT_OK, resultIntent)
                        }
                    }
                }
            }
        } catch (e: ProtocolException) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message, model)))
        } catch (e: Exception) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.message, model)))
        }
    }

    /**
     * Opens the matching album or picker. The system album is used only when the listener supports
     * it and the page asked for it, and it returns early, skipping the type-specific pickers. The
     * remaining branches mirror openCamera: launch the returned intent, or pack finished results
     * into an Intent for onActivityResult.
     */
    fun openMediaChooser(
        activity: FragmentActivity,
        webView: CommonWebView,
        model: MediaChooserParams
    ) {
        if (appCommandScriptListener.supportSystemAlbum() && model.useSystemAlbum) {
            val intent = appCommandScriptListener.getSystemAlbumIntent(null, model.maxCount)
            ActivityResultFragment(intent, this).start(activity)
            return
        }
        try {
            if (model.mediaType.size == 1 && model.mediaType[0] == "image") {
                val imageParams = ChooseImageParams(model)
                appCommandScriptListener.openImageAlbum(
                    activity,
                    webView,
                    imageParams
                ) { chooserIntent, resultPaths ->
                    if (chooserIntent != null) {
                        ActivityResultFragment(chooserIntent, this).start(activity)
                    } else {
                        val intent = Intent()
                        // Picked entries are packed into ClipData so onActivityResult reads them
                        // through its clip-data branch; the first creates the clip with an image
                        // MIME type and the rest are appended. A null or empty list leaves clip
                        // null and yields an empty reply.
                        var clip: ClipData? = null
                        resultPaths?.forEachIndexed { index, filePath ->
                            if (index == 0) {
                                clip = ClipData(
                                    "",
                                    arrayOf("image/*"),
                                    ClipData.Item(filePath)
                                )
                            } else if (clip != null) {
                                clip?.addItem(ClipData.Item(filePath))
                            }
                        }
                        intent.clipData = clip
                        onActivityResult(Activity.RESULT_OK, intent)
                    }
                }
            } else if (model.mediaType.size == 1 && model.mediaType[0] == "video") {
                val videoParams =
                    ChooseVideoProtocol.VideoChooserParams(
                        model
                    )
                appCommandScriptListener.openVideoAlbum(
                    activity,
                    webView,
                    videoParams
                ) { chooserIntent, resultPaths ->
                    if (chooserIntent != null) {
                        ActivityResultFragment(chooserIntent, this).start(activity)
                    } else {
                        val intent = Intent()
                        // Same packing as the image branch, with a video MIME type.
                        var clip: ClipData? = null
                        resultPaths?.forEachIndexed { index, filePath ->
                            if (index == 0) {
                                clip = ClipData(
                                    "",
                                    arrayOf("video/*"),
                                    ClipData.Item(filePath)
                                )
                            } else if (clip != null) {
                                clip?.addItem(ClipData.Item(filePath))
                            }
                        }
                        intent.clipData = clip
                        onActivityResult(Activity.RESULT_OK, intent)
                    }
                }
            } else {
                appCommandScriptListener.openMediaAlbum(
                    activity,
                    webView,
                    model
                ) { chooserIntent, resultIntent ->
                    if (chooserIntent != null) {
                        ActivityResultFragment(chooserIntent, this).start(activity)
                    } else if (resultIntent != null) {
                        onActivityResult(Activity.RESULT_OK, resultIntent)
                    }
                }
            }
        } catch (e: ProtocolException) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message, model)))
        } catch (e: Exception) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.message, model)))
        }
    }

    companion object

    /**
     * Page parameters read from JSON; values the JSON omits keep the defaults below.
     */
    class MediaChooserParams : UnProguard {

        @SerializedName("sourceType")
        @Suppress("ArrayInDataClass")
        internal var sourceType: Array<String> = arrayOf("album", "camera")

        /**
         * Holds [min, max]; minCount reads index 0 and maxCount index 1, so an array shorter than
         * two elements throws when maxCount is read.
         */
        @SerializedName("countRange")
        @Suppress("ArrayInDataClass")
        internal var countRange: Array<Int> = arrayOf(1, 1)

        internal var mediaType: Array<String> = arrayOf("image", "video")

        @SerializedName("extraBizData")
        var extraBizData: String = ""

        @SerializedName("camera")
        internal var camera: String = "back"

        @SerializedName("showUploadTips")
        var showUploadTips: Boolean = false

        @SerializedName("useSystemAlbum")
        var useSystemAlbum: Boolean = false

        @SerializedName("minDuration")
        var minDuration: Float = 0f

        @SerializedName("maxDuration")
        var maxDuration: Float = 60f

        @SerializedName("sameSelected")
        var sameSelected: Boolean = false

        /**
         * Any value other than "back" selects the front camera, e.g. "front" or "" both give true.
         */
        val frontCamera: Boolean
            get() = camera != "back"

        val maxCount: Int
            get() = countRange[1]

        val minCount: Int
            get() = countRange[0]

        companion object {
            const val SOURCE_ALBUM = "album"
            const val SOURCE_CAMERA = "camera"
        }
    }

    /**
     * One picked file. It is serialised into the page's tempFiles list and is Parcelable, so
     * pickers can return it in the "media_chooser_result" extra.
     */
    class MediaChooserResult @JvmOverloads constructor(
        @SerializedName(value = "tempFilePath")
        private var tempFilePath: String?,
        @SerializedName("fileType")
        private var fileType: String?,
        @SerializedName("url")
        private var url: String? = null
    ) : Parcelable {

        /**
         * id and size are derived from tempFilePath in init and are not parcelled; they are
         * recomputed when the object is rebuilt from a parcel. size is the file length at
         * construction time, 0 for a missing file.
         */
        @SerializedName("id")
        private val id: String?

        @SerializedName("size")
        private val size: Long?

        init {
            id = tempFilePath?.let { FileNameGenerator.generate(it) }
            size = tempFilePath?.let { File(it).length() }
        }

        /**
         * Reads the three strings in the same order writeToParcel writes them; changing one order
         * without the other swaps fields.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(), parcel.readString(), parcel.readString()
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tempFilePath)
            parcel.writeString(fileType)
            parcel.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<MediaChooserResult> {
            override fun createFromParcel(parcel: Parcel): MediaChooserResult {
                return MediaChooserResult(parcel)
            }

            override fun newArray(size: Int): Array<MediaChooserResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
