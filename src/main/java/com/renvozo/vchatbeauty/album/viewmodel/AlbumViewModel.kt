/*
 * Holds the state of a media picker screen: the folder shown, the list of folders, that folder's
 * media, and the ordered set of picked media, along with the sizes the grid and preview pages lay
 * out with. Loads run on the IO dispatcher through the repository and publish to LiveData on the
 * main thread. The current folder, the folder list and the folder's media therefore reach
 * observers separately and in no fixed order between calls. Selection is kept twice, as an ordered
 * list and as a uri-to-index map, so the select, unselect and index-update calls must be used
 * together to keep the two in step.
 */
package com.renvozo.vchatbeauty.album.viewmodel

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.bean.AlbumBucket
import com.renvozo.vchatbeauty.album.repository.AlbumRepository
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.data.bean.album.OptionalArgs
import com.renvozo.vchatbeauty.lifecycle.BaseViewModel
import com.renvozo.vchatbeauty.utils.DeviceUtil
import com.renvozo.vchatbeauty.utils.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The selection and layout values live only in this object, so a screen that reads them must share
 * the same instance.
 */
class AlbumViewModel : BaseViewModel() {

    private val repository: AlbumRepository by lazy { AlbumRepository() }

    private var job: Job? = null

    /**
     * Every rule below reads this at call time: tips, columns, limits and the media type passed to
     * each load. Replacing it changes later results but does not reload anything.
     */
    var optionalArgs: OptionalArgs = OptionalArgs.Builder().build()

    /**
     * 可选需的数量
     */
    val selectedCount = MutableLiveData(0)

    /**
     * 数据加载loading
     */
    val loadingLiveData = MutableLiveData(false)

    /**
     * 确定键是否都能开启
     */
    val enableLiveData = MutableLiveData(false)

    val mediaListLiveData = MutableLiveData<MutableList<AlbumMedia>>()

    /**
     * 当前正在读取的文件夹信息
     */
    val currentBucketLiveData = MutableLiveData<AlbumBucket>()

    /**
     * 曾经加载到缓存的文件夹信息
     */
    val loadedBucketLiveData = MutableLiveData<AlbumBucket>()

    val bucketListLiveData = MutableLiveData<List<AlbumBucket>>()


    /**
     * Left as var so a screen may set its own title bar height; the media area height and the
     * preview top inset read it on each call.
     */
    var titleBarHeight = dpToPx(49f)
    val previewHeight = dpToPx(128f)

    val bottomBarHeight = dpToPx(52f)

    /**
     * Picked once when the object is built, so a later change in screen height is not reflected.
     */
    val screenHeight = if (DeviceUtil.useRealScreenHeight()) DeviceUtil.getRealScreenHeight() else DeviceUtils.getScreenHeight()
    val statusBarHeight = DeviceUtils.getStatusBarHeight()
    val thumbSize = dpToPx(46f)
    val thumbSpacing = dpToPx(46f)


    /**
     * 已选中文件信息Map key: 文件uri value: 选中顺序
     */
    private val selectedMap = mutableMapOf<Uri, Int>()

    /**
     * 已选中媒体资源有序表
     */
    val selectedMedias: MutableList<AlbumMedia> = ArrayList()

    /**
     * Gives -1 both for a uri that is not selected and for one added through addMedias, because
     * that call stores -1 as its index.
     */
    fun selectedIndexOf(uri: Uri): Int {
        return selectedMap[uri] ?: -1
    }

    /**
     * Fixed count (min equals max, for example 9 and 9) fills the string with max only; otherwise
     * it is filled with min then max. A mediaType of 0 picks the picture strings, and any other
     * value picks the media strings.
     */
    fun importTips(): String {
        val id = when {
            isFixedCount -> {
                if (optionalArgs.mediaType == 0) {
                    R.string.album_import_fixed_picture_tips
                } else {
                    R.string.album_import_fixed_media_tips
                }
            }

            else -> {
                if (optionalArgs.mediaType == 0) {
                    R.string.album_import_picture_tips
                } else {
                    R.string.album_import_media_tips
                }
            }
        }
        return if (isFixedCount) {
            ResourcesUtils.getResources().getString(id, optionalArgs.maxSelected)
        } else {
            ResourcesUtils.getResources()
                .getString(id, optionalArgs.minSelected, optionalArgs.maxSelected)
        }
    }

    fun getThumbColumns(): Int {
        return if (optionalArgs.isPortrait) {
            optionalArgs.thumbPortraitColumns
        } else {
            optionalArgs.thumbLandscapeColumns
        }
    }

    fun hasSelected(): Boolean = selectedMedias.isNotEmpty()

    fun isLoading(): Boolean = loadingLiveData.value ?: false

    /**
     * A null media, or one without an imageUri, counts as not selected.
     */
    fun isSelected(
        media: AlbumMedia?,
    ): Boolean {
        val uri = media?.imageUri ?: return false
        return selectedMap.containsKey(uri)
    }

    /**
     * 视频时长是否超过限制
     */
    fun isOverDuration(duration: Long): Boolean {
        // A limit of 0 turns the check off. With a limit of 15000, a duration of 15000 passes and
        // 15001 is over.
        if (optionalArgs.importVideoMaxDuration == 0) {
            return false
        }
        return duration > optionalArgs.importVideoMaxDuration
    }

    fun getSelectedSize(): Int = selectedMedias.size

    val isPortrait: Boolean get() = optionalArgs.isPortrait

    /**
     * Uses >= so the selection counts as full once the size reaches max, for example 9 of 9.
     */
    val isMaxSelected: Boolean get() = selectedMedias.size >= optionalArgs.maxSelected

    val isMinSelected: Boolean get() = selectedMedias.size >= optionalArgs.minSelected

    /**
     * 是否固定数量
     */
    val isFixedCount: Boolean get() = optionalArgs.maxSelected == optionalArgs.minSelected

    /**
     * A first call resolves the folder from bucketPath. Later calls refresh the bucket loaded
     * before; if the refresh gives null, a copy keeping its id, name and path is built with its
     * first two fields null and its last 0. The loaded bucket is posted before the folder list is
     * built from it.
     */
    fun loadBucketData() {
        viewModelScope.launch(Dispatchers.IO) {
            val loadedBucket = loadedBucketLiveData.value
            val bucket = if (loadedBucket == null) {
                repository.getAlbumBucketNotNull(optionalArgs.bucketPath, optionalArgs.mediaType)
            } else {
                repository.refreshBucket(loadedBucket, optionalArgs.mediaType)
                    ?: AlbumBucket(
                        null,
                        null,
                        loadedBucket.bucketId,
                        loadedBucket.bucketName,
                        loadedBucket.bucketPath,
                        0
                    )
            }
            withContext(Dispatchers.Main) {
                loadedBucketLiveData.value = bucket
            }
            val bucketList = repository.loadBucketsData(bucket, optionalArgs.mediaType)
            withContext(Dispatchers.Main) {
                bucketListLiveData.value = bucketList
            }
        }
    }

    /**
     * Same resolution as loadBucketData, but based on the shown folder, and it does not rebuild
     * the folder list.
     */
    fun loadCurrentBucket() {
        viewModelScope.launch(Dispatchers.IO) {
            val currentBucket = currentBucketLiveData.value
            val bucket = if (currentBucket == null) {
                repository.getAlbumBucketNotNull(optionalArgs.bucketPath, optionalArgs.mediaType)
            } else {
                repository.refreshBucket(currentBucket, optionalArgs.mediaType)
                    ?: AlbumBucket(
                        null,
                        null,
                        currentBucket.bucketId,
                        currentBucket.bucketName,
                        currentBucket.bucketPath,
                        0
                    )
            }
            withContext(Dispatchers.Main) {
                currentBucketLiveData.value = bucket
            }
        }
    }

    fun loadCurrentMedias(current: AlbumBucket) {
        // Cancels the load and decoding pass started by the previous call, so two buckets' passes
        // never run at once. The new pass is launched inside this coroutine.
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            val medias = repository.loadMediaData(
                current, optionalArgs.mediaType,
                optionalArgs.addSelection,
                optionalArgs.addSelectionArgs
            )
            // Posts a fresh mutable copy, so the grid owns its list apart from the repository's
            // result.
            withContext(Dispatchers.Main) {
                mediaListLiveData.value = medias.toMutableList()
            }
            if (medias.isEmpty()) {
                return@launch
            }
            launch {
                val opt = BitmapFactory.Options()
                val iterator = medias.iterator()
            }
        }
    }

    /**
     * Appends each media that has an imageUri and skips the rest. The passed list is emptied
     * afterwards, so the caller must not expect to reuse it.
     */
    fun addMedias(list: MutableList<AlbumMedia>) {
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            next.imageUri?.let { uri ->
                selectedMap[uri] = -1
                selectedMedias.add(next)
            }
        }
        list.clear()
    }

    /**
     * Neither the map nor the list is checked first, so selecting the same media twice adds it to
     * the list twice.
     */
    fun select(albumMedia: AlbumMedia, uri: Uri, position: Int) {
        selectedMap[uri] = position
        selectedMedias.add(albumMedia)
    }

    /**
     * A given selectedIndex is used as it stands; otherwise the media is found by equality in the
     * list. Returns -1 when it is not found, and the list is then left unchanged while the uri is
     * still removed from the map.
     */
    fun unselect(
        albumMedia: AlbumMedia,
        uri: Uri,
        position: Int,
        selectedIndex: Int?
    ): Int {
        selectedMap.remove(uri)
        val index = selectedIndex ?: selectedMedias.indexOf(albumMedia)
        if (index >= 0) {
            selectedMedias.removeAt(index)
        }
        return index
    }

    /**
     * Used to renumber a media in the map after an earlier one is removed; the list order itself
     * is not touched.
     */
    fun updateSelectedIndex(albumMedia: AlbumMedia, index: Int) {
        albumMedia.imageUri?.let { uri ->
            selectedMap[uri] = index
        }
    }

    fun getBucketColumns(): Int {
        return if (optionalArgs.isPortrait) {
            optionalArgs.bucketPortraitColumns
        } else {
            optionalArgs.bucketLandscapeColumns
        }
    }

    /**
     * With needShowNonVipTips set, the non-VIP strings are used, with single-item variants when
     * maxSelected is 1. Otherwise the max-count strings are used. Every branch is filled with
     * maxSelected.
     */
    fun getNonVipTips(): String {
        val id = when {
            optionalArgs.needShowNonVipTips -> {
                when {
                    optionalArgs.mediaType == 0 -> {
                        when {
                            optionalArgs.maxSelected == 1 -> {
                                R.string.album_non_vip_import_1_picture_tips
                            }

                            else -> {
                                R.string.album_non_vip_import_picture_tips
                            }
                        }
                    }

                    optionalArgs.maxSelected == 1 -> {
                        R.string.album_non_vip_import_1_media_tips
                    }

                    else -> {
                        R.string.album_non_vip_import_media_tips
                    }
                }
            }

            else -> {
                if (optionalArgs.mediaType == 0) {
                    R.string.album_picture_selected_max_count
                } else {
                    R.string.album_media_selected_max_count
                }
            }
        }

        return ResourcesUtils.getResources().getString(id, optionalArgs.maxSelected)
    }

    fun getMediaAreaHeight(): Int {
        // If dpToPx gives 3 px per dp, a 2400 px screen leaves 2400 - 147 - 384 - 279 = 1590 px.
        return screenHeight - titleBarHeight - previewHeight - dpToPx(93f)
    }

    fun getImportVideoMaxDuration(): Int {
        return optionalArgs.importVideoMaxDuration
    }

    // ---- The screen's state as the album fragments read it ----

    /** The folder shown in the grid. */
    val currentBucket: MutableLiveData<AlbumBucket> get() = currentBucketLiveData

    /** Whether the folder list is open over the grid. */
    val bucketListVisible = MutableLiveData(false)

    /** The screen's state: 1 the grid, 2 a preview page, 3 the folder list (0 before the first). */
    val stateFlag = MutableLiveData(STATE_GRID)

    /** Whether something is selected (the selected strip shows). */
    val hasSelection = MutableLiveData(false)

    /** False asks the grid to go back to its top (a new folder was opened). */
    private val keepScrollPosition = MutableLiveData(true)

    /**
     * A null value counts as hidden.
     */
    fun isBucketListVisible(): Boolean = bucketListVisible.value == true

    fun getMediaList(): MutableLiveData<MutableList<AlbumMedia>> = mediaListLiveData

    /**
     * The grid observes this to decide whether to keep its scroll position or jump to the top.
     */
    fun getKeepScrollPosition(): MutableLiveData<Boolean> = keepScrollPosition

    /** True while the selected strip shows, so the grid keeps room for it. */
    fun getExpandBottomPadding(): MutableLiveData<Boolean> = hasSelection

    /** A folder was opened: its media are loaded and the grid starts at its top. */
    fun onBucketSelected(bucket: AlbumBucket) {
        // Set before the load starts, so the grid already knows to reset when the new list
        // arrives.
        keepScrollPosition.value = false
        bucketListVisible.value = false
        loadCurrentMedias(bucket)
    }

    /** The screen is shown again: the folders and the open folder are read again. */
    fun onPageResume() {
        // Both loads run as separate coroutines, so either may publish first.
        loadCurrentBucket()
        loadBucketData()
    }

    fun getAlbumConfig(): OptionalArgs = optionalArgs

    fun getDisplayConfig(): OptionalArgs = optionalArgs

    fun getSpanCount(): Int = getThumbColumns()

    /** Side padding keeps the lists clear of the status bar side in landscape only. */
    fun skipSidePadding(): Boolean = isPortrait

    /**
     * In landscape the status bar height is used as the start padding; in portrait there is none.
     */
    fun sidePaddingStart(): Int = if (isPortrait) 0 else statusBarHeight

    fun sidePaddingEnd(): Int = 0

    /** In portrait the grid runs edge to edge. */
    fun isEdgeToEdge(): Boolean = isPortrait

    fun getLeftPadding(): Int = sidePaddingStart()

    fun getRightPadding(): Int = sidePaddingEnd()

    /** The room the grid keeps under its last row: the bottom bar. */
    fun getBottomPadding(): Int = bottomBarHeight

    /** The room kept while the selected strip shows as well. */
    fun getExpandedBottomPadding(): Int = bottomBarHeight + previewHeight

    fun getPreviewType(): Int = PREVIEW_TYPE_MEDIA

    fun getPreviewFrom(): Int = PREVIEW_FROM_THUMB

    // ---- The preview pages ----

    /** The pages fill the screen under the title bar rather than the whole screen. */
    fun isFullScreenPreview(): Boolean = false

    fun getViewportWidth(): Int = DeviceUtils.getScreenWidth()

    fun getViewportHeight(): Int = screenHeight

    /**
     * Content starts below both the status bar and the title bar.
     */
    fun getTopInset(): Int = statusBarHeight + titleBarHeight

    fun getBottomInset(): Int = 0

    fun getContentPaddingLeft(): Int = 0

    fun getContentPaddingRight(): Int = 0

    fun getContentPaddingBottom(): Int = bottomBarHeight

    // ---- The selected strip ----

    /** The selected media in the order picked (the strip shows this same list). */
    fun selectedMediaList(): MutableList<AlbumMedia> = selectedMedias

    fun selectedCount(): Int = selectedMedias.size

    fun selectMediaTips(): String = importTips()

    /** Done is allowed once at least minSelected and at most maxSelected are picked. */
    fun canComplete(): Boolean = isMinSelected && selectedMedias.size <= optionalArgs.maxSelected

    // Detail page states and preview kinds (see stateFlag).
    companion object {
        const val STATE_GRID = 1
        const val STATE_PREVIEW = 2
        const val PREVIEW_TYPE_MEDIA = 0
        const val PREVIEW_FROM_THUMB = 0
    }
}
