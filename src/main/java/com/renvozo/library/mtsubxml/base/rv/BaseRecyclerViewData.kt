package com.renvozo.library.mtsubxml.base.rv

/** One row of a [BaseRecyclerViewAdapter]: its data and the view type whose handler binds it. */
open class BaseRecyclerViewData<T>(var data: T, var viewType: Int = 0)
