/*
 * Stores and reads per-filename video cache records in one Room database, kept as a process-wide
 * singleton. The records are video base info, dispatch (拼接) state and error log, dispatch results
 * and raw results, and the last download URL. Each public method takes a Context and a filename or
 * entity, locks the shared monitor, opens the database on first use through getDatabase, and calls
 * one DAO. Video info reads go through a small in-memory LRU cache, which the save and delete
 * paths evict or refill under the same lock. A null filename makes reads return null, 0 or false
 * and leaves every table unchanged.
 */
package com.danikula.videocache.lib3.db

import android.content.Context
import androidx.collection.LruCache
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.renvozo.chaos.utils.Logg
import kotlin.jvm.JvmStatic

object VideoCacheDBHelper {
    /**
     * Built by the first getDatabase call and reused for the life of the process.
     */
    private var database: VideoCache3DB? = null
    /**
     * Monitor held around every DAO call and cache access; it is reentrant, so
     * appendDispatchErrorLog can call getDispatchErrorLog while holding it.
     */
    private val lock = Any()
    /**
     * Keyed by filename (the entity id); holds at most 20 entries, dropping the least recently
     * used.
     */
    private val entityCache = LruCache<String, VideoInfoEntity>(20)

    /**
     * 追加下载错误日志。
     *
     * @param context  context。
     * @param filename 视频文件名。
     * @param errorLog 要追加的错误日志。
     */
    @JvmStatic
    fun appendDispatchErrorLog(context: Context, filename: String?, errorLog: String) {
        synchronized(lock) {
            // The read and the write share one lock hold, so concurrent appends cannot lose each
            // other's text. Old "a" plus "b" stores "a;b"; with no stored log the result is ";b".
            // If the read throws, the exception text becomes the prefix.
            var oldLog: String? = getDispatchErrorLog(context, filename) ?: ""
            if (filename != null) {
                getDatabase(context).getDispatchDao().updateDispatchLog("$filename", "$oldLog;$errorLog")
            }
        }
    }

    /**
     * The first two helpers take the lock on their own, so the three deletions do not happen as
     * one atomic step.
     */
    @JvmStatic
    fun deleteAllWithFileName(context: Context, filename: String?) {
        deleteVideoBaseInfo(context, filename)
        deleteDispatchResult(context, filename)
        if (filename != null) {
            synchronized(lock) {
                getDatabase(context).getUrlDownloadDao().delete(filename)
            }
        }
        Logg.debug("deleteAllWithFileName $filename")
    }

    @JvmStatic
    fun deleteVideoBaseInfo(context: Context, filename: String?) {
        if (filename != null) {
            synchronized(lock) {
                // The cache is evicted first so that getVideoInfo cannot return a row that has
                // been deleted.
                entityCache.remove(filename)
                getDatabase(context).getVideoBaseInfoDao().deleteOne(filename)
                Logg.debug("VideoBaseInfo delete with key:$filename")
            }
        }
    }

    /**
     * 删除拼接结果。
     *
     * @param context  context。
     * @param filename 视频文件名。
     */
    @JvmStatic
    fun deleteDispatchResult(context: Context, filename: String?) {
        Logg.info("deleteDispatchResult -> $filename ")
        if (filename != null) {
            synchronized(lock) {
                getDatabase(context).getDispatchDao().deleteDispatchResult(filename)
            }
        }
    }

    /**
     * 获取视频基础信息。
     *
     * @param context  context。
     * @param filename 视频文件名。
     * @return 视频基础信息。
     */
    @JvmStatic
    fun getVideoInfo(context: Context, filename: String?): VideoInfoEntity? {
        if (filename != null) {
            synchronized(lock) {
                // A cache hit skips the database. On a miss the loaded row is cached. A missing
                // row caches nothing, so later calls query again.
                return entityCache.get(filename)
                    ?: getDatabase(context).getVideoBaseInfoDao().getOne(filename)?.apply {
                        entityCache.put(filename, this)
                    }
            }
        }
        return null
    }

    /**
     * Not synchronized itself; every caller here calls it while holding lock, which keeps two
     * instances from being built.
     */
    @JvmStatic
    private fun getDatabase(context: Context): VideoCache3DB {
        if (null == database) {
            // Uses applicationContext so the singleton holds no shorter-lived context. Versions 1
            // to 4 migrate one step at a time. A gap with no migration falls back to dropping and
            // recreating the tables. Main-thread queries are allowed.
            database = context.run {
                Room.databaseBuilder(
                    applicationContext,
                    VideoCache3DB::class.java,
                    "Lib3DB" //database name
                )
                    .allowMainThreadQueries()
                    .addMigrations(up1To2(), up2To3(), up3To4())
                    .fallbackToDestructiveMigration()
                    .build()
            }
        }

        return database!!
    }

    /**
     * 获取下载错误日志。
     *
     * @param context  context。
     * @param filename 视频文件名。
     * @return 下载错误日志。
     */
    @JvmStatic
    fun getDispatchErrorLog(context: Context, filename: String?): String? {
        var errorLog: String? = null
        synchronized(lock) {
            if (filename != null) {
                try {
                    errorLog = getDatabase(context).getDispatchDao().getDispatchState(filename)?.errorLog
                } catch (e: Exception) {
                    if (Logg.isEnabled()) {
                        Logg.warn("getDispatchErrorLog error", e)
                    }
                    // On failure this returns the exception text rather than null, so callers
                    // cannot tell it apart from a stored log.
                    return e.toString()
                }
            }
        }
        return errorLog
    }

    /**
     * 获取拼接结果。
     *
     * @param context  context。
     * @param filename 视频文件名。
     * @return 拼接结果。
     */
    @JvmStatic
    fun getDispatchResult(context: Context, filename: String?): DispatchResultEntity? {
        if (filename != null) {
            synchronized(lock) {
                return getDatabase(context).getDispatchDao().getDispatchResult(filename)
            }
        } else {
            return null
        }
    }

    /**
     * 获取拼接状态。
     *
     * @param context  context。
     * @param filename 视频文件名。
     * @return 拼接状态。
     */
    @JvmStatic
    fun getDispatchState(context: Context, filename: String?): Int {
        // Stays 0 when the filename is null, when no row exists, or when the query throws.
        var state = 0
        synchronized(lock) {
            if (filename != null) {
                try {
                    state = getDatabase(context).getDispatchDao().getDispatchState(filename)?.state ?: 0
                } catch (e: Exception) {
                    if (Logg.isEnabled()) {
                        Logg.warn("getDispatchState error", e)
                    }
                    return state
                }
            }
        }
        return state
    }

    /**
     * 获取下载url。
     *
     * @param context  context。
     * @param filename 文件名。
     * @return 下载url。
     */
    @JvmStatic
    fun getUrlDownload(context: Context, filename: String?): String? {
        if (filename != null) {
            synchronized(lock) {
                return getDatabase(context).getUrlDownloadDao().getUrlDownload(filename)
            }
        } else {
            return null
        }
    }

    /**
     * 是否拼接成功。
     *
     * @param context  context。
     * @param filename 视频文件名。
     * @return 拼接成功为true，否则为false。
     */
    @JvmStatic
    fun hasDispatchResult(context: Context, filename: String?): Boolean {
        var hasDispatchResult = false
        if (filename != null) {
            synchronized(lock) {
                // True only when at least one result row exists for the filename.
                val count = getDatabase(context).getDispatchDao().countDispatchResult(filename)
                if (count > 0) {
                    hasDispatchResult = true
                }
            }
        }
        return hasDispatchResult
    }

    /**
     * 记录拼接原始结果。
     *
     * @param context context。
     * @param entity  拼接结果。
     */
    @JvmStatic
    fun saveDispatchRawResult(
        context: Context,
        entity: DispatchResultRawEntity
    ) {
        // Delete then insert replaces any row with the same id. Every Throwable is discarded, so
        // the caller cannot see a failure. If the insert fails after the delete, no row remains.
        synchronized(lock) {
            try {
                getDatabase(context).getDispatchDao()
                    .deleteDispatchRawResult(entity.id)
                getDatabase(context).getDispatchDao()
                    .saveDispatchRawResult(entity)
            } catch (th: Throwable) {
            }
        }
    }

    /**
     * 记录拼接结果。
     *
     * @param context context。
     * @param entity  拼接结果。
     */
    @JvmStatic
    fun saveDispatchResult(context: Context, entity: DispatchResultEntity) {
        // Same replace-by-id pattern as saveDispatchRawResult, with failures discarded silently.
        synchronized(lock) {
            try {
                getDatabase(context).getDispatchDao()
                    .deleteDispatchResult(entity.id)
                getDatabase(context).getDispatchDao().saveDispatchResult(entity)
            } catch (th: Throwable) {
            }
        }
    }

    /**
     * 保存视频基础信息。
     *
     * @param context context。
     * @param entity  视频基础信息。
     */
    @JvmStatic
    fun saveVideoInfo(context: Context, entity: VideoInfoEntity) {
        synchronized(lock) {
            try {
                // Evicting first means that if a step below throws, the cache is left empty and
                // the next getVideoInfo reloads from the database.
                entityCache.remove(entity.id)
                // For an existing row, copies length, mime, url, sourceUrl and headerUrl (null
                // becomes "") onto it. dispatchUrlExistsBefore keeps its stored value. When no row
                // exists, the entity is inserted exactly as given.
                val saved = getDatabase(context).getVideoBaseInfoDao().getOne(entity.id)?.let {
                    it.length = entity.length
                    it.mime = entity.mime
                    it.url = entity.url
                    it.sourceUrl = entity.sourceUrl
                    it.headerUrl = entity.headerUrl ?: ""
                    getDatabase(context).getVideoBaseInfoDao().update(it)
                    it
                } ?: let {
                    getDatabase(context).getVideoBaseInfoDao().insert(entity)
                    entity
                }
                // The row that was stored is cached: the updated row, or the inserted entity.
                entityCache.put(entity.id, saved)
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    /**
     * 更新拼接状态。
     *
     * @param context  context。
     * @param filename 视频文件名。
     * @param state    拼接状态。
     * @param errorLog 错误日志。
     */
    @JvmStatic
    fun updateDispatchState(
        context: Context,
        filename: String?,
        state: Int,
        errorLog: String?
    ) {
        if (filename != null) {
            synchronized(lock) {
                // Acts as an upsert. A null errorLog calls the update overload that takes no log.
                // A new row stores errorLog, or "" when it is null.
                if (getDatabase(context).getDispatchDao().countDispatchState(filename) > 0) {
                    if (errorLog == null) {
                        getDatabase(context).getDispatchDao().updateDispatchState(filename, state)
                    } else {
                        getDatabase(context).getDispatchDao()
                            .updateDispatchState(filename, state, errorLog)
                    }
                } else {
                    getDatabase(context).getDispatchDao().saveDispatchState(
                        DispatchStateEntity(filename, state, errorLog ?: "")
                    )
                }
            }
        }
    }

    /**
     * 更新当前下载url。
     *
     * @param context context。
     * @param entity  下载url。
     */
    @JvmStatic
    fun setLastDownloadUrl(context: Context, entity: UrlDownloadEntity) {
        synchronized(lock) {
            try {
                val urlDownloadDao = getDatabase(context).getUrlDownloadDao()
                // Delete and insert run under one lock hold, so readers see either the old row or
                // the new one for this id.
                urlDownloadDao.delete(entity.id)
                urlDownloadDao.addUrlDownloadInfo(entity)
                Logg.debug("setLastDownloadUrl $entity")
            } catch (th: Throwable) {
                th.printStackTrace()
                Logg.error("setLastDownloadUrl fail." + th.message)
            }
        }
    }


    /**
     * Adds the nullable header_url column to video_base_info, and dispatch_from to dispatch_result
     * with existing rows set to 0.
     */
    private class up1To2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE video_base_info ADD COLUMN `header_url` text")
            database.execSQL("ALTER TABLE dispatch_result ADD COLUMN `dispatch_from` INTEGER not null default 0 ")
        }
    }


    /**
     * Existing state rows get an empty error_log, matching the "" default that updateDispatchState
     * writes. It also creates the raw_dispatch_result table with a text primary key.
     */
    private class up2To3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "ALTER TABLE VideoDispatchState " +
                        "ADD COLUMN `error_log` text not null default ''"
            )
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS raw_dispatch_result" +
                        "(`id` " +
                        "text not null primary key," +
                        "`bean_json` text)"
            )
        }
    }

    /**
     * Existing rows get dispatch_url_exists_before = 0, the same default the entity field starts
     * with.
     */
    private class up3To4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "ALTER TABLE video_base_info " +
                        "ADD COLUMN `dispatch_url_exists_before` INTEGER not null default 0"
            )
        }
    }
}
