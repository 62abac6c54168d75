/*
 * Response wrapper that Gson fills with a nullable list of ListData entries, each one holding
 * numeric identifiers and optional string tags. Every field has a default, so keys absent from the
 * JSON keep those defaults, and a missing data key leaves the list null. Because a data class
 * compares arrays by reference, ListData overrides equals and hashCode so that entries with the
 * same tags compare equal.
 */
package com.renvozo.library.mtsub.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RightsListData(
    @SerializedName("data")
    var data: List<ListData>? = null,
) {
    @Keep
    data class ListData(
        @SerializedName("id")
        var id: Long = 0,
        @SerializedName("code")
        var code: String = "",
        @SerializedName("ref_id")
        var ref_id: String = "",
        @SerializedName("derive_from")
        var derive_from: Int = 0,
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("platform")
        var platform: Int = 0,
        @SerializedName("app_id")
        var app_id: Long = 0,
        @SerializedName("merchant")
        var merchant: Int = 0,
        @SerializedName("tags")
        var tags: Array<String>? = null,
    ) {
        // Compares tags by content instead of by array reference
        override fun equals(other: Any?): Boolean {
            // A same-instance match returns early; the class check rejects null and other types,
            // so the cast below cannot fail.
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ListData

            if (id != other.id) return false
            if (code != other.code) return false
            if (ref_id != other.ref_id) return false
            if (derive_from != other.derive_from) return false
            if (type != other.type) return false
            if (platform != other.platform) return false
            if (app_id != other.app_id) return false
            if (merchant != other.merchant) return false
            // Two null tags count as equal, while a null array against a non-null one does not.
            if (tags != null) {
                if (other.tags == null) return false
                if (!tags.contentEquals(other.tags)) return false
            } else if (other.tags != null) return false

            return true
        }

        /**
         * Mirrors equals: contentHashCode keeps entries that are equal by content hashing alike,
         * and null tags add 0.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + code.hashCode()
            result = 31 * result + ref_id.hashCode()
            // Int fields are added directly, with the running total multiplied by 31 before each
            // one.
            result = 31 * result + derive_from
            result = 31 * result + type
            result = 31 * result + platform
            result = 31 * result + app_id.hashCode()
            result = 31 * result + merchant
            result = 31 * result + (tags?.contentHashCode() ?: 0)
            return result
        }
    }
}
