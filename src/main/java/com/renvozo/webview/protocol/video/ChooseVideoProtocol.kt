/*
 * Lets a web page pick or record videos and returns them as cached files with thumbnails. execute
 * parses the page's parameters into VideoChooserParams, which it stores, and then opens a
 * camera-or-album chooser, the camera, or an album, depending on sourceType. The host's camera and
 * album callbacks either start an ActivityResultFragment or hand back URIs directly. Either way
 * the results land in onActivityResult. That method gathers the URIs up to maxCount, copies each
 * one to the cache on an IO coroutine and sends the "tempFiles" list to JavaScript.
 */
package com.renvozo.webview.protocol.video

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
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
import com.renvozo.webview.protocol.Meta
import com.renvozo.webview.protocol.WebViewResult
import com.renvozo.webview.protocol.media.ChooseMediaProtocol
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
 * 视频选择协议，
 *
 * 引用协议 {@link ChooseMediaProtocol}
 */
class ChooseVideoProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) :
    MTScript(activity, commonWebView, protocol), ActivityResultFragment.ActivityResultCallback {

    companion object

    /**
     * Assigned in onReceiveValue before any chooser opens; chooseVideo, startCamera,
     * onActivityResult and sendResult all read it, so they must not run before the parameters
     * arrive.
     */
    private lateinit var videoChooserParams: VideoChooserParams

    /**
     * URI the host camera supplied along with its intent; onActivityResult leaves it out of the
     * picked URIs.
     */
    private var cameraOutputUri: Uri? = null
    /**
     * File URI built from the camera output path; used only when a result yields no other URI.
     */
    private var cameraFileUri: Uri? = null

    /**
     * Gson fills this from the page's JSON, so any field the page leaves out keeps the default
     * written here.
     */
    class VideoChooserParams : UnProguard {
        /**
         * @paramCN 选择器的来源类型
         * @paramEN the source type of chooser
         * @example ["album", "camera"]
         * @required NO
         */
        @SerializedName(value = "sourceType")
        internal var sourceType: Array<String> = arrayOf("album", "camera")


        /**
         * @paramCN 使用前置/后置摄像头
         * @paramEN front or back camera
         * @options front,back
         * @example back
         * @required NO
         */
        @SerializedName(value = "camera")
        var camera: String = "back"


        /**
         * @paramCN 可选视频拍摄的最大时间。（单位: 秒）
         * @paramEN set maximum camera duration(second).
         * @default 60
         * @required NO
         */
        @SerializedName(value = "maxDuration")
        var maxDuration: Float = 60f

        /**
         * @paramCN 最小可拍摄视频时长（单位: 秒）
         * @paramEN set mim video duration(second).
         * @default 0
         * @required NO
         */
        @SerializedName(value = "minDuration")
        var minDuration: Float = 0f

        /**
         * @paramCN 选择视频数量范围(最小值, 最大值)
         * @paramEN video count range(min, max)
         * @default [1,1]
         * @required NO
         */
        @SerializedName(value = "countRange")
        internal var countRange: Array<Int> = arrayOf(1, 1)

        /**
         * @paramCN 是否允许选择相同素材
         * @paramEN whether to allow choose the same video .
         * @default false
         * @required NO
         */
        @SerializedName(value = "sameSelected")
        var sameSelected: Boolean = false

        /**
         * @paramCN 是否展示上传提示弹窗
         * @paramEN whether to show the upload pop tips.
         * @default false
         * @required NO
         */
        @SerializedName(value = "showUploadTips")
        var showUploadTips: Boolean = false

        /**
         * @paramCN 业务线自定义的数据
         * @paramEN extra business information data
         * @required NO
         */
        @SerializedName(value = "extraBizData")
        var extraBizData: String = ""

        /**
         * @paramCN 是否使用系统相册
         * @paramEN whether to use system album
         * @default false
         * @required NO
         */
        @SerializedName(value = "useSystemAlbum")
        var useSystemAlbum: Boolean = false

        constructor()

        /**
         * Copies every shared field from the generic media parameters so video-only handling can
         * reuse them.
         */
        constructor(mediaChooserParams: ChooseMediaProtocol.MediaChooserParams) {
            this.sourceType = mediaChooserParams.sourceType
            this.camera = mediaChooserParams.camera
            this.maxDuration = mediaChooserParams.maxDuration
            this.minDuration = mediaChooserParams.minDuration
            this.countRange = mediaChooserParams.countRange
            this.sameSelected = mediaChooserParams.sameSelected
            this.showUploadTips = mediaChooserParams.showUploadTips
            this.extraBizData = mediaChooserParams.extraBizData
            this.useSystemAlbum = mediaChooserParams.useSystemAlbum
        }

        /**
         * True for any value other than exactly "back", so "front" and unknown values both give
         * true.
         */
        val frontCamera: Boolean
            get() = camera != "back"

        /**
         * countRange is read as [min, max]; with the default [1, 1] both maxCount and minCount are
         * 1.
         */
        val maxCount: Int
            get() = countRange[1]

        val minCount: Int
            get() = countRange[0]

    }


    /**
     * Returns true on every path; in basic mode it replies with code 401001 and never reads the
     * parameters.
     */
    override fun execute(): Boolean {
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        requestParams(object : MTScript.MTScriptParamsCallback<VideoChooserParams>(VideoChooserParams::class.java) {
            // A parse failure is reported to the page as code 400, with the exception text and the
            // raw parameter string.
            override fun onReceiveRawValue(params: String?) {
                try {
                    val videoChooserParam = GsonHelper.fromJson(params, VideoChooserParams::class.java)
                    onReceiveValue(videoChooserParam)
                } catch (e: Exception) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(400, e.toString(), params)))
                }
            }

            override fun onReceiveValue(model: VideoChooserParams) {
                val hostActivity = this@ChooseVideoProtocol.activity
                // ChooserFragment.show needs a supportFragmentManager and the launch helpers need
                // a FragmentActivity, so other hosts end here without a callback.
                if (hostActivity !is FragmentActivity) {
                    return
                }
                // Stored before branching so the later camera, album and result callbacks can read
                // it.
                videoChooserParams = model
                // Both sources show a chooser dialog, and a single source opens directly. A
                // sourceType with neither value opens nothing.
                if (model.sourceType.contains("camera") && model.sourceType.contains("album")) {
                    val chooserFragment = ChooserFragment(1)
                    chooserFragment.setOnClickListener { view: View ->
                        handleChooserClick(hostActivity, chooserFragment, view)
                    }
                    chooserFragment.show(hostActivity.supportFragmentManager, "ChooserFragment")
                } else if (model.sourceType.contains("camera")) {
                    startCamera(hostActivity, webView)
                } else if (model.sourceType.contains("album")) {
                    chooseVideo(hostActivity, webView)
                }
            }

            private fun handleChooserClick(hostActivity: Activity, chooserFragment: ChooserFragment, view: View) {
                // Cancel sends an empty tempFiles list. The dialog is dismissed after any click,
                // including taps on other views.
                when (view.id) {
                    R.id.tv_camera -> {
                        startCamera(hostActivity as FragmentActivity, webView)
                    }
                    R.id.tv_gallery -> {
                        chooseVideo(hostActivity as FragmentActivity, webView)
                    }
                    R.id.tv_cancel -> {
                        // 取消
                        sendResult(null)
                    }
                }
                chooserFragment.dismissAllowingStateLoss()
            }
        })
        return true
    }

    private fun chooseVideo(hostActivity: FragmentActivity, webView: CommonWebView) {
        // The system album is used only when the host supports it and the page asks for it.
        // Otherwise the host's own album answers with either an intent to launch or a finished URI
        // list.
        if (appCommandScriptListener.supportSystemAlbum() && videoChooserParams.useSystemAlbum) {
            // 使用系统相册
            val intent: Intent = appCommandScriptListener.getSystemAlbumIntent("video/*", videoChooserParams.maxCount)
            val fragment = ActivityResultFragment(intent, this)
            fragment.start(hostActivity)
        } else {
            // 使用自定义相册
            appCommandScriptListener.openVideoAlbum(hostActivity, webView,
                    videoChooserParams) { intent, uriList ->
                if (intent != null) {
                    val fragment = ActivityResultFragment(intent, this)
                    fragment.start(hostActivity)
                } else if (uriList != null) {
                    // Direct URIs are packed into ClipData so that onActivityResult reads them the
                    // same way as a picker result. The first URI creates the clip and the rest are
                    // appended; an empty list leaves clipData null.
                    val data = Intent()
                    var clipData: ClipData? = null
                    uriList.forEachIndexed { index, uri ->
                        if (index == 0) {
                            clipData = ClipData("", arrayOf("video/*"), ClipData.Item(uri))
                        } else {
                            clipData?.addItem(ClipData.Item(uri))
                        }
                    }
                    data.clipData = clipData
                    onActivityResult(Activity.RESULT_OK, data)
                } else {
                    // The host gave neither an intent nor URIs, so the page gets code 403 and an
                    // empty list.
                    evaluateJavascript(WebViewResult(handlerCode,
                            Meta(403,
                                    "not support",
                                    videoChooserParams),
                            mapOf("tempFiles" to listOf<VideoItem>())))
                }
            }
        }
    }

    private fun startCamera(hostActivity: FragmentActivity, webView: CommonWebView) {
        // The host answers in one of three ways: an intent to launch, a finished output path, or a
        // content URI. Failing all three, the page gets code 403.
        appCommandScriptListener.openVideoCamera(hostActivity, webView,
                videoChooserParams) { intent, outputPath, uri ->
            if (intent != null) {
                // Both values are kept for the coming onActivityResult: the URI to exclude and the
                // file as a fallback.
                cameraOutputUri = uri
                if (!outputPath.isNullOrEmpty()) {
                    cameraFileUri = Uri.fromFile(File(outputPath))
                }
                val fragment = ActivityResultFragment(intent, this)
                fragment.start(hostActivity)
            } else if (!outputPath.isNullOrEmpty()) {
                // The recording already exists at outputPath, so it is delivered straight away as
                // a successful result.
                val data = Intent()
                data.data = Uri.fromFile(File(outputPath))
                onActivityResult(Activity.RESULT_OK, data)

            } else if (uri != null) {
                val data = Intent()
                data.data = uri
                onActivityResult(Activity.RESULT_OK, data)
            } else {
                evaluateJavascript(WebViewResult(handlerCode,
                        Meta(403,
                                "not support",
                                videoChooserParams),
                        mapOf("tempFiles" to listOf<VideoItem>())))
            }
        }
    }

    override fun onActivityResult(resultCode: Int, data: Intent?) {
        Utils.logDebug("chooseVideo", "onActivityResult")
        // Any non-OK result, such as a cancel, replies with an empty list and clears the camera
        // state so the next call starts fresh.
        if (resultCode != Activity.RESULT_OK) {
            sendResult(null)
            cameraFileUri = null
            cameraOutputUri = null
            return
        }
        val uriList = mutableListOf<Uri>()
        val maxSize = videoChooserParams.maxCount
        // URIs are taken from the first source that yields any: this string-list extra, then
        // clipData together with data.data, then cameraFileUri.
        val urlList = data?.getStringArrayListExtra("video_chooser_result")
        urlList?.forEach {
            // A maxCount of 0 or less means no cap. With maxCount 2 and three strings, only the
            // first two are kept.
            if (maxSize <= 0 || uriList.size < maxSize) {
                // Strings starting with "content" or "file" are parsed as URIs; anything else is
                // treated as a plain file path.
                val uri = if (it.startsWith("content") || it.startsWith("file")) {
                    // 用户存储 Uri
                    Uri.parse(it)
                } else {
                    // 应用存储
                    Uri.fromFile(File(it))
                }
                uriList.add(uri)
            }
        }

        if (uriList.isEmpty()) {
            val clipData = data?.clipData
            val clipCount = clipData?.itemCount ?: 0
            if (clipCount > 0) {
                for (i in 0 until clipCount) {
                    // Clip items follow the same cap. The camera's own output URI is skipped.
                    if (maxSize > 0 && uriList.size >= maxSize) {
                        break
                    }
                    val uri = clipData!!.getItemAt(i).uri
                    if (uri != cameraOutputUri) {
                        uriList.add(uri)
                    }
                }
            }
            data?.data?.let {
                // The single data URI is added only if it is not the camera output and not already
                // listed from the clip.
                if (it != cameraOutputUri && !uriList.contains(it)) {
                    uriList.add(it)
                }
            }
        }

        if (uriList.isEmpty()) {
            cameraFileUri?.let { file ->
                uriList.add(file)
            }
        }
        // Cleared after use so a later result cannot pick up this call's camera file.
        cameraFileUri = null
        cameraOutputUri = null

        // If the web view is gone, no copy is made and no result is sent.
        val webView = this.webView ?: return

        // Copying and thumbnail work run on the IO dispatcher inside the web view's scope.
        // sendResult is called once after the loop, even if every item was skipped.
        webView.viewScope.launch(Dispatchers.IO) {
            val videoItems = mutableListOf<VideoItem>()
            uriList.forEach {
                val savePath = copyVideoToCache(webView.context.contentResolver, it)
                Utils.logDebug("chooseVideo", "savePath $savePath")
                // An item is dropped if its cached file is missing or empty, or if no thumbnail
                // path comes back.
                if (savePath.isNullOrEmpty() || !(File(savePath).exists()) || File(savePath).length() <= 0) {
                    return@forEach
                }

                val videoThumbPath = Utils.getVideoThumbPath(webView, savePath)
                Utils.logDebug("chooseVideo", "videoThumbPath $videoThumbPath")
                if (videoThumbPath.isNullOrEmpty()) {
                    return@forEach
                }
                videoItems.add(VideoItem(savePath, File(savePath).length(), videoThumbPath))
            }
            sendResult(videoItems)
        }
    }

    private fun sendResult(videoItemList: List<VideoItem>?) {
        // A null list becomes an empty "tempFiles" array, so cancel and empty results share one
        // reply shape.
        evaluateJavascript(WebViewResult(handlerCode,
                Meta(params = videoChooserParams),
                mapOf("tempFiles" to (videoItemList ?: listOf()))))
    }

    override fun isNeedProcessInterval() = true

    /**
     * 复制至缓存目录中
     */
    private fun copyVideoToCache(resolver: ContentResolver, uri: Uri): String? {
        // With no activity there is no context for path lookup, so nothing is copied.
        val context: Context = activity ?: return null

        // The generated name is based on the URI path; a null name stops the copy.
        val fileName = FileNameGenerator.generate(uri.path) ?: return null





        var savePath: String? = null
        val filePath = MTCommandWebH5Utils.getRealPathFromUri(context, uri)
        // A readable real path is returned as it is, so no cache copy is made for it.
        if (!filePath.isNullOrEmpty() && File(filePath).exists() && Utils.isReadable(filePath)) {
            savePath = filePath
            return savePath // 文件可直接使用时无需复制
        }
        val fileExt = getFileExtension(resolver, uri)
        // For example, name "v", web view hash 42 and extension "mp4" give "v42.mp4". The hash
        // keeps names from different web views apart.
        val saveFileName = "$fileName${webView?.hashCode()}.$fileExt"
        savePath = FileCacheManager.getCacheFilePath(webView, saveFileName)
        // An existing cache file with this name is reused without copying again.
        if (File(savePath).exists()) {
            return savePath
        }
        try {
            if (StreamUtils.copyStream(resolver.openInputStream(uri), FileOutputStream(savePath))) {
                return savePath
            }
            // If copyStream reports failure, the partly written file is removed. Exceptions are
            // only logged, and both cases return null.
            File(savePath).delete()
        } catch (e: Exception) {
            Utils.logError("chooseVideo", e.toString(), e)
        }
        return null
    }

    private fun getFileExtension(resolver: ContentResolver, uri: Uri): String {
        // For file URIs the extension comes from the path, which can be empty when the name has no
        // dot.
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return File(uri.path!!).extension
        }
        val mimeType: String? = resolver.getType(uri)


        var extension: String? = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        if (extension == null && mimeType != null && mimeType.isNotEmpty()) {
            val end = mimeType.indexOf("/")
            // The MIME subtype is used only when at least two characters follow the slash.
            // "video/x-abc" gives "x-abc", while "video/a" falls through.
            if (end > 0 && end < mimeType.length - 2) {
                extension = mimeType.substring(end + 1)
            }
        }
        if (extension == null) {
            // With no type or no usable subtype, the extension falls back to "mp4".
            extension = "mp4"
        }
        return extension
    }

}
