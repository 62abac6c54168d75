/*
 * Holds media picker options, either parsed from JSON or copied from a
 * ChooseMediaProtocol.MediaChooserParams, and derives count limits and camera facing from them.
 */
package com.renvozo.webview.protocol

import com.google.gson.annotations.SerializedName
import com.renvozo.webview.protocol.media.ChooseMediaProtocol
import com.renvozo.webview.utils.UnProguard

/**
 * 选择图片接口的入参
 */
class ChooseImageParams : UnProguard {

    // 图片张数
    @SerializedName("count")
    private var count = 1

    /***
     * 图片尺寸类型，默认 original 为原始图片。
     */
    @SerializedName("sizeType")
    internal var sizeType: String = "original"

    /**
     * album 从相册中选择。
     * camera 使用相机拍照。
     */
    @SerializedName("sourceType")
    internal var sourceType: Array<String> = arrayOf("album", "camera")

    constructor()

    /**
     * Copies only these five fields, so count, sizeType, sourceType and useSystemAlbum keep their
     * defaults.
     */
    constructor(mediaChooserParams: ChooseMediaProtocol.MediaChooserParams) : this() {
        countRange = mediaChooserParams.countRange
        sameSelected = mediaChooserParams.sameSelected
        showUploadTips = mediaChooserParams.showUploadTips
        extraBizData = mediaChooserParams.extraBizData
        camera = mediaChooserParams.camera
    }

    // 数量范围， 如 [3,9]
    @SerializedName("countRange")
    internal var countRange: Array<Int> = arrayOf(1, 1)

    @SerializedName("extraBizData")
    var extraBizData = ""

    @SerializedName("camera")
    var camera = "back"

    @SerializedName("sameSelected")
    var sameSelected = false

    @SerializedName("showUploadTips")
    var showUploadTips = false

    /**
     * Relies on countRange having at least two entries.
     */
    val minCount: Int
        get() = countRange[0]

    /**
     * The upper bound is never below count. With countRange [1,9] and count 1 it is 9; with [3,2]
     * and count 5 it is 5.
     */
    val maxCount: Int
        get() = countRange[1].coerceAtLeast(count)

    @SerializedName("useSystemAlbum")
    var useSystemAlbum = false

    /**
     * Any value other than exactly "back" selects the front camera.
     */
    val frontCamera: Boolean
        get() = camera != "back"
}
