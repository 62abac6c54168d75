package com.renvozo.vchatbeauty.bean

/** One page of a banner; [type] is the view type its holder is made for. */
open class BannerBean(var type: Int = 0)
