package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

import okhttp3.Headers

/**
 * 请求返回结果
 *
 * @property data 返回body
 * @property header 返回header
 * @property statusCode 请求返回码
 */
data class AgentData(@SerializedName("data") var data: Any,
                     @SerializedName("statusCode") var statusCode: Number,
                     @SerializedName("header") var header: Headers?)
