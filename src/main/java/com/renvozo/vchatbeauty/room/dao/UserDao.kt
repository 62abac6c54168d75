/*
 * Declares User inserts that overwrite on conflict, a single-row lookup by name, and a delete.
 */
package com.renvozo.vchatbeauty.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renvozo.vchatbeauty.room.entity.User

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg users: User)

    /**
     * Gives the first matching row or null; the arguments may carry LIKE wildcards such as %.
     */
    @Query("SELECT * FROM User WHERE firstName LIKE :first AND lastName LIKE :last LIMIT 1")
    fun findByName(first: String, last: String): User?

    @Delete
    fun delete(user: User?)
}
