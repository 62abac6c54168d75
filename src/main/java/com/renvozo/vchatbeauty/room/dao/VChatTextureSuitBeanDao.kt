/*
 * Declares the suit table's queries: read all in index order, insert with overwrite, clear, and a
 * replace that does the last two together.
 */
package com.renvozo.vchatbeauty.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean

@Dao
abstract class VChatTextureSuitBeanDao {
    /**
     * Rows come back ascending by index.
     */
    @Query("SELECT * FROM VChatTextureSuitBean ORDER BY `index`")
    abstract fun getAll(): MutableList<VChatTextureSuitBean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(suits: List<VChatTextureSuitBean>)

    @Query("DELETE FROM VChatTextureSuitBean")
    abstract fun deleteAll()

    /** Replaces every stored suit with these, in one transaction. */
    @Transaction
    open fun replaceAll(suits: List<VChatTextureSuitBean>) {
        // The delete runs first; in the other order the new rows would be cleared with the old
        // ones.
        deleteAll()
        insertAll(suits)
    }
}
