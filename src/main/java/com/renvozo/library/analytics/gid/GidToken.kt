/*
 * Token record that Gson serializes under short keys and GidFileCache stores in a file. It stays
 * valid while its creation time plus its expiry duration is still in the future.
 */
package com.renvozo.library.analytics.gid

import com.google.gson.annotations.SerializedName

data class GidToken(
    @SerializedName("st")
    val state: Short,
    @SerializedName("ex")
    // expire duration in milliseconds
    val expireTime: Long,
    @SerializedName("tk")
    val token: String,
    @SerializedName("cs")
    // cache start
    val createTime: Long = System.currentTimeMillis()
) {

    fun isValid(): Boolean {
        // For example, createTime 10000 and expireTime 5000 give a token that is valid until the
        // clock reaches 15000.
        return createTime + expireTime > System.currentTimeMillis()
    }

    override fun toString(): String {
        return "GidToken(state=$state, ex=$expireTime, tk=$token, cs=$createTime)"
    }
}
