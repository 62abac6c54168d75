/*
 * Converts between LastVideoInfoBean and VideoInfoEntity. Every DB error is logged and swallowed:
 * get then returns null, so callers see a failure as a miss, and put just does nothing.
 */
package com.renvozo.lib.videocache3.db

import android.content.Context
import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.main.VideoCacheLog

/** The DB record of a cached video's info (video_cache_info), keyed by its cache key. */
object VideoCacheInfoStore {
    @JvmStatic
    fun get(context: Context, key: String): LastVideoInfoBean? = try {
        MTVideoCacheDB.get(context).getVideoBaseInfoDao().getOne(key)?.let {
            // cacheFileName becomes the bean's fourth argument; put stores realUrlName in that
            // column.
            LastVideoInfoBean(key, it.length, it.mime, it.cacheFileName)
        }
    } catch (e: Exception) {
        VideoCacheLog.logWarning("video info read failed", e)
        null
    }

    @JvmStatic
    fun put(context: Context, key: String, info: LastVideoInfoBean) {
        try {
            val dao = MTVideoCacheDB.get(context).getVideoBaseInfoDao()
            val entity = VideoInfoEntity(key, info.length, info.mime, info.realUrlName)
            // Lookup and write are separate steps, so two threads may both insert; the second
            // insert throws and is logged by the catch.
            if (dao.getOne(key) == null) dao.insert(entity) else dao.update(entity)
        } catch (e: Exception) {
            VideoCacheLog.logWarning("video info write failed", e)
        }
    }
}
