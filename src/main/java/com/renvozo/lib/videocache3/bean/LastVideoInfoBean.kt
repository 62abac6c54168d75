package com.renvozo.lib.videocache3.bean

import androidx.annotation.Keep

/**
 * 上一次解析真实链接的视频子项内容
 *
 * @param sourceUrlName 原始链接
 * @param realUrlName 上次下载的真实链接
 * @param mime 上次下载的真实链接的 mime_type
 * @param length 上次下载的真实链接的长度
 */
@Keep
data class LastVideoInfoBean(
    val sourceUrlName: String,
    var length: Int,
    var mime: String?,
    var realUrlName: String
)
