package com.renvozo.vchatbeauty.widget.banner.holder

import android.view.ViewGroup
import com.renvozo.vchatbeauty.widget.banner.adapter.CBPageAdapterHelper

/** Makes the holder of a banner page for a view type. */
interface CBViewHolderCreator<T> {
    fun createHolder(parent: ViewGroup, viewType: Int, helper: CBPageAdapterHelper): Holder<T>
}
