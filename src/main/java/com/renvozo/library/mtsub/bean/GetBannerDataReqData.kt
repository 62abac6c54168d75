/*
 * Request body that names the entrance business code and the material partition type, both as
 * strings.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class GetBannerDataReqData(
    @SerializedName("entrance_biz_code")
    var entrance_biz_code: String,
    @SerializedName("material_partition_type")
    var material_partition_type: String,
)
