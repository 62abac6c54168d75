/*
 * Shows beauty item rows (icon, title and a dot) and tracks one selected row by its position in
 * `items`. Clicks on enabled rows go through handleItemClick, which rebinds the old and new rows
 * and reports to OnClickCallback; clicks on disabled rows report only the item's type. setData
 * swaps the list and restores the selection by matching the type from callback.getSelectedItem, so
 * the callback must be set before setData to get a selection back. updateBronzerState derives the
 * TYPE_BRONZER row's enable flag from a suit bean and may move the selection to the type-1001 row.
 */
package com.renvozo.vchatbeauty.basecamera.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.constant.VChatBeautyItemConstant
import com.renvozo.vchatbeauty.basecamera.model.VChatBeautyItemModel
import com.renvozo.vchatbeauty.room.entity.BeautyItem
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean
import com.renvozo.vchatbeauty.utils.setSafeClickListener

/**
 * 功能说明：美妆item列表adapter
 */
class VChatBeautyItemAdapter : RecyclerView.Adapter<VChatBeautyItemAdapter.BeautyItemViewHolder>() {
    companion object

    /**
     * Null until setData, so getItemCount returns 0 and no rows are bound before then.
     */
    private var items: List<BeautyItem>? = null

    /**
     * 当前选中 item 的位置
     */
    var selectedPosition = RecyclerView.NO_POSITION
        /**
         * Written only by handleItemClick, updateBronzerState and setData; it is an index into
         * `items`, so it only matches the shown rows while the list set by setData is in use.
         */
        private set

    /**
     * isSame is true when the clicked row was already selected; isUserClick is false when the
     * selection comes from setData or updateBronzerState.
     */
    interface OnClickCallback {
        fun onItemSelected(
            item: BeautyItem?,
            position: Int,
            isSame: Boolean,
            isUserClick: Boolean
        )

        /**
         * The adapter passes the disabled item's type here (see onBindViewHolder), not its
         * position.
         */
        fun onDisabledItemClick(position: Int)
        fun onNoneItemClick()

        /**
         * Read by setData to restore the selection; the match is by type only.
         */
        fun getSelectedItem(): BeautyItem?
    }

    /**
     * item 点击回调
     */
    private var callback: OnClickCallback? = null

    fun setCallback(callback: OnClickCallback?) {
        this.callback = callback
    }

    /**
     * Example: row 2 is selected and the user clicks row 5, so row 2 is rebound, selectedPosition
     * becomes 5, row 5 is rebound, and isSame=false is reported. Clicking row 5 again rebinds
     * nothing and reports isSame=true. A type -10 row never changes the selection.
     */
    private fun handleItemClick(item: BeautyItem?, position: Int) {
        if (item != null && item.type == -10) {
            // 点击空选项
            callback?.onNoneItemClick()
            return
        }
        if (item == null) {
            return
        }
        val same = selectedPosition == position
        if (!same) {
            if (selectedPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = position
            notifyItemChanged(selectedPosition)
        }
        callback?.onItemSelected(item, position, same, true)
    }

    /**
     * Returns null only when `items` is null; an out-of-range position throws from List.get.
     */
    private fun getItem(position: Int) = items?.get(position)

    class BeautyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: AppCompatTextView = itemView.findViewById(R.id.tv_part_name)
        val icon: ImageView = itemView.findViewById(R.id.iv_part_icon)
        val dotView: View = itemView.findViewById(R.id.dot_v)

        fun bindIcon(resId: Int, selected: Boolean) {
            icon.setImageResource(resId)
            icon.isSelected = selected
        }
    }

    override fun onBindViewHolder(
        holder: BeautyItemViewHolder,
        position: Int
    ) {
        val item = getItem(position) ?: return
        val selected = selectedPosition == position
        holder.nameView.isSelected = selected
        holder.bindIcon(VChatBeautyItemConstant.iconRes(item.type), selected)
        holder.nameView.text = VChatBeautyItemConstant.title(item.type)
        // INVISIBLE rather than GONE, so the dot keeps its space and the row layout doesn't shift.
        holder.dotView.visibility = if (item.isValueZero) View.INVISIBLE else View.VISIBLE
        holder.icon.isEnabled = item.enable
        holder.nameView.isEnabled = item.enable
        // The item is captured at bind time, but the position is read from adapterPosition when
        // the click happens, so it follows the row if it has moved since binding.
        holder.itemView.setSafeClickListener {
            if (!item.enable) {
                callback?.onDisabledItemClick(item.type)
            } else {
                handleItemClick(item, holder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeautyItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vchat_beauty_item_layout, parent, false)
        return BeautyItemViewHolder(view)
    }

    override fun getItemCount() = items?.size ?: 0

    /**
     * Every row gets 3dp on each side, so neighbours sit 6dp apart. The first row's left edge and
     * the last row's right edge grow to 7dp. With a single row, only the left edge grows, because
     * of the else-if.
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.left = DeviceUtils.dpToPx(3F)
            outRect.right = outRect.left
            // This can be NO_POSITION for a view that is being removed, and then neither end case
            // applies.
            val viewHolderPos = parent.getChildAdapterPosition(view)
            parent.adapter?.let { adapter ->
                if (viewHolderPos == 0) {
                    outRect.left = DeviceUtils.dpToPx(7F) // 增加空白
                } else if (viewHolderPos == adapter.itemCount - 1) {
                    outRect.right = DeviceUtils.dpToPx(7F)  // 增加空白
                }
            }
        }
    }

    fun findItemPosition(item: BeautyItem?): Int {
        // Matches on type and returns the first hit; a null item, no match, or a null list all
        // give NO_POSITION (-1).
        return items?.indexOfFirst { item != null && it.type == item.type } ?: RecyclerView.NO_POSITION
    }

    /**
     * 刷新当前bean的数值信息
     * @param bronzerBean 修容的bean
     * @return 是否需要切到原图
     */
    fun updateBronzerState(bronzerBean: VChatTextureSuitBean?,): Boolean {
        // Only the last TYPE_BRONZER row in the list decides the result. It is true when that row
        // ends up disabled and the model's selected item has the same type.
        var needSwitchDefaultOrigin = false
        this.items?.forEachIndexed loop@ { position, item ->
            // 修容
            if (item.type == VChatBeautyItemConstant.TYPE_BRONZER) {
                // A null bean or defaultBronzer false leaves the row enabled; only defaultBronzer
                // true disables it.
                item.enable = bronzerBean?.defaultBronzer != true
                // The row is rebound on every call, even when enable did not change.
                notifyItemChanged(position)
                needSwitchDefaultOrigin = if (!item.enable) {
                    VChatBeautyItemModel.instance.selectedItem?.type == item.type
                } else {
                    false
                }
            }
        }
        // Selection only moves to the type-1001 row when the row just disabled was the model's
        // selected item. It is reported with isUserClick false, and the old and new rows are rebound.
        if (needSwitchDefaultOrigin) {
            this.items?.forEachIndexed { index, it ->
                // 原图
                if (it.type == 1001) {
                    if (this.selectedPosition != RecyclerView.NO_POSITION) {
                        notifyItemChanged(this.selectedPosition)
                    }
                    this.selectedPosition = index
                    notifyItemChanged(index)
                    this.callback?.onItemSelected(it, index, false, false)
                }
            }
        }
        return needSwitchDefaultOrigin
    }

    fun setData(dataSource: List<BeautyItem>) {
        this.items = dataSource
        // Binding happens on a later layout pass, so rows are drawn with the selection restored
        // below.
        this.notifyDataSetChanged()
        // Selection is restored after the full refresh, matched by type, and stops at the first
        // hit. If nothing matches, no row is selected.
        selectedPosition = RecyclerView.NO_POSITION
        // selectItem serves only as a guard; the selected item is read again for each row.
        val selectItem = this.callback?.getSelectedItem()
        if (items != null && selectItem != null) {
            dataSource.forEachIndexed { index, it ->
                val current = callback?.getSelectedItem()
                if (current != null && it.type == current.type) {
                    selectedPosition = index
                    callback?.onItemSelected(it, index, false, false)
                    // A non-local return from the inline forEachIndexed, so it ends setData itself
                    // after the first match.
                    return
                }
            }
        }
    }

    fun refresh(fullRefresh: Boolean = true) {
        if (fullRefresh) {
            notifyDataSetChanged()
        } else {
            // A partial refresh rebinds only the row whose type matches the model's selected item,
            // found through findItemPosition.
            notifyItemChanged(findItemPosition(VChatBeautyItemModel.instance.selectedItem))
        }
    }
}
