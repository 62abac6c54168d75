/*
 * Holds one photo or video item from the album, whether it was built with the primary constructor
 * plus property assignments or with one of the three secondary constructors. The 10-argument
 * constructor makes a picture (type 0, duration 0) and the 11-argument one makes a video (type 1).
 * Both delegate to the 12-argument constructor, which fills every field. Identity rests only on
 * imageUri, so collections treat two items with the same Uri as one item.
 */
package com.renvozo.vchatbeauty.data.bean.album

import android.net.Uri
import com.renvozo.library.util.Debug.Debug
import com.renvozo.vchatbeauty.appconfig.ConfigHelper

/**
 * @desc: 相册数据模型
 */
class AlbumMedia() {
    var bucketId = 0L
    var bucketName: String? = null
    var imageId = 0L
    var imageName: String? = null
    var imagePath: String? = null
    var imageUri: Uri? = null
    var duration: Long = 0L
    /**
     * isPicture and isVideo test for exactly 0 and 1, so any other value makes both return false.
     */
    var type = 0 //0:图片 1:视频
    var modifiedDate: Long = 0L
    var mineType: String? = null
    var width = 0
    var height = 0
    /**
     * needVideoSizeFixed stays true for a video until this flag is set to true.
     */
    var isFixedVideoSize = false
    var canPlay = true
    var displayTips: String? = null

    /**
     * Picture form: forwards duration 0 and type 0 to the full constructor.
     */
    constructor(bucketId: Long,
                bucketName: String?,
                imageId: Long,
                imageName: String?,
                imagePath: String?,
                imageUri: Uri?,
                modifiedDate: Long,
                mineType: String?,
                width: Int,
                height: Int) : this(bucketId, bucketName, imageId, imageName, imagePath, imageUri,
            0L, modifiedDate, mineType, width, height, 0)

    /**
     * Video form: same as the picture form but with a duration and type 1.
     */
    constructor(bucketId: Long,
                bucketName: String?,
                imageId: Long,
                imageName: String?,
                imagePath: String?,
                imageUri: Uri?,
                duration: Long,
                modifiedDate: Long,
                mineType: String?,
                width: Int,
                height: Int) : this(bucketId, bucketName, imageId, imageName, imagePath, imageUri,
            duration, modifiedDate, mineType, width, height, 1)

    /**
     * Calls the primary constructor first, so the fields not passed here (isFixedVideoSize false,
     * canPlay true, displayTips null) keep their defaults.
     */
    constructor(bucketId: Long,
                bucketName: String?,
                imageId: Long,
                imageName: String?,
                imagePath: String?,
                imageUri: Uri?,
                duration: Long,
                modifiedDate: Long,
                mineType: String?,
                width: Int,
                height: Int,
                type: Int) : this() {
        this.bucketId = bucketId
        this.bucketName = bucketName
        this.imageId = imageId
        this.imageName = imageName
        this.imagePath = imagePath
        this.imageUri = imageUri
        this.duration = duration
        this.type = type
        this.modifiedDate = modifiedDate
        this.mineType = mineType
        this.width = width
        this.height = height
        // Builds the full toString for every new item, but only while the isTestApiHost config
        // flag is on.
        if (ConfigHelper.isTestApiHost()) {
            Debug.verbose("AlbumMedia", "AlbumMediaItem: $this")
        }
    }

    /**
     * 判断AlbumMedia对象和当前对象是否相等的
     */
    override fun equals(other: Any?): Boolean {
        // Only imageUri is compared, so items whose names, paths or sizes differ but which share a
        // Uri are treated as duplicates.
        return imageUri == (other as? AlbumMedia)?.imageUri
    }

    /**
     * Hashes the same single field as equals to keep the two consistent; a null Uri hashes to 0.
     */
    override fun hashCode(): Int = imageUri?.hashCode() ?: 0

    fun isPicture() = type == 0
    fun isVideo() = type == 1

    fun needVideoSizeFixed() = isVideo() && !isFixedVideoSize

    /**
     * Feeds the constructor's verbose log; isFixedVideoSize is not included.
     */
    override fun toString(): String {
        return "AlbumMedia(mBucketId=$bucketId, mBucketName=$bucketName, mImageId=$imageId, " +
                "mImageName=$imageName, mImagePath=$imagePath, mImageUri=$imageUri, " +
                "mModifiedDate=$modifiedDate, mDuration=$duration, mType=$type, width=$width, " +
                "height=$height, mMineType=$mineType, mCanPlay=$canPlay, mDisPlayTips=$displayTips)"
    }
}
