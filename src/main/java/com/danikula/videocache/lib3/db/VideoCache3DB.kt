package com.danikula.videocache.lib3.db

import androidx.room.Database
import androidx.room.RoomDatabase

/** The proxy cache's database: dispatch results and states, download URLs, video info. */
@Database(
    entities = [DispatchResultEntity::class, DispatchStateEntity::class, UrlDownloadEntity::class,
        DispatchResultRawEntity::class, VideoInfoEntity::class],
    version = 4, exportSchema = false
)
abstract class VideoCache3DB : RoomDatabase() {
    abstract fun getDispatchDao(): DispatchDao

    abstract fun getUrlDownloadDao(): UrlDownloadDao

    abstract fun getVideoBaseInfoDao(): VideoBaseInfoDao
}
