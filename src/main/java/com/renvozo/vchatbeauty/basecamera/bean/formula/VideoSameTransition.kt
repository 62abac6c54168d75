/*
 * Gson-mapped transition entry of a formula that implements Downloadable, reporting a type code
 * and accepting a config path.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

/**
 * 【同系列视频】过渡效果
 */
data class VideoSameTransition(
    var value: Float,
    @SerializedName("material_id")
    var materialId: String,
    @SerializedName("config_path")
    var configPath: String?
) : BaseBean(), Downloadable {

    /**
     * Fixed type code reported to Downloadable callers.
     */
    override fun getDownloadType() = 5

    /**
     * Overwrites any config path parsed from JSON.
     */
    override fun setDownloadConfigPath(configPath: String) {
        this.configPath = configPath
    }

}
