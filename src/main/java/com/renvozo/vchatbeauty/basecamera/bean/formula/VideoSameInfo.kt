/*
 * Record of an id, a user's id, name and avatar, plus the source user's name and scene; userId
 * defaults to 0.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.renvozo.vchatbeauty.data.bean.BaseBean

data class VideoSameInfo(
    var id: String,
    var userId: Long = 0L,
    var userName: String,
    var avatarUrl: String,//用户头像
    var feedUserName:String,//同款造型来源用户
    var feedFrom:Int,//同款造型来源场景
): BaseBean()
