/*
 * Carries the album picker's settings, such as selection limits, extra query clauses, media type,
 * grid column counts, the current material and preselected items. Callers set only the values they
 * need on a Builder, and unset values keep the Builder's defaults. build() passes all sixteen
 * values to the primary constructor, and the init block copies them into mutable properties that
 * can still be changed later. The companion object holds the default column counts, the "no limit"
 * duration constant and a nullable shared instance slot.
 */
package com.renvozo.vchatbeauty.data.bean.album

import android.content.pm.ActivityInfo
import com.renvozo.vchatbeauty.data.LocalShopMaterialHelper

/**
 * @desc: 相册可选参数配置数据模型
 */
class OptionalArgs(
    maxSelected: Int,
    minSelected: Int,
    addSelection: Array<String>?,
    addSelectionArgs: Array<String>?,
    autoPlay: Boolean,
    isPortrait: Boolean,
    bucketPath: String,
    mediaType: Int,
    thumbPortraitColumns: Int,
    thumbLandscapeColumns: Int,
    bucketPortraitColumns: Int,
    bucketLandscapeColumns: Int,
    materialId: String,
    selectedMediaList: List<AlbumMedia>,
    importVideoMaxDuration: Int,
    needShowNonVipTips: Boolean
) {
    /**
     * 最大可选择数量
     */
    var maxSelected: Int

    /**
     * 最小可选择数量
     */
    var minSelected: Int

    /**
     * 拼接的数据库查询规则
     */
    var addSelection: Array<String>?

    /**
     * 拼接的数据库查询规则对应的参数
     */
    var addSelectionArgs: Array<String>?

    /**
     * 是否视频自动播放
     */
    var autoPlay: Boolean

    /**
     * 是否是竖屏启动的，默认竖屏
     */
    var isPortrait: Boolean

    /**
     * 预选择的bucket path,默认是相册的All选项
     */
    var bucketPath: String

    /**
     * 需要显示的媒体文件类型, 默认图片和视频都显示
     */
    var mediaType: Int

    /**
     * 相册数据的列表缩略图竖屏显示的列数
     */
    var thumbPortraitColumns: Int

    /**
     * 相册数据的列表缩略图横屏显示的列数
     */
    var thumbLandscapeColumns: Int

    /**
     * bucket列表竖屏显示的列数
     */
    var bucketPortraitColumns: Int

    /**
     * bucket列表横屏显示的列数
     */
    var bucketLandscapeColumns: Int

    /**
     * 使用的当前素材
     */
    var materialId: String

    /**
     * 需要进行选中标记的数据
     */
    var selectedMediaList: List<AlbumMedia>

    /**
     * 导入视频最大时长，0为无限制
     */
    var importVideoMaxDuration: Int

    /**
     * 显示非会员可用提示的开关
     */
    var needShowNonVipTips: Boolean

    /**
     * Derived on each read; for example, isPortrait = false yields
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
     */
    val orientation: Int
        get() = if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    /**
     * Each setter stores its value and returns the same Builder for chaining. build() can be
     * called more than once, and every call creates a new OptionalArgs that shares the same array
     * and list references held by the Builder.
     */
    class Builder {
        /**
         * With both limits at 1 by default, the picker expects exactly one item unless the caller
         * changes them.
         */
        private var maxSelected = 1
        private var minSelected = 1
        private var addSelection: Array<String>? = null
        private var addSelectionArgs: Array<String>? = null
        private var autoPlay = false
        private var isPortrait = true
        /**
         * This placeholder path is the default the field documentation describes as the "All"
         * bucket; setBucketPath replaces it.
         */
        private var bucketPath: String = "#BUCKET_ALL_PATH#"
        /**
         * The default of 2 is the value the field documentation describes as showing both pictures
         * and videos.
         */
        private var mediaType = 2
        private var thumbPortraitColumns = DEFAULT_THUMB_PORTRAIT_COLUMNS
        private var thumbLandscapeColumns = DEFAULT_THUMB_LANDSCAPE_COLUMNS
        private var bucketPortraitColumns = DEFAULT_BUCKET_PORTRAIT_COLUMNS
        private var bucketLandscapeColumns = DEFAULT_BUCKET_LANDSCAPE_COLUMNS
        /**
         * Evaluated when each Builder is created, so LocalShopMaterialHelper is consulted even if
         * setMaterialId overrides the value afterwards.
         */
        private var materialId: String = LocalShopMaterialHelper.getDefaultLocalMaterialId()
        /**
         * Each Builder starts with its own empty list, so an unset selection is empty, never null.
         */
        private var mediaList: List<AlbumMedia> = ArrayList<AlbumMedia>()
        /**
         * Defaults to 0, meaning imports of any length are allowed.
         */
        private var importVideoMaxDuration = NO_LIMIT_VIDEO_MAX_DURATION
        private var needShowNonVipTips = false

        /**
         * 设置最大可选择数量
         */
        fun setMaxSelected(maxSelected: Int): Builder {
            this.maxSelected = maxSelected
            return this
        }

        /**
         * 设置最小可选择数量
         */
        fun setMinSelected(minSelected: Int): Builder {
            this.minSelected = minSelected
            return this
        }

        /**
         * 设置拼接的数据库查询规则
         */
        fun setAddSelection(addSelection: Array<String>? = null, addSelectionArgs: Array<String>? = null): Builder {
            // Both parameters default to null, so calling setAddSelection() with no arguments
            // clears any clause and its arguments set earlier.
            this.addSelection = addSelection
            this.addSelectionArgs = addSelectionArgs
            return this
        }

        /**
         * 设置是否使用此配置参数进行视频自动播放
         */
        fun setAutoPlay(autoPlay: Boolean): Builder {
            this.autoPlay = autoPlay
            return this
        }

        /**
         * 设置是否是竖屏启动的，默认竖屏
         */
        fun setPortrait(isPortrait: Boolean): Builder {
            this.isPortrait = isPortrait
            return this
        }

        /**
         * 设置预选择的bucket path,默认是相册的All选项
         */
        fun setBucketPath(bucketPath: String): Builder {
            this.bucketPath = bucketPath
            return this
        }

        /**
         * 设置需要显示的媒体文件类型, 默认图片和视频都显示
         */
        fun setMediaType(mediaType: Int): Builder {
            this.mediaType = mediaType
            return this
        }

        /**
         * 设置相册数据缩略图竖屏和横屏的显示列数
         */
        fun setThumbColumns(
            thumbPortraitColumns: Int = DEFAULT_THUMB_PORTRAIT_COLUMNS,
            thumbLandscapeColumns: Int = DEFAULT_THUMB_LANDSCAPE_COLUMNS
        ): Builder {
            // Both parameters have defaults, so setThumbColumns(4) sets portrait to 4 and also
            // resets landscape to 6, even if landscape was set before.
            this.thumbPortraitColumns = thumbPortraitColumns
            this.thumbLandscapeColumns = thumbLandscapeColumns
            return this
        }

        /**
         * 设置bucket竖屏和横屏的显示列数
         * @param bucketPortraitColumns 竖屏
         * @param bucketLandscapeColumns 横屏
         */
        fun setBucketColumns(
            bucketPortraitColumns: Int = DEFAULT_BUCKET_PORTRAIT_COLUMNS,
            bucketLandscapeColumns: Int = DEFAULT_BUCKET_LANDSCAPE_COLUMNS
        ): Builder {
            // As with thumbnails, naming only one argument, such as bucketLandscapeColumns = 5,
            // puts the other back to its default (portrait 2).
            this.bucketPortraitColumns = bucketPortraitColumns
            this.bucketLandscapeColumns = bucketLandscapeColumns
            return this
        }

        /**
         * 设置当前素材
         */
        fun setMaterialId(materialId: String): Builder {
            this.materialId = materialId
            return this
        }

        fun setSelectedMediaList(list: List<AlbumMedia>): Builder {
            // Stores the caller's list as given without copying it; build() passes it on as
            // selectedMediaList.
            this.mediaList = list
            return this
        }

        fun setImportVideoMaxDuration(importVideoMaxDuration: Int): Builder {
            // Pass NO_LIMIT_VIDEO_MAX_DURATION (0) to remove the cap.
            this.importVideoMaxDuration = importVideoMaxDuration
            return this
        }

        fun setNeedShowNonVipTips(needShowNonVipTips: Boolean): Builder {
            this.needShowNonVipTips = needShowNonVipTips
            return this
        }

        fun build(): OptionalArgs {
            // The arguments are positional and must stay in the primary constructor's parameter
            // order. Several of them share a type (Int, Boolean, Array), so a swap would still
            // compile.
            return OptionalArgs(
                maxSelected,
                minSelected,
                addSelection,
                addSelectionArgs,
                autoPlay,
                isPortrait,
                bucketPath,
                mediaType,
                thumbPortraitColumns,
                thumbLandscapeColumns,
                bucketPortraitColumns,
                bucketLandscapeColumns,
                materialId,
                mediaList,
                importVideoMaxDuration,
                needShowNonVipTips
            )
        }
    }

    companion object {
        /**
         * Mutable, nullable, process-wide slot for one OptionalArgs, so anything reading it must
         * handle null.
         */
        var instance: OptionalArgs? = null

        //默认相册列表缩略图竖屏显示的列数
        const val DEFAULT_THUMB_PORTRAIT_COLUMNS = 3

        //默认相册列表缩略图横屏显示的列数
        const val DEFAULT_THUMB_LANDSCAPE_COLUMNS = 6

        //默认bucket列表竖屏显示的列数
        const val DEFAULT_BUCKET_PORTRAIT_COLUMNS = 2

        //默认bucket列表横屏显示的列数
        const val DEFAULT_BUCKET_LANDSCAPE_COLUMNS = 4
        /**
         * 0 means imported videos have no maximum duration.
         */
        const val NO_LIMIT_VIDEO_MAX_DURATION = 0
    }

    /**
     * The properties above are declared without initializers, so this block is where they get
     * their values. Removing an assignment here stops the class from compiling, because the
     * property would never be initialised.
     */
    init {
        this.maxSelected = maxSelected
        this.minSelected = minSelected
        this.addSelection = addSelection
        this.addSelectionArgs = addSelectionArgs
        this.autoPlay = autoPlay
        this.isPortrait = isPortrait
        this.bucketPath = bucketPath
        this.mediaType = mediaType
        this.thumbPortraitColumns = thumbPortraitColumns
        this.thumbLandscapeColumns = thumbLandscapeColumns
        this.bucketPortraitColumns = bucketPortraitColumns
        this.bucketLandscapeColumns = bucketLandscapeColumns
        this.materialId = materialId
        this.selectedMediaList = selectedMediaList
        this.importVideoMaxDuration = importVideoMaxDuration
        this.needShowNonVipTips = needShowNonVipTips
    }
}
