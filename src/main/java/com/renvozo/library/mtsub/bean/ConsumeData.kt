/*
 * Maps a single JSON boolean "result" into a data class through Gson.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class ConsumeData(
        @SerializedName("result")
        var result: Boolean
)
