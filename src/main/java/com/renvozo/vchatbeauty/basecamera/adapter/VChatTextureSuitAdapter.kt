/*
 * Backs a list of makeup suits and tracks one selected suit by both materialId and position.
 * onItemClick records the bean on VChatTextureSuitModel, selects it if it is not already selected,
 * and then reports onSuitSelected with the resulting position and whether it was already selected.
 * selectItem and clearSelection keep selectedMaterialId and selectedPosition in step and rebind
 * the rows they leave and enter. View holders call isSelected while binding and forward raw clicks
 * through onSuitClicked.
 */
package com.renvozo.vchatbeauty.basecamera.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.model.VChatTextureSuitModel
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder
import com.renvozo.vchatbeauty.library.baseapp.base.VChatBaseAdapter
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean

/**
 * 功能说明：美妆套装adapter
 */
class VChatTextureSuitAdapter(
    val context: Context?,
    mData: List<VChatTextureSuitBean>,
    val callback: VChatTextureSuitAdapterCallBack
) : VChatBaseAdapter<VChatTextureSuitBean>(
    mData = mData
) {

    /**
     * 当前选中 item 的位置
     */
    var selectedPosition = RecyclerView.NO_POSITION
        private set

    /**
     * 当前选中的美妆套装
     */
    private var selectedMaterialId: String? = null

    interface VChatTextureSuitAdapterCallBack {
        fun onSuitSelected(bean: VChatTextureSuitBean, newSelectedPosition: Int, isSameSuit: Boolean)
        fun onSuitClicked(bean: VChatTextureSuitBean, position: Int, isSelected: Boolean)
    }

    /**
     * 判断当前[bean]美妆套装是否已经选中
     */
    fun isSelected(bean: VChatTextureSuitBean?): Boolean {
        return if (bean == null) {
            false
        } else {
            bean.materialId == selectedMaterialId
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        return VChatTextureSuitViewHolder(
            VChatBaseAdapter.inflateView(
                R.layout.item_vchat_texture_suit_layout,
                parent
            ), this
        )
    }


    /**
     * 根据当前的suit bean信息，刷新
     * @param bean
     */
    fun onItemClick(
        bean: VChatTextureSuitBean
    ) {
        VChatTextureSuitModel.record(bean)
        // isSame is taken before selectItem runs; afterwards it would always be true.
        val isSame = isSelected(bean)
        if (!isSame) {
            // 更新选中状态
            selectItem(bean)
        }
        this@VChatTextureSuitAdapter.callback?.let {
            // 回调UI外部处理不同的逻辑
            it.onSuitSelected(bean, selectedPosition, isSame)
        }
    }

    /**
     * 选中[bean]，并通知前一个选中项刷新
     */
    fun selectItem(bean: VChatTextureSuitBean?) {
        if (bean == null) {
            clearSelection()
        } else {
            // The id is set before the old row is rebound, so that row binds as unselected when
            // isSelected is checked again.
            selectedMaterialId = bean.materialId
            if (selectedPosition != RecyclerView.NO_POSITION) {
                // 通知前一个目标刷新
                notifyItemChanged(selectedPosition)
            }
            // Every row whose id matches is rebound, but selectedPosition always takes
            // indexOfItem, the first matching index.
            data.forEachIndexed { index, vChatTextureSuitBean->
                if (bean.materialId == vChatTextureSuitBean.materialId) {
                    selectedPosition = indexOfItem(bean)
                    // 通知当前目标刷新
                    notifyItemChanged(selectedPosition)
                }
            }
        }
    }

    /**
     * 清楚选中状态，从选择状态 → 未选中状态
     */
    fun clearSelection() {
        // The old row is rebound after the id is cleared, so it draws as unselected; the position
        // is reset only after it has been used for the notify.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            selectedMaterialId = null
            notifyItemChanged(selectedPosition)
            selectedPosition = RecyclerView.NO_POSITION
        }
    }

    /**
     * Compares materialId and returns -1 when no row has that id.
     */
    fun indexOfItem(item: VChatTextureSuitBean): Int {
        return data.indexOfFirst {
            it.materialId == item.materialId
        }
    }
}
