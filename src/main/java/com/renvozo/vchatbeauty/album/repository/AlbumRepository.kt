/*
 * Reads the device's MediaStore image and video tables into folder summaries (AlbumBucket) and
 * flat media lists (AlbumMedia). Every query is sorted newest first, so the first row a cursor
 * returns supplies a folder's cover, date and uri. Folder lists come from one pass over all
 * images, are then sorted by name, and a few well-known folder names are pulled to the top. An
 * integer bucketType from 0 to 4 decides in each public entry point whether images, videos or both
 * are read and whether GIFs are kept, and loadBucketsData places a synthetic "all" folder first.
 * Cursors are always closed in finally blocks.
 */
package com.renvozo.vchatbeauty.album.repository

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import android.text.TextUtils
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.util.Debug.Debug
import com.renvozo.vchatbeauty.album.bean.AlbumBucket
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.utils.DeviceUtil
import com.renvozo.vchatbeauty.utils.PathUtils
import com.renvozo.vchatbeauty.utils.ValueUtil
import java.io.File
import java.util.Arrays
import java.util.Collections
import java.util.Comparator

class AlbumRepository {

    companion object {
        // 按日期降序排列 时间越大越靠上
        private val modifiedDateComparator = Comparator<AlbumMedia> { o1, o2 -> compareByModifiedDate(o1, o2) }

        /**
         * 比较时间，按日期降序排列
         */
        private fun compareByModifiedDate(o1: AlbumMedia, o2: AlbumMedia): Int {
            // Compares explicitly instead of subtracting, so two large Long dates cannot overflow
            // the Int result.
            val d1 = o1.modifiedDate
            val d2 = o2.modifiedDate
            return when {
                d1 > d2 -> -1
                d1 < d2 -> 1
                else -> 0
            }
        }

        /**
         * 比较两个目录，按名称的升序排列，名称为空的排在前面
         */
        private fun compareBucketNames(bucket1: AlbumBucket?, bucket2: AlbumBucket?): Int {
            // A null bucket and a bucket with a null name are treated the same, so both sort ahead
            // of every named bucket.
            val isNull1 = bucket1?.bucketName == null
            val isNull2 = bucket2?.bucketName == null
            // Named buckets use String.compareTo, which is case-sensitive by character code, so
            // "Zoo" sorts before "abc".
            return when {
                isNull1 && isNull2 -> 0
                isNull1 -> -1
                isNull2 -> 1
                else -> bucket1?.bucketName?.compareTo(bucket2?.bucketName ?: "") ?: 0
            }
        }
    }

    private fun parentDirOf(filePath: String?): String? {
        // Returns null for null or empty input and for a bare file name, e.g. "/a/b/c.jpg" gives
        // "/a/b" while "c.jpg" gives null; any exception from File also yields null.
        return try {
            if (!TextUtils.isEmpty(filePath)) File(filePath).parent else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Builds one folder summary from the video table: the newest matching video gives the cover,
     * uri and date, and the row count becomes both count and videoCount. Returns null with no
     * context or resolver, no cursor, or a thrown query.
     */
    @SuppressLint("Range")
    private suspend fun loadVideoBucket(context: Context?, bucketId: Long): AlbumBucket? {
        context ?: return null
        val contentResolver = context.contentResolver ?: return null
        val cols = videoProjection()
        val args: Array<String>
        val selection: String
        // The ALL id drops the bucket clause so every video counts. The size clause keeps rows
        // whose _size is above 5000 or at most 0, so sizes 1 to 5000 and NULL sizes are excluded,
        // and duration>0 drops zero-length and NULL-duration rows.
        if (AlbumBucket.BUCKET_ID_ALL == bucketId) {
            args = arrayOf("5000", "0")
            selection = "duration>0 and (_size>? OR _size<=?)"
        } else {
            args = arrayOf(bucketId.toString(), "5000", "0")
            selection = "bucket_id = ? and duration>0 and (_size>? OR _size<=?)"
        }
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, selection, args, sortOrderDateDesc())
            if (cursor == null) {
                return null
            } else if (cursor.count == 0) {
                // 目录下没有视频，只显示目录，不显示封面
                var albumPath = if (bucketId == -104L) {
                    // Only the -104 id gets a path here: the system camera path minus one trailing
                    // slash, with its last segment as name, e.g. "/x/DCIM/Camera/" gives path
                    // "/x/DCIM/Camera" and name "Camera"; other ids get a bucket with no path or
                    // name.
                    PathUtils.getSystemCameraPhotoPath()?.let {
                        if (it.isNotEmpty() && it.endsWith("/")) it.substring(0, it.length - 1) else it
                    }
                } else {
                    null
                }
                var albumName = albumPath?.let { it.substring(it.lastIndexOf("/") + 1) }
                return AlbumBucket(null, null, bucketId, albumName, albumPath, 0)
            } else if (!cursor.moveToNext()) {
                // 没有目录数据，直接返回
                return null
            }
            // Rows are sorted newest first, so this first row is the most recent video in the
            // folder.
            val id = cursor.getLong(cursor.getColumnIndex(Media._ID))
            val displayName = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME))
            val thumbPath: String = cursor.getString(cursor.getColumnIndex(Media.DATA))
            val folderPath = parentDirOf(thumbPath) // 父目录路径
            val bName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME))
            // The cursor holds every matching row, so its count is the folder's video total.
            val countInfo = cursor.count
            val albumUri: Uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
            val modifiedDate = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED))
            val bucket = AlbumBucket(displayName, thumbPath, bucketId, bName, folderPath, countInfo)
            bucket.videoCount = countInfo
            bucket.modifiedDate = modifiedDate
            bucket.uri = albumUri
            return bucket
        } catch (e: Exception) {
            // The error is only printed; control falls through to the final null.
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * Column list for the video query; these Images.Media names share their column strings with
     * the video table, and DURATION is selected but not read back here.
     */
    private fun videoProjection(): Array<String> {
        return arrayOf(
            Media._ID,
            Media.DATE_MODIFIED,
            Media.DISPLAY_NAME,
            Media.DATA,
            Media.BUCKET_ID,
            Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
        )
    }

    /**
     * 用最近修改的目录更新"全部"目录的封面
     */
    private fun updateAllBucketCover(bucketAll: AlbumBucket, list: List<AlbumBucket>) {
        // Acts only on the ALL bucket and a non-empty list. The largest modifiedDate wins and the
        // first bucket holding it wins ties, e.g. dates 10, 30, 30 pick the second bucket. Cover,
        // date and uri are copied only when the ALL bucket's date differs from that maximum.
        if (bucketAll.bucketId == AlbumBucket.BUCKET_ID_ALL) {
            if (list.isEmpty()) {
                return
            }
            // 找出modifiedDate最大值(更新时间最晚)那个相册
            var latest = list[0]
            // Starting at -1 means that if no bucket's date exceeds -1, list[0] is kept and -1 is
            // what gets compared with the ALL bucket's date.
            var modifiedDate = -1L
            list.forEach {
                if (it.modifiedDate > modifiedDate) {
                    modifiedDate = it.modifiedDate
                    latest = it
                }
            }
            if (bucketAll.modifiedDate != modifiedDate) {
                bucketAll.thumbPath = latest.thumbPath
                bucketAll.modifiedDate = modifiedDate
                bucketAll.uri = latest.uri
            }
        }
    }

    /**
     * 刷新目录最后一张图片
     */
    @SuppressLint("Range")
    private suspend fun refreshLastImage(bucket: AlbumBucket?) {
        bucket ?: return
        // A null or empty bucketPath stops here; the query uses the application's resolver, not a
        // passed context.
        var folder = bucket.bucketPath
        if (folder.isNullOrEmpty()) {
            return
        }
        val resolver = BaseApplication.getApplication().contentResolver
        var cursor: Cursor? = null
        val cols = arrayOf(Media.DATA, Media.DATE_MODIFIED, Media._ID)
        try {
            // The two LIKE patterns keep files directly inside the folder: for "/x/Camera",
            // "/x/Camera/a.jpg" matches and "/x/Camera/sub/b.jpg" does not. No size filter is
            // applied and nothing is caught here, so query errors reach the caller.
            cursor = resolver.query(
                Media.EXTERNAL_CONTENT_URI,
                cols,
                Media.DATA + " like ? and " + Media.DATA + " not like ?", // 过滤子目录下的图片
                arrayOf("$folder/%", "$folder/%/%"),
                sortOrderDateDesc()
            )
            if (cursor != null && cursor.moveToFirst()) {
                var cursorFilePath = cursor.getString(cursor.getColumnIndex(Media.DATA))
                var modifiedDate = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED))
                // The cover moves only to a strictly newer image, so a bucket already showing its
                // newest file keeps its thumbnail.
                if (!cursorFilePath.isNullOrEmpty() && modifiedDate > bucket.modifiedDate) {
                    bucket.thumbPath = cursorFilePath
                    bucket.modifiedDate = modifiedDate
                    bucket.uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndex(Media._ID)))
                }
            }
        } finally {
            cursor?.close()
        }
    }

    /**
     * 将指定目录移到第一个，使其在相册列表第一个位置展示
     */
    private fun moveBucketToFront(list: MutableList<AlbumBucket>, bucket: AlbumBucket) {
        // An empty list just gets the bucket. Otherwise the first element equal to it by
        // AlbumBucket equality moves to index 0, and if none is equal it is inserted at 0, so the
        // bucket ends up first either way.
        if (list.isEmpty()) {
            list.add(bucket)
            return
        }
        for (index in list.indices) {
            if (list[index] == bucket) {
                list.removeAt(index)
                list.add(0, bucket)
                return
            }
        }
        list.add(0, bucket)
    }

    /**
     * 排序目录：Camera、相册、100MEDIA、Screenshots、截屏、DCIM 目录排在前面
     */
    private suspend fun sortAndCheckBuckets(list: MutableList<AlbumBucket>): MutableList<AlbumBucket> {
        // Lists of zero or one bucket come back unchanged and skip the last-image refresh.
        if (list.size <= 1) {
            return list
        }
        // The name sort runs first, so when several buckets map to the same priority key the
        // alphabetically first one is promoted.
        Collections.sort(list) { lhs, rhs -> compareBucketNames(lhs, rhs) }// 按名字进行排序
        // 将指定名称的目录依次放在(名称升序之后的)列表前面
        val resultMap: MutableMap<Int, AlbumBucket> = java.util.LinkedHashMap()
        val itr = list.iterator()
        while (itr.hasNext()) {
            val bucket = itr.next()
            // Buckets with a null name keep their place in the name-sorted tail.
            val bName = bucket.bucketName ?: continue
            var key = 0
            // Exact names give keys 1, 2, 4 and 5; the case-insensitive substring checks below run
            // afterwards and override them: a name containing "100MEDIA" gets 3, otherwise one
            // containing "DCIM" gets 6. Example: "dcim_backup" gets 6, "Camera" keeps 1.
            when (bName) {
                "Camera" -> {
                    key = 1
                }

                "相册" -> {
                    key = 2
                }

                "Screenshots" -> {
                    key = 4
                }

                "截屏" -> {
                    key = 5
                }
            }
            if (bName.contains("100MEDIA", true)) {
                key = 3
            } else if (bName.contains("DCIM", true)) {
                key = 6
            }
            // Each key holds one bucket, removed from the list through the iterator so the loop
            // can keep going; later buckets with an already taken key stay in the tail.
            if (key != 0 && !resultMap.containsKey(key)) {
                resultMap[key] = bucket
                itr.remove()
            }
        }
        // Camera、相册、100MEDIA、Screenshots、截屏、DCIM 需要刷新下最后一张图片
        checkLastImage(resultMap)
        // 重新排序：Camera、相册、100MEDIA、Screenshots、截屏、DCIM 目录在前, 其他目录在后
        for (index in 6 downTo 1) {
            val bucket = resultMap[index]//倒序插入到列表头部，保证序号小的排在最前
            if (bucket != null) {
                list.add(0, bucket)
            }
        }
        return list
    }

    /**
     * 检查应优先返回的目录，刷新最后一张图片
     */
    private suspend fun checkLastImage(resultMap: Map<Int, AlbumBucket>) {
        // Skipped unless the device check asks for it. Buckets are refreshed one after another in
        // key-insertion order, which follows the name sort, and the elapsed time is logged only on
        // the test API host.
        if (!DeviceUtil.needRefreshLastImage()) {
            return
        }
        val start = System.currentTimeMillis()
        val itr = resultMap.values.iterator()
        while (itr.hasNext()) refreshLastImage(itr.next())
        if (ConfigHelper.isTestApiHost()) {
            Debug.debug("AlbumRepository", "MediaUtils.sortBuckets: refreshLastImage耗时" + (System.currentTimeMillis() - start))
        }
    }


    /**
     * 将附加参数添加到参数列表
     * @param additionArgs
     * @param args
     */
    private fun addArgsToList(additionArgs: Array<String>?, args: MutableList<String>) {
        // Null or empty arrays add nothing; otherwise the values follow the built-in arguments, in
        // the same order their clauses are appended by appendAndClauses.
        if (!additionArgs.isNullOrEmpty()) {
            args.addAll(additionArgs)
        }
    }

    /**
     * 将附加条件以 and 拼接到selection中
     * @param selection
     * @param additionSelection
     */
    private fun appendAndClauses(selection: StringBuilder, additionSelection: Array<String>?) {
        // Each clause is joined with " and ", e.g. ["width>?"] turns "...<=?)" into "...<=?) and
        // width>?".
        if (!additionSelection.isNullOrEmpty()) {
            for (clause in additionSelection) {
                selection.append(" and ")
                selection.append(clause)
            }
        }
    }

    /**
     * 校验附加条件与附加参数的数量是否一致，不一致时抛出异常
     * @param adiSelection
     * @param addAditionArgs
     */
    private fun checkArgsMatch(adiSelection: Array<String>?, addAditionArgs: Array<String>?) {
        // Runs only on the test API host and compares array sizes, a null array counting as a
        // distinct size; elsewhere a mismatch goes on to the query. Equal sizes assume one
        // placeholder per clause.
        if (ConfigHelper.isTestApiHost()) {
            if (adiSelection?.size != addAditionArgs?.size) {
                throw RuntimeException("参数不匹配！adiSelection = " + Arrays.toString(adiSelection) + " addAaditionArgs = " + Arrays.toString(addAditionArgs))
            }
        }
    }

    /**
     * 根据bucketId查询图片目录，useVideo为true时再查询视频目录并与图片目录合并
     * @param context
     * @param bucketId
     */
    private suspend fun getAlbumBucket(context: Context?, bucketId: Long, useVideo: Boolean): AlbumBucket? {
        // The image folder is read first and, with useVideo, the video folder too. If no image
        // folder comes back, the video result, possibly null, is returned as is; otherwise the two
        // are combined through AlbumBucket.merge.
        var bucketResult: AlbumBucket? = loadImageBucket(context, bucketId)
        if (!useVideo) {
            return bucketResult
        }
        var videoBucket = loadVideoBucket(context, bucketId)
        return if (bucketResult == null) videoBucket else bucketResult!!.merge(videoBucket)
    }

    private suspend fun getBucketsByType(context: Context?, bucketType: Int): MutableList<AlbumBucket> {
        // Types 0 and 2 pass true as the last flag, which reaches loadAllImageBuckets as filterGif
        // and excludes only wbmp; types 3 and 4 pass false, which also excludes GIFs. Type 1 and
        // unknown types give an empty list.
        return when (bucketType) {
            0 -> getBuckets(context, false, true)
            2 -> getBuckets(context, true, true)
            3 -> getBuckets(context, false, false)
            4 -> getBuckets(context, true, false)
            else -> ArrayList()
        }
    }

    /**
     * 查询所有目录并排序
     */
    private suspend fun getBuckets(context: Context?, allImageIncludeVideo: Boolean, needSortBucket: Boolean): MutableList<AlbumBucket> {
        var buckets = loadAllImageBuckets(context, needSortBucket)
        // An empty list is returned directly when the second flag is false; in every case
        // sortAndCheckBuckets returns lists of size one or less unchanged.
        return if (buckets.isEmpty() && !allImageIncludeVideo) buckets else sortAndCheckBuckets(buckets)
    }


    /**
     * 加载指定bucketId所对应的目录信息, 只包括图片相应的目录信息,所以不包括视频文件夹
     * @param context
     * @param bucketId
     */
    @SuppressLint("Range")
    private suspend fun loadImageBucket(context: Context?, bucketId: Long): AlbumBucket? {
        context ?: return null
        val resolver = context.contentResolver ?: return null
        val cols = imageProjection()
        val args: Array<String>
        val selection: String
        // Same shape as the video loader without the duration filter: the ALL id drops the bucket
        // clause, and the size clause keeps rows above 5000 bytes or at most 0.
        if (AlbumBucket.BUCKET_ID_ALL == bucketId) {
            args = arrayOf("5000", "0")
            selection = "(${Media.SIZE}>? OR ${Media.SIZE}<=?)"
        } else {
            args = arrayOf(bucketId.toString(), "5000", "0")
            selection = "${Media.BUCKET_ID} = ? and (${Media.SIZE}>? OR ${Media.SIZE}<=?)"
        }
        var cursor: Cursor? = null
        try {
            cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, cols, selection, args, sortOrderDateDesc())
            if (cursor == null) {
                return null;
            } else if (cursor.count == 0) {
                // 目录下没有图片，参照手机相册，只显示目录，不显示封面
                var albumPath = if (bucketId == -104L) {
                    // The -104 id again resolves to the trimmed system camera path and its last
                    // segment; other ids get a bucket with no path or name.
                    PathUtils.getSystemCameraPhotoPath()?.let {
                        if (it.isNotEmpty() && it.endsWith("/")) it.substring(0, it.length - 1) else it
                    }
                } else {
                    null
                }
                var albumName = albumPath?.let { it.substring(it.lastIndexOf("/") + 1) }
                return AlbumBucket(null, null, bucketId, albumName, albumPath, 0)
            } else if (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex(Media._ID))
                val name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME))
                val thumbPath: String = cursor.getString(cursor.getColumnIndex(Media.DATA))
                val folderPath = parentDirOf(thumbPath) // 父目录路径
                val bName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME))
                val countInfo = cursor.count
                val albumUri: Uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id)
                val modifiedDate = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED))
                val bucket = AlbumBucket(name, thumbPath, bucketId, bName, folderPath, countInfo)
                bucket.imageCount = countInfo
                bucket.modifiedDate = modifiedDate
                bucket.uri = albumUri
                return bucket
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
        return null
    }

    /**
     * 根据路径查询目录数据，不包括子目录下的图片
     */
    @SuppressLint("Range")
    private suspend fun loadImageBucketByPath(context: Context?, path: String?): AlbumBucket? {
        // A null or empty path or a null context returns null before any query.
        if (path == null || context == null || path.isEmpty()) {
            return null
        }
        val resolver = context.contentResolver ?: return null
        val cols = imageProjection()
        // Combines the direct-child LIKE patterns with the size filter, so files in subfolders are
        // not counted. There is no empty-folder placeholder here: no matching rows give null.
        val selection = "_data LIKE ? AND _data NOT LIKE ? and (${Media.SIZE}>? OR ${Media.SIZE}<=?)"
        val args = arrayOf("$path/%", "$path/%/%", "5000", "0")
        var cursor: Cursor? = null
        try {
            cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, cols, selection, args, sortOrderDateDesc())
            if (cursor == null) {
                return null
            } else if (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex(Media._ID))
                val name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME))
                val thumbPath: String = cursor.getString(cursor.getColumnIndex(Media.DATA))
                val folderPath = parentDirOf(thumbPath) // 父目录路径
                val bName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME))
                // The bucket id comes from the newest row, since the caller only knows the path;
                // only count is set, not imageCount.
                val bucketId = cursor.getLong(cursor.getColumnIndex(Media.BUCKET_ID))
                val countInfo = cursor.count
                val albumUri: Uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id)
                val modifiedDate = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED))
                val bucket = AlbumBucket(name, thumbPath, bucketId, bName, folderPath, countInfo)
                bucket.modifiedDate = modifiedDate
                bucket.uri = albumUri
                return bucket
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
        return null
    }

    /**
     * 加载所有图片目录
     */
    @SuppressLint("Range")
    private suspend fun loadAllImageBuckets(context: Context?, filterGif: Boolean): MutableList<AlbumBucket> {
        // LinkedHashMap keeps buckets in first-seen order; with rows newest first, the result is
        // ordered by each folder's newest image.
        val bucketMap: MutableMap<Long, AlbumBucket> = LinkedHashMap()
        context ?: return bucketMap.values.toMutableList()
        val resolver = context.contentResolver ?: return bucketMap.values.toMutableList()
        val cols = imageProjection()
        val selection: String
        val args: Array<String>
        // With the flag true only wbmp is excluded; false also excludes GIFs. Both keep the size
        // filter.
        if (filterGif) {
            args = arrayOf("image/vnd.wap.wbmp", "5000", "0")
            selection = "${Media.MIME_TYPE}!=? and (${Media.SIZE}>? OR ${Media.SIZE}<=?)"
        } else {
            args = arrayOf("image/gif", "image/vnd.wap.wbmp", "5000", "0")
            selection = "${Media.MIME_TYPE}!=? and ${Media.MIME_TYPE}!=? and (${Media.SIZE}>? OR ${Media.SIZE}<=?)"
        }
        var cursor: Cursor? = null
        try {
            cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, cols, selection, args, sortOrderDateDesc())
            while (cursor != null && cursor.moveToNext()) {
                // 根据bucketId获取通过bucketMap来获取bucket内所有数据
                val bucketId = cursor.getLong(cursor.getColumnIndex(Media.BUCKET_ID))
                var bucket: AlbumBucket? = bucketMap[bucketId]
                // Later rows of a known folder only raise count and imageCount by one; count is
                // read through orDefault, so a null count restarts from 0.
                if (bucket != null) {
                    // 当前目录创建过，更新数据
                    var countInfo = ValueUtil.orDefault(bucket!!.count, 0) + 1
                    bucket!!.imageCount = countInfo
                    bucket!!.count = countInfo
                } else {
                    // The first row seen for a folder is its newest image and becomes the cover,
                    // uri and modifiedDate.
                    val id = cursor.getLong(cursor.getColumnIndex(Media._ID))
                    val name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME))
                    val bName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME))
                    val thumbPath: String = cursor.getString(cursor.getColumnIndex(Media.DATA))
                    val folderPath = parentDirOf(thumbPath) // 父目录路径
                    val modifiedDate = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED))
                    val albumUri: Uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id)
                    bucket = AlbumBucket(name, thumbPath, bucketId, bName, folderPath, 1)
                    bucket.uri = albumUri
                    bucket.imageCount = 1
                    bucket.modifiedDate = modifiedDate
                    bucketMap[bucketId] = bucket
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
        // After an error partway through, the buckets built so far are still returned.
        return bucketMap.values.toMutableList()
    }

    /**
     * Image columns shared by every image query; MIME_TYPE, WIDTH and HEIGHT are read back only by
     * queryMedia.
     */
    private fun imageProjection(): Array<String> {
        return arrayOf(
            Media.DATE_MODIFIED,
            Media.BUCKET_ID,
            Media.BUCKET_DISPLAY_NAME,
            Media._ID,
            Media.DATA,
            Media.DISPLAY_NAME,
            Media.MIME_TYPE,
            Media.WIDTH,
            Media.HEIGHT
        )
    }

    /**
     * 查询图片：bucketId为-100时查询所有目录，否则查询指定目录；allImageIncludeVideo为false时过滤gif
     */
    @SuppressLint("Range")
    private fun queryMedia(
        context: Context?,
        bucketId: Long,
        allImageIncludeVideo: Boolean,
        adiSelection: Array<String>?,
        addAditionArgs: Array<String>?,
        limit: Int
    ): List<AlbumMedia> {
        // Reads a flat image list for one folder or, with the ALL id, for every folder; with no
        // context or resolver the list is empty.
        val resultList: MutableList<AlbumMedia> = ArrayList()
        context ?: return resultList
        val resolver = context.contentResolver ?: return resultList
        val limitUri = Media.EXTERNAL_CONTENT_URI
        val cols = imageProjection()

        checkArgsMatch(adiSelection, addAditionArgs)

        // selection 表达式 & 表达式参数
        var selection: StringBuilder
        var args: MutableList<String> = ArrayList()
        // Placeholder order must follow clause order. Example: ALL id, GIFs excluded, extra
        // ["width>?"] with ["100"] gives "mime_type!=? and mime_type!=? and (_size>? OR _size<=?)
        // and width>?" with args [image/vnd.wap.wbmp, image/gif, 5000, 0, 100].
        if (AlbumBucket.BUCKET_ID_ALL == bucketId) {
            selection = StringBuilder("${Media.MIME_TYPE}!=? and ")
        } else {
            selection = StringBuilder("${Media.BUCKET_ID}=? and ${Media.MIME_TYPE}!=? and ")
            args.add(bucketId.toString()) // 查询该相册
        }
        args.add("image/vnd.wap.wbmp")
        if (!allImageIncludeVideo) {
            //过滤掉gif
            selection.append("${Media.MIME_TYPE}!=? and ")
            args.add("image/gif")
        }
        selection.append("(${Media.SIZE}>? OR ${Media.SIZE}<=?)")
        args.add("5000")
        args.add("0")

        // 将adiSelection添加到最终selection表达式中
        appendAndClauses(selection, adiSelection)
        // 将addAditionArgs添加到最终参数列表中
        addArgsToList(addAditionArgs, args)
        val newSelection = selection.toString()
        val selectionArgs = args.toTypedArray()
        val uri: Uri
        // A positive limit is sent as a "limit=N" query on the content URI, while zero or negative
        // sends none; each mediaUri below is built from the base URI, not this one.
        if (limit > 0) {
            uri = limitUri.buildUpon().encodedQuery("limit=$limit").build()
        } else {
            uri = limitUri
        }
        var cursor: Cursor? = null
        try {
            cursor = resolver.query(
                uri,
                cols,
                newSelection,
                selectionArgs,
                sortOrderDateDesc()
            )
            while (cursor != null && cursor.moveToNext()) {
                val bName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME))
                val id = cursor.getLong(cursor.getColumnIndex(Media._ID))
                val filePath = cursor.getString(cursor.getColumnIndex(Media.DATA))
                // Rows without a display name are skipped.
                val fileName = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME)) ?: continue
                val mediaUri = ContentUris.withAppendedId(limitUri, id)
                var modifiedDate = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED))
                val mime = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE))
                val w = cursor.getInt(cursor.getColumnIndex(Media.WIDTH))
                val h = cursor.getInt(cursor.getColumnIndex(Media.HEIGHT))
                // Each item carries the requested bucketId, so with the ALL id every item gets
                // that id instead of its own folder's id; bName is still the row's folder name.
                val media = AlbumMedia(bucketId, bName, id, fileName, filePath, mediaUri, modifiedDate, mime, w, h)
                resultList.add(media)
            }
        } catch (e: Exception) {
            // Outside the test API host the error is swallowed and the rows read so far are
            // returned.
            if (ConfigHelper.isTestApiHost()) {
                e.printStackTrace()
                throw e;
            }
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return resultList
    }

    /**
     * Every query uses this order, and each loader relies on the first row being the most recently
     * modified file.
     */
    private fun sortOrderDateDesc(): String {
        return Media.DATE_MODIFIED + " DESC"
    }

    suspend fun queryMediaInternal(
        context: Context?,
        bucketId: Long,
        useImage: Boolean,
        useVideo: Boolean,
        allImageIncludeVideo: Boolean,
        adiSelection: Array<String>?,
        addAditionArgs: Array<String>?,
        limit: Int
    ): List<AlbumMedia> {
        // The query runs only when allImageIncludeVideo is true, otherwise the list is empty;
        // useVideo reaches queryMedia as its allImageIncludeVideo argument, so true keeps GIFs and
        // false excludes them.
        return if (allImageIncludeVideo) queryMedia(
            context,
            bucketId,
            useVideo,
            adiSelection,
            addAditionArgs,
            limit
        )
        else ArrayList()
    }

    /**
     * Looks up by id first and falls back to the bucket's path; a null path becomes "", which the
     * path loader turns into null. Type 1 has no path lookup.
     */
    suspend fun refreshBucket(targetBucket: AlbumBucket, bucketType: Int): AlbumBucket? {
        var albumBucket: AlbumBucket? =
            getBucketByType(BaseApplication.getApplication(), targetBucket.bucketId, bucketType)
        if (albumBucket != null) {
            return albumBucket
        }
        return getBucketByPathType(BaseApplication.getApplication(), targetBucket.bucketPath ?: "", bucketType)
    }

    /**
     * @param targetBucket    目标目录
     * @param bucketType
     */
    suspend fun loadBucketsData(targetBucket: AlbumBucket, bucketType: Int): MutableList<AlbumBucket> {
        // The ALL bucket always ends up first when available. If the target is ALL, its cover is
        // refreshed from the folder list and it is moved to the front; otherwise the target is
        // moved to the front and a freshly loaded ALL bucket is inserted ahead of it, giving [ALL,
        // target, ...rest].
        val buckets = getBucketsByType(BaseApplication.getApplication(), bucketType)
        //当前目标目录是全部
        if (targetBucket.bucketId == AlbumBucket.BUCKET_ID_ALL) {
            //更新全部封面
            updateAllBucketCover(targetBucket, buckets);
            //将全部放在第一个位置
            moveBucketToFront(buckets, targetBucket)
            return buckets
        }
        //当前目标目录不是全部
        //将目标目录放在第一个位置
        moveBucketToFront(buckets, targetBucket)
        //查询全部目录，更新封面后放在第一个位置
        var bucketAll: AlbumBucket? = getBucketByType(BaseApplication.getApplication(), AlbumBucket.BUCKET_ID_ALL, bucketType)
        // If the ALL lookup returns null, the target stays first.
        if (bucketAll != null) {
            updateAllBucketCover(bucketAll, buckets)
            buckets.add(0, bucketAll);
        }
        return buckets
    }

    suspend fun loadMediaData(
        targetBucket: AlbumBucket, bucketType: Int,
        adiSelection: Array<String>?,
        addAditionArgs: Array<String>?
    ): List<AlbumMedia> {
        // Media lists loaded here have no row limit, since -1 is passed.
        return queryMediaByType(
            BaseApplication.getApplication(),
            targetBucket.bucketId,
            bucketType,
            adiSelection,
            addAditionArgs,
            -1
        )
    }

    /**
     * 根据bucketId查询数据
     * @param context
     * @param bucketId
     */
    suspend fun queryMediaByType(
        context: Context?,
        bucketId: Long,
        bucketType: Int,
        adiSelection: Array<String>? = null,
        addAditionArgs: Array<String>? = null,
        limit: Int = -1
    ): List<AlbumMedia> {
        // Type 1 passes allImageIncludeVideo false and so yields an empty list. For the others the
        // fourth argument decides GIFs: types 0 and 2 keep them, 3 and 4 exclude them. Unknown
        // types give an empty list.
        return when (bucketType) {
            0 -> queryMediaInternal(
                context,
                bucketId,
                false,
                true,
                true,
                adiSelection,
                addAditionArgs,
                limit
            )
            1 -> queryMediaInternal(
                context,
                bucketId,
                true,
                false,
                false,
                adiSelection,
                addAditionArgs,
                limit
            )
            2 -> queryMediaInternal(
                context,
                bucketId,
                true,
                true,
                true,
                adiSelection,
                addAditionArgs,
                limit
            )

            3 -> queryMediaInternal(
                context,
                bucketId,
                false,
                false,
                true,
                adiSelection,
                addAditionArgs,
                limit
            )
            4 -> queryMediaInternal(
                context,
                bucketId,
                true,
                false,
                true,
                adiSelection,
                addAditionArgs,
                limit
            )
            else -> ArrayList()
        }
    }

    /**
     * 根据bucketId查询目录
     * @param context
     * @param bucketId
     */
    suspend fun getBucketByType(context: Context?, bucketId: Long, bucketType: Int): AlbumBucket? {
        // Type 1 reads only the video folder, types 2 and 4 read images plus videos, and 0 and 3
        // read images only; unknown types give null.
        return when (bucketType) {
            0 -> getAlbumBucket(context, bucketId, false)
            1 -> loadVideoBucket(context, bucketId)
            2 -> getAlbumBucket(context, bucketId, true)
            3 -> getAlbumBucket(context, bucketId, false)
            4 -> getAlbumBucket(context, bucketId, true)
            else -> null
        }
    }

    /**
     * 根据path查询目录
     * @param context
     * @param path
     * @param bucketType
     */
    suspend fun getBucketByPathType(context: Context?, path: String, bucketType: Int): AlbumBucket? {
        // Path lookups read image folders only; type 1 and unknown types give null.
        return when (bucketType) {
            0 -> loadImageBucketByPath(context, path)
            2 -> getImageBucketByPath(context, path, true)
            3 -> loadImageBucketByPath(context, path)
            4 -> getImageBucketByPath(context, path, true)
            else -> null
        }
    }

    suspend fun getImageBucketByPath(context: Context?, path: String, useVideo: Boolean): AlbumBucket? {
        // Returns the same result as loadImageBucketByPath for this path, images only.
        return loadImageBucketByPath(context, path)
    }

    suspend fun getAlbumBucketNotNull(path: String, bucketType: Int): AlbumBucket {
        // Never returns null: the sentinel path first tries the ALL bucket, then a path lookup
        // runs, then an empty placeholder is built. An empty path falls back to the system camera
        // path, or "" if that is null.
        var defaultPath = if (path.isEmpty()) {
            PathUtils.getSystemCameraPhotoPath() ?: ""
        } else if (path == "#BUCKET_ALL_PATH#") {
            var bucketAll: AlbumBucket? = getBucketByType(BaseApplication.getApplication(), AlbumBucket.BUCKET_ID_ALL, bucketType)
            if (bucketAll != null) {
                return bucketAll
            }
            path
        } else {
            path
        }

        // Strips one trailing slash, e.g. "/x/DCIM/Camera/" becomes "/x/DCIM/Camera".
        if (defaultPath.endsWith("/")) {
            defaultPath = defaultPath.substring(0, defaultPath.length - 1)
        }
        // The lookup uses the trimmed defaultPath.
        var bucketAll: AlbumBucket? = getBucketByPathType(BaseApplication.getApplication(), defaultPath, bucketType)
        if (bucketAll != null) {
            return bucketAll
        }
        // The sentinel keeps the ALL id and the sentinel as its path; any other path gets id -104
        // with its last segment as name, e.g. "/x/DCIM/Camera" gives "Camera", and an empty path
        // gives an empty name and path.
        if ("#BUCKET_ALL_PATH#" == path) {
            bucketAll = AlbumBucket(null, null, AlbumBucket.BUCKET_ID_ALL, null, path, 0);
        } else {
            bucketAll =
                AlbumBucket(null, null, -104L, defaultPath.substring(defaultPath.lastIndexOf("/") + 1), defaultPath, 0)
        }
        return bucketAll
    }


}
