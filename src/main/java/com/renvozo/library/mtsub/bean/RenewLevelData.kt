/*
 * Gson-mapped holder for one integer level, with no default value.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class RenewLevelData(
    @SerializedName("level")
    var level: Int
)
