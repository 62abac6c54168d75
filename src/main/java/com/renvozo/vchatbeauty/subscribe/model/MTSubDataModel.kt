/*
 * Holds in-memory subscription state (VIP info, rights, products, valid contract and per-entrance
 * product lists), filled by the setters and read by the status queries. The needs*Refresh checks
 * report missing data, or any data while fetching is true, so callers know to refetch.
 * isSubscribed, isVipBlocked and isVipActive first consult ConfigHelper.getSubscribeOption, which
 * can force an answer, and otherwise fall back to vipFlag and vipInfo. setVipInfo and reset write
 * the derived new-user and record-VIP flags to FrameworkSpManager and report a VIP source via
 * SubscribeStaticUtil.
 */
package com.renvozo.vchatbeauty.subscribe.model

import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.RightsListData
import com.renvozo.library.mtsub.bean.VipInfoData
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.subscribe.data.SubscribeData
import com.renvozo.vchatbeauty.subscribe.helper.SubscribeStaticUtil
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import java.util.concurrent.ConcurrentHashMap

/**
 * 内部获取到的各种数据的缓存
 */
object MTSubDataModel {

    private var vipInfo: VipInfoData? = null
    private var rightsList: RightsListData? = null
    private var productList: ProductListData? = null
    private var validContract: GetValidContractData? = null
    /**
     * While true, every needs*Refresh check returns true regardless of cached data
     * (needsContractRefresh only once subscribed).
     */
    private var fetching = false
    private var vipStale = false
    private var rightsStale = false

    // 入口id和对应的商品列表接口返回值缓存
    val productMap: MutableMap<String, ProductListData> = ConcurrentHashMap()

    // 后台查询缓存过期时间
    private var cacheExpireTime = -1L

    // vip标志，为true时直接视为vip
    private var vipFlag: Boolean? = false

    private var lastStatus: Int? = -1

    // 缓存过期时间
    fun getCacheDelay(): Long {
        // Example: an expiry 10 s ahead returns about 10000 ms, 1 s ahead returns the 4000 ms
        // floor, and -1 or a past expiry returns 0.
        if (cacheExpireTime != -1L && System.currentTimeMillis() <= cacheExpireTime) {
            val delay = 4000L.coerceAtLeast(cacheExpireTime - System.currentTimeMillis())
            return delay
        }
        return 0L
    }

    fun getSubscribeList(entranceId: String): List<SubscribeData> {
        val result: MutableList<SubscribeData> = ArrayList()
        productMap[entranceId]?.data?.forEach {
            // Only the first three products of the entrance are wrapped; a missing entrance yields
            // an empty list.
            if (result.size < 3) {
                result.add(SubscribeData(it))
            }
        }
        return result
    }

    fun getVipInfo(): VipInfoData? {
        return vipInfo
    }

    fun containsEntrance(entrance: String?): Boolean {
        return entrance != null && productMap[entrance] != null
    }

    fun isVipBlocked(): Boolean {
        if (ConfigHelper.getSubscribeOption() == 4) return true

        if (vipFlag == true) return false
        // With no vipInfo the user counts as blocked; otherwise blocked means not VIP and a
        // valid_time of 0.
        return vipInfo?.let {
            return (it.is_vip.not() && it.valid_time == 0L)
        } ?: true
    }

    fun hasValidContract(): Boolean {
        if (isSubscribed().not()) return false
        if (validContract?.data.isNullOrEmpty()) return false
        return true
    }

    fun isSubscribed(): Boolean {
        when (ConfigHelper.getSubscribeOption()) {
            // Options 1, 5 and 6 force subscribed and 2, 3 and 4 force not; other values fall
            // through to the real state.
            1,5,6 -> return true
            2,3,4 -> return false
            else -> {}
        }

        if (vipFlag == true) return true
        return vipInfo?.is_vip == true
    }

    fun isVipActive(): Boolean {
        if (ConfigHelper.getSubscribeOption() == 2) return true
        vipInfo?.let {
            return (it.is_vip.not() && it.valid_time > 0)
        }
        return false
    }

    fun needsProductRefresh(): Boolean {
        return productList == null || fetching
    }

    fun needsRightsRefresh(): Boolean {
        return rightsList == null || rightsStale || fetching
    }

    fun needsContractRefresh(): Boolean {
        if (isSubscribed().not()) return false
        return validContract == null || hasValidContract().not() || fetching
    }

    fun needsVipRefresh(): Boolean {
        return vipInfo == null || vipStale || fetching
    }

    fun reset() {
        vipInfo = null
        rightsList = null
        productList = null
        validContract = null
        productMap.clear()
        // Flags are recomputed after clearing, so with vipInfo null they reflect only vipFlag and
        // the subscribe option.
        FrameworkSpManager.VChatVip.setNewUser(isVipBlocked())
        FrameworkSpManager.VChatVip.setRecordVip(isSubscribed())
        SubscribeStaticUtil.trackVipSource("-1")
    }

    // 获取数据中
    fun setFetching(fetching: Boolean) {
        this.fetching = fetching
    }

    fun setProductList(productListData: ProductListData?) {
        this.productList = productListData
    }

    fun setValidContract(validContract: GetValidContractData?) {
        this.validContract = validContract
    }

    fun setRightsList(rightsListData: RightsListData) {
        this.rightsList = rightsListData
        this.rightsStale = false
    }

    fun setVipInfo(vipInfoData: VipInfoData) {
        this.vipInfo = vipInfoData
        // Clearing the contract makes needsContractRefresh true for a subscribed user, so the
        // contract is fetched again for the new VIP state.
        this.validContract = null // Used to reload contract
        this.vipStale = false
        FrameworkSpManager.VChatVip.setNewUser(isVipBlocked())
        FrameworkSpManager.VChatVip.setRecordVip(isSubscribed())
        SubscribeStaticUtil.trackVipSource(if (vipFlag != true && !vipInfoData.is_vip) "-1" else "1")
    }

}
