/*
 * Room queries on dispatch_result keyed by id. saveDispatchResult uses Room's default conflict
 * strategy, so inserting an id that exists aborts with an exception; updateDispatchResult is the
 * way to change a stored row.
 */
package com.renvozo.lib.videocache3.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DispatchDao {
    @Query("select count(*) from dispatch_result where id=?")
    fun countDispatchResult(id: String): Int

    @Query("delete from dispatch_result")
    fun deleteAll()

    @Query("delete from dispatch_result where id=?")
    fun deleteDispatchResult(id: String)

    @Query("select * from dispatch_result where id=?")
    fun getDispatchResult(id: String): DispatchResultEntity?

    @Insert
    fun saveDispatchResult(result: DispatchResultEntity)

    /**
     * Rewrites only bean_json and affects no row when the id is absent.
     */
    @Query("update dispatch_result set bean_json=:json where id=:id")
    fun updateDispatchResult(id: String, json: String)
}
