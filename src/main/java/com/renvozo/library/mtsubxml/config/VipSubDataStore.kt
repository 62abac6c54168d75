package com.renvozo.library.mtsubxml.config

import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsub.bean.ProductListsData
import com.renvozo.library.mtsub.bean.VipInfoByEntranceData

/** What the window module last heard from the server and shows again without asking. */
object VipSubDataStore {
    private var cachedContract: GetValidContractData.ListData? = null

    @JvmStatic
    fun getCachedContract(): GetValidContractData.ListData? = cachedContract

    @JvmStatic
    fun setCachedContract(contract: GetValidContractData.ListData?) {
        cachedContract = contract
    }

    private var vipInfoData: VipInfoByEntranceData? = null

    /** The user's VIP info by the window's entrance, as last fetched; null before. */
    @JvmStatic
    fun getVipInfoData(): VipInfoByEntranceData? = vipInfoData

    /** The VIP info as last fetched; an empty one before. */
    @JvmStatic
    fun getVipInfo(): VipInfoByEntranceData = vipInfoData ?: VipInfoByEntranceData(0)

    @JvmStatic
    fun getVipInfoByEntranceData(): VipInfoByEntranceData? = vipInfoData

    @JvmStatic
    fun setVipInfoData(data: VipInfoByEntranceData?) {
        vipInfoData = data
    }

    private var productListsData: ProductListsData? = null

    /** The product tabs of the VIP window last opened; null before. */
    @JvmStatic
    fun getProductListsData(): ProductListsData? = productListsData

    @JvmStatic
    fun setProductListsData(data: ProductListsData?) {
        productListsData = data
    }
}
