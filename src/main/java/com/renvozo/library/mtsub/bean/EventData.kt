/*
 * Holds one event record for Gson: an id, numeric code, error code, message, string arguments and
 * a Long time.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * Only data has a default, an empty string, so Kotlin callers must pass every other field.
 */
data class EventData(
    @SerializedName("event_id")
    var event_id: String,
    @SerializedName("code")
    var code: Int,
    @SerializedName("error_code")
    var error_code: String,
    @SerializedName("message")
    var message: String,
    @SerializedName("args")
    var args: HashMap<String, String>,
    @SerializedName("time")
    var time: Long,
    @SerializedName("data")
    var data: String = "",
)
