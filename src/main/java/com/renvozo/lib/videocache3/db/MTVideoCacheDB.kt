/*
 * Room database holding both tables, built once per process on first get. The instance is volatile
 * and checked again inside the lock.
 */
package com.renvozo.lib.videocache3.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The video cache's own database: dispatch results and the info of cached videos. */
@Database(entities = [DispatchResultEntity::class, VideoInfoEntity::class], version = 1, exportSchema = false)
abstract class MTVideoCacheDB : RoomDatabase() {
    abstract fun getDispatchDao(): DispatchDao

    abstract fun getVideoBaseInfoDao(): VideoBaseInfoDao

    companion object {
        @Volatile
        private var instance: MTVideoCacheDB? = null

        @JvmStatic
        fun get(context: Context): MTVideoCacheDB = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext ?: context, MTVideoCacheDB::class.java,
                "mt_video_cache3.db").build().also { instance = it }
        }
    }
}
