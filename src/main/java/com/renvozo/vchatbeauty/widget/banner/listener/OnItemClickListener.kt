package com.renvozo.vchatbeauty.widget.banner.listener

import com.renvozo.vchatbeauty.bean.BannerBean

interface OnItemClickListener {
    fun onItemClick(bean: BannerBean?)
}
