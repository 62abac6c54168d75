package com.renvozo.vchatbeauty.widget.banner.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.vchatbeauty.bean.BannerBean
import com.renvozo.vchatbeauty.widget.banner.listener.OnItemClickListener

/** A banner page's holder: binds one item and hears the page's attach, pause and resume. */
abstract class Holder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected var banner: BannerBean? = null
    protected var items: List<T>? = null
    protected var itemClickListener: OnItemClickListener? = null
    protected var pagePosition = 0

    abstract fun bindData(context: Context?, data: T)

    fun setBannerBean(bean: BannerBean?) {
        banner = bean
    }

    fun setDataList(list: List<T>?) {
        items = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    open fun setCurrentPosition(position: Int) {
        pagePosition = position
    }

    open fun onViewAttached() {}

    open fun onViewDetached() {}

    open fun onPause() {}

    open fun onResume() {}

    open fun onViewRecycled() {}
}
