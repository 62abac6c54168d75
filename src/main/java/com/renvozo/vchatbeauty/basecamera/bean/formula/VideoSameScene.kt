/*
 * Holds one scene entry as a Gson-mapped bean with a time range, a category ID and a material ID.
 * As a Downloadable it reports download type 6 and stores its downloaded config path.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

data class VideoSameScene(
    //起始时间
    @SerializedName("start_time")
    var startTime: Long,
    //结束时间
    @SerializedName("end_time")
    var endTime: Long,
    //分类ID
    @SerializedName("classify_id")
    var classifyId: Long,
    //material_id
    @SerializedName("material_id")
    var materialId: String,
    var level: Int?,
    //配置路径
    @SerializedName("config_path")
    var configPath: String?
) : BaseBean(), Downloadable {
    override fun getBubbleType(): Int {
        return super<Downloadable>.getBubbleType()
    }

    override fun getDownloadType(): Int {
        // Fixed type 6, unlike the 3 used by music beans.
        return 6
    }

    override fun setDownloadConfigPath(configPath: String) {
        // Replaces configPath, including any value read from JSON.
        this.configPath = configPath
    }
}
