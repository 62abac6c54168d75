/*
 * Stores the share configuration parsed by Gson under a Room primary key that defaults to 1. It
 * holds member and non-member texts and share channel types.
 */
package com.renvozo.vchatbeauty.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName

/**
* "id": 1,
* "desc": "",
* "share_ways": [1], 分享渠道类型
* "vip_text": 会员文案,
* "non_vip_text": 非会员文案
*/
@Entity
@TypeConverters
class ShopMaterialConfig(
		@PrimaryKey
		var id: Int = 1,
		var desc: String  = "",
		@SerializedName("vip_text")
		var vipText: VipText? = null,
		@SerializedName("non_vip_text")
		var nonVipText: NonVipText?= null,
		@SerializedName("share_ways")
		var shareWays: IntArray? = null
		) {

	/**
	 * shareWays is left out of this text.
	 */
	override fun toString(): String {
		return "ShopMaterialConfig(id=$id, desc='$desc', vipText='$vipText', nonVipText='$nonVipText')"
	}
}
