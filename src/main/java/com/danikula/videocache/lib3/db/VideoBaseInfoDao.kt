/*
 * Room access to video_base_info rows of VideoInfoEntity: insert, update by primary key, fetch or
 * delete one by id, or clear the table.
 */
package com.danikula.videocache.lib3.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface VideoBaseInfoDao {
    @Insert
    fun insert(bean: VideoInfoEntity)

    @Update
    fun update(bean: VideoInfoEntity)

    @Query("delete from video_base_info")
    fun deleteAll()

    @Query("delete from video_base_info where id=?")
    fun deleteOne(id: String)

    @Query("select * from video_base_info where id=?")
    fun getOne(id: String): VideoInfoEntity?
}
