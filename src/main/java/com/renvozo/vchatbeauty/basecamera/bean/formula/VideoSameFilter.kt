/*
 * Carries one filter's value and material id, read from JSON by Gson; as a Downloadable it keeps
 * the config path a download sets.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

/**
 * Description 滤镜
 *
 */
data class VideoSameFilter(
    var value:Float,
    @SerializedName("material_id")
    var materialId: String,
    var configPath:String?,
): BaseBean(),Downloadable{

    /**
     * Type 1 here, while frames report 2.
     */
    override fun getDownloadType(): Int = 1

    override fun setDownloadConfigPath(configPath: String) {
        this.configPath = configPath
    }
}
