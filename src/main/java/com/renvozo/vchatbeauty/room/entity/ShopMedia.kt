/*
 * Stores one media item of a material with its URL, a video cover and a numeric type. It is
 * Serializable so it can travel inside ShopMaterial.shopMedia.
 */
package com.renvozo.vchatbeauty.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity
class ShopMedia(
		@PrimaryKey var id: Long?,
		var materialId: String = "",
		var type: Int = 0,
		var url: String? = "",
		@SerializedName("video_cover")
		var videoCover: String? = ""
) : Serializable {
	override fun toString(): String {
		return "id = $id materialId = $materialId type = $type url = $url   videoCover = $videoCover"
	}
}
