/*
 * Room access to three tables keyed by a video's id: the dispatch answer (dispatch_result), the
 * answer as received (raw_dispatch_result), and the dispatch state with its error log
 * (VideoDispatchState). Reads return null, or a count of 0, for an unknown id. Updates and deletes
 * of an unknown id change nothing.
 */
package com.danikula.videocache.lib3.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DispatchDao {
    @Query("select count(*) from dispatch_result where id=?")
    fun countDispatchResult(id: String): Int

    @Query("delete from dispatch_result where id=?")
    fun deleteDispatchResult(id: String)

    @Query("select * from dispatch_result where id=?")
    fun getDispatchResult(id: String): DispatchResultEntity?

    @Insert
    fun saveDispatchResult(entity: DispatchResultEntity)

    @Query("delete from raw_dispatch_result where id=?")
    fun deleteDispatchRawResult(id: String)

    @Insert
    fun saveDispatchRawResult(entity: DispatchResultRawEntity)

    @Query("select * from VideoDispatchState where id=?")
    fun getDispatchState(id: String): DispatchStateEntity?

    @Query("select count(*) from VideoDispatchState where id=?")
    fun countDispatchState(id: String): Int

    @Query("update VideoDispatchState set dispatch_state=? where id=?")
    fun updateDispatchState(id: String, state: Int)

    @Query("update VideoDispatchState set dispatch_state=?, error_log=? where id=?")
    fun updateDispatchState(id: String, state: Int, log: String)

    @Insert
    fun saveDispatchState(entity: DispatchStateEntity)

    @Query("update VideoDispatchState set error_log=? where id=?")
    fun updateDispatchLog(id: String, log: String)
}
