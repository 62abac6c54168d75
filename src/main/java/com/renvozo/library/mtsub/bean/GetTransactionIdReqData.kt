/*
 * Request body pairing an app id with purchase tokens, which are sent in one string field.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class GetTransactionIdReqData (

    /**
     * appid
     */
    @SerializedName("app_id")
    var app_id: Long,

    /**
     * 购买token
     */
    @SerializedName("purchase_tokens")
    var purchase_tokens:String,

    )
