/*
 * Loads every stored shop material, off the main thread, because Room refuses blocking queries
 * there.
 */
package com.renvozo.vchatbeauty.respository

import com.renvozo.vchatbeauty.room.VChatDB
import com.renvozo.vchatbeauty.room.entity.ShopMaterial
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the shop materials kept in Room.
 */
object ShopMaterialRepository {

    /**
     * getAll blocks, so it runs on the IO dispatcher and the caller suspends until it returns.
     */
    suspend fun loadShopMaterials(): List<ShopMaterial> = withContext(Dispatchers.IO) {
        VChatDB.getInstance().getShopMaterialDao().getAll()
    }
}
