package com.renvozo.vchatbeauty.album.bean

import android.net.Uri
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.vchatbeauty.album.R

/**
 * A folder of the media store (bucketId -100 stands for all of it): its newest item is the cover,
 * with the count of its pictures and videos.
 */
class AlbumBucket(
    /** The file name of the cover. */
    var displayName: String?,
    /** The path of the cover. */
    var thumbPath: String?,
    val bucketId: Long,
    val bucketName: String?,
    /** The folder's path. */
    val bucketPath: String?,
    /** The number of items. */
    var count: Int?
) {
    var imageCount = 0
    var videoCount = 0
    var modifiedDate = 0L
    var uri: Uri? = null

    /** The title shown for the bucket. */
    val name: String
        get() = if (bucketId == BUCKET_ID_ALL) ResourcesUtils.getString(R.string.album_bucket_all) else bucketName ?: ""

    /** What the cover is loaded from: its content uri, else its path. */
    val cover: Any?
        get() = uri ?: thumbPath

    val mediaCount: Int
        get() = count ?: 0

    /**
     * Adds the videos of the same folder to this bucket: the counts add up and the newer cover
     * wins.
     */
    fun merge(video: AlbumBucket?): AlbumBucket {
        video ?: return this
        videoCount = video.videoCount
        count = mediaCount + video.mediaCount
        if (video.modifiedDate > modifiedDate) {
            displayName = video.displayName
            thumbPath = video.thumbPath
            uri = video.uri
            modifiedDate = video.modifiedDate
        }
        return this
    }

    /** Buckets are the same folder when their ids are equal. */
    override fun equals(other: Any?): Boolean = other is AlbumBucket && other.bucketId == bucketId

    override fun hashCode(): Int = bucketId.hashCode()

    override fun toString(): String = "AlbumBucket(id=$bucketId, name=$bucketName, path=$bucketPath, count=$count)"

    companion object {
        const val BUCKET_ID_ALL = -100L
    }
}
