/*
 * Room entity for one cached video file, keyed by its filename, with the lengths and URLs that
 * VideoCacheDBHelper stores and caches. Equality and hashing use only id, length, mime, sourceUrl
 * and url.
 */
package com.danikula.videocache.lib3.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 视频文件信息。
 */
@Entity
@Keep
data class VideoInfoEntity(
    /**
     * 主键，文件名。
     */
    @PrimaryKey
    val id: String,
    /**
     * 内容长度。
     */
    @ColumnInfo
    var length: Int,
    /**
     * 视频类型。
     */
    @ColumnInfo
    var mime: String?,
    /**
     * 原始下载url。
     */
    @ColumnInfo
    var sourceUrl: String,
    /**
     * 真实下载url。
     */
    @ColumnInfo
    var url: String
) {
    /**
     * 实际下载的 header url
     */
    @ColumnInfo
    var headerUrl: String? = null

    /**
     * 拼接之前 url 是否存在
     */
    @ColumnInfo
    var dispatchUrlExistsBefore = 0

    /**
     * The same reference is equal at once; otherwise all five constructor fields must match. mime
     * is compared null-safely, so two null values count as equal. headerUrl and
     * dispatchUrlExistsBefore are ignored, so entities differing only in those compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is VideoInfoEntity) {
                if (id.equals(other.id)) {
                    if (length.equals(other.length)) {


                        if (mime.equals(other.mime)) {
                            if (sourceUrl.equals(other.sourceUrl)) {
                                if (url.equals(other.url)) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            return false
        }
        return true
    }

    /**
     * Combines the same five fields that equals compares, multiplying by 31 at each step; a null
     * mime contributes 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + length
        result = result * 31 + (mime?.hashCode() ?: 0)
        result = result * 31 + sourceUrl.hashCode()
        result = result * 31 + url.hashCode()
        return result
    }

    /**
     * Omits headerUrl and dispatchUrlExistsBefore.
     */
    override fun toString(): String {
        return "source:${sourceUrl},id:${id},content-length:${length},mime:${mime},url:${url}"
    }

}
