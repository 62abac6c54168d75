/*
 * Room queries on video_cache_info by id. insert aborts on an existing id, which is why
 * VideoCacheInfoStore.put checks getOne before choosing insert or update.
 */
package com.renvozo.lib.videocache3.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface VideoBaseInfoDao {
    @Query("delete from video_cache_info ")
    fun deleteAll()

    @Query("delete from video_cache_info where id=?")
    fun deleteOne(id: String)

    @Query("select * from video_cache_info where id=? limit 0,1")
    fun getOne(id: String): VideoInfoEntity?

    @Insert
    fun insert(entity: VideoInfoEntity)

    /**
     * Matches on the primary key and changes nothing when no row has that id.
     */
    @Update
    fun update(entity: VideoInfoEntity)
}
