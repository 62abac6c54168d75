package com.renvozo.lib.videocache3.bean

/**
 * 原始链接
 */
data class SourceUrl(
        val sourceUrl: String
) {

}
