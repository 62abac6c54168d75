package com.renvozo.library.mtsubxml.ui.banner

import androidx.fragment.app.Fragment

/** What a banner holder asks of its list: whether it may auto-advance, Glide's owner, and "done". */
internal interface OnVipSubBannerViewHolderCallback {
    /** More than one banner and the window is in front. */
    fun isTaskEnabled(): Boolean

    fun getGlideOwner(): Fragment

    /** The holder's turn is over (its delay ran out or its video ended): show the next banner. */
    fun onTaskFinished(holder: VipSubBannerViewHolder)
}
