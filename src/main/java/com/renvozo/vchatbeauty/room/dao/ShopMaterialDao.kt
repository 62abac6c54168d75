/*
 * Declares the single query on shop materials, which reads every row with no filter and no order.
 */
package com.renvozo.vchatbeauty.room.dao

import androidx.room.Dao
import androidx.room.Query
import com.renvozo.vchatbeauty.room.entity.ShopMaterial

/**
 * The ShopMaterial table's DAO.
 */
@Dao
interface ShopMaterialDao {
    @Query("SELECT * FROM shop_material")
    fun getAll(): List<ShopMaterial>
}
