package com.renvozo.vchatbeauty.data

/**
 * The materials built into the app (no download needed); the default one is the first built-in
 * texture suit.
 */
object LocalShopMaterialHelper {
    private const val DEFAULT_LOCAL_MATERIAL_ID = "Z0000"

    private val localMaterialIds = setOf(DEFAULT_LOCAL_MATERIAL_ID)

    fun getDefaultLocalMaterialId(): String = DEFAULT_LOCAL_MATERIAL_ID

    fun isShopMaterialLocal(materialId: String?): Boolean = materialId in localMaterialIds
}
