/*
 * Describes one slice download: the byte range from start to end of a file of fileLength bytes, a
 * mutable offset, and the read task that asked for it.
 */
package com.renvozo.lib.videocache3.download

import com.renvozo.lib.videocache3.bean.VideoUrl

internal class FileRequest(
    var url: String,
    val videoUrl: VideoUrl,
    val sourceUrlFileName: String,
    val start: Long,
    val end: Long,
    var offset: Long,
    val fileLength: Long,
    val readTask: FileSliceReadTask
) {
    /**
     * Left out of equals and hashCode, so cancelling a request does not change its identity.
     */
    var cancelled = false

    /**
     * Equality compares every constructor field, including the mutable url and offset, so changing
     * either makes the request unequal to a copy taken earlier.
     */
    override fun equals(other:Any?):Boolean {
        if (this === other) {
            return true
        }
        if (other is FileRequest) {
            return url == other.url && videoUrl == other.videoUrl
                    && sourceUrlFileName == other.sourceUrlFileName && start == other.start
                    && end == other.end && offset == other.offset && fileLength == other.fileLength
                    && readTask == other.readTask
        }
        return false
    }

    /**
     * Folds the same fields that equals compares, each multiplied by 31, so equal requests always
     * have equal hashes.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + videoUrl.hashCode()
        result = 31 * result + sourceUrlFileName.hashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + offset.hashCode()
        result = 31 * result + fileLength.hashCode()
        result = 31 * result + readTask.hashCode()
        return result
    }

    override fun toString(): String {
        return "[FileDownloadTask] Range:$start-$end/$fileLength"
    }
}
