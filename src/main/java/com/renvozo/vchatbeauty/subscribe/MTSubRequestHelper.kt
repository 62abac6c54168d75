/*
 * Builds the request beans for subscription queries and wraps task data into a TaskRequest. The
 * user id and platform type both depend on the channel, so every request in one process uses the
 * same identity source. createTaskRequest stores the SubTaskData under the key "SubscribeData".
 */
package com.renvozo.vchatbeauty.subscribe

import android.content.Context
import com.renvozo.library.analytics.AnalyticsAgent
import com.renvozo.library.mtsub.bean.EntranceProductReqData
import com.renvozo.library.mtsub.bean.GetValidContractReqData
import com.renvozo.library.mtsub.bean.ProductListReqData
import com.renvozo.library.mtsub.bean.RightsListReqData
import com.renvozo.library.mtsub.bean.VipInfoReqData
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.chain.TaskRequest
import com.renvozo.vchatbeauty.subscribe.data.SubTaskData
import com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil

object MTSubRequestHelper {

    /**
     * On the Google channel the analytics gid is used; otherwise the account user id is converted
     * to a string.
     */
    fun getRequestUserId(): String {
        return if (ConfigHelper.isGoogleChannel()) {
            AnalyticsAgent.getGid()
        } else {
            AccountsBaseUtil.getUserId().toString()
        }
    }

    /**
     * Returns 2 on the Google channel and 1 otherwise.
     */
    fun getPlatformType(): Int {
        return if (ConfigHelper.isGoogleChannel()) {
            2
        } else {
            1
        }
    }

    fun buildValidContractReqData(): GetValidContractReqData {
        return GetValidContractReqData(
            0L,
            getPlatformType(),
            getRequestUserId()
        )
    }

    fun buildVipInfoReqData(): VipInfoReqData {
        return VipInfoReqData(
            0L,
            23,
            getPlatformType(),
            getRequestUserId()
        )
    }

    fun buildRightsListReqData(): RightsListReqData {
        return RightsListReqData(
            0L,
            getPlatformType(),
            getRequestUserId()
        )
    }

    /**
     * Used for both the requested entrance and ENTRANCE_ID_DEFAULT when a fallback is needed.
     */
    fun buildEntranceProductReqData(entranceId: String): EntranceProductReqData {
        return EntranceProductReqData(
            0L,
            entranceId
        )
    }



    /**
     * The context may be null; MTSubHelper passes an activity or the application.
     */
    fun createTaskRequest(context: Context?, subTaskData: SubTaskData): TaskRequest {
        return TaskRequest(context).apply {
            putData("SubscribeData", subTaskData)
        }
    }

    fun buildProductListReqData(type: Int = -1): ProductListReqData {
        return ProductListReqData(0L)
    }
}
