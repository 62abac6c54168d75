/*
 * Sizes and spaces banner page views: each bound view gets symmetric horizontal padding, extra
 * outer margins on the first and last adapter positions, and a width derived from the pager's
 * width. horizontalPadding and itemMargin are dp values held in the companion object, so every
 * helper instance shares them.
 */
package com.renvozo.vchatbeauty.widget.banner.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.util.device.DeviceUtils

class CBPageAdapterHelper {
    companion object {
        private var horizontalPadding = 0
        private var itemMargin = 0
    }

    private fun applyMargins(v: View?, l: Int, t: Int, r: Int, b: Int) {
        v ?: return
        val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
        // Layout params are reassigned only on change, since each assignment requests a new layout
        // pass during binding.
        if (layoutParams.leftMargin != l || layoutParams.topMargin != t || layoutParams.rightMargin != r || layoutParams.bottomMargin != b) {
            layoutParams.setMargins(l, t, r, b)
            v.layoutParams = layoutParams
        }
    }

    fun applyItemLayout(view: View?, position: Int, count: Int) {
        view ?: return

        val padding = DeviceUtils.dpToPx(view.context, horizontalPadding.toFloat())
        view.setPadding(padding, 0, padding, 0)

        // The first position gets a left margin of itemMargin dp plus the padding, and the last
        // gets the same on the right; a single-item list gets both, others get 0.
        applyMargins(
            view,
            if (position == 0) DeviceUtils.dpToPx(view.context, itemMargin.toFloat()) + padding else 0,
            0,
            if (position == count - 1) padding + DeviceUtils.dpToPx(view.context, itemMargin.toFloat()) else 0,
            0
        )
    }

    fun setItemWidth(viewPager: ViewGroup?, view: View?) {
        viewPager ?: return
        view ?: return
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        // Width leaves room for padding and margin on both sides, e.g. a 1080 px pager at density
        // 3 with 10 dp padding and 5 dp margin gives 1080 minus 90 = 990 px.
        layoutParams.width = viewPager.width - DeviceUtils.dpToPx(view.context, ((horizontalPadding + itemMargin) * 2).toFloat())
        view.layoutParams = layoutParams
    }
}
