/*
 * Binds one makeup-suit row. The icon is loaded with Glide, center-cropped and with only the top
 * corners rounded, and the row is colored from the bean. Rows marked isOriginal use fixed color
 * resources and switch their marker icon by selection. Other rows take their background from
 * ui_color. The selected state comes from adapter.isSelected, and clicks go to the adapter's
 * callback.onSuitClicked together with the position stored in itemView.tag.
 */
package com.renvozo.vchatbeauty.basecamera.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.glide.GlideExt
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean
import com.renvozo.vchatbeauty.utils.ColorUtils
import com.renvozo.vchatbeauty.utils.setSafeClickListener

/**
 * 功能说明：VChatTextureSuitViewHolder
 */
class VChatTextureSuitViewHolder(itemView: View,
                                       private val adapter: VChatTextureSuitAdapter
) :
    BaseViewHolder(itemView = itemView) {
    companion object {
        /**
         * 2dp converted once and shared by every holder.
         */
        private val cornerRadius = DeviceUtils.dpToPxFloat(2.0F)
    }
    private val thumbView: ImageView = itemView.findViewById(R.id.iv_material_thumb)
    private val descView: TextView = itemView.findViewById(R.id.tv_material_desc)
    private val thumbBgView: View? = itemView.findViewById(R.id.v_thumb_bg)
    private val selectIcon: ImageView? = itemView.findViewById(R.id.v_select_icon)
    private val containerView: View = itemView.findViewById(R.id.fl_container)
    /**
     * GranularRoundedCorners takes topLeft, topRight, bottomRight, bottomLeft, so only the top two
     * corners are rounded, after the center crop.
     */
    private val requestOptions: RequestOptions = RequestOptions().transform(
        CenterCrop(),
        GranularRoundedCorners(cornerRadius, cornerRadius, 0f, 0f)
    )

    init {
        this.itemView.tag = layoutPosition
        this.itemView.setSafeClickListener {
            // The item is looked up at click time. The click is ignored if the adapter has no item
            // at that position.
            val item = adapter.getItem(bindingAdapterPosition) ?: return@setSafeClickListener
            // The position passed on is the tag written at bind time, falling back to 0 when the
            // tag isn't an Int. It can differ from bindingAdapterPosition, which is used for the
            // lookup.
            adapter.callback.onSuitClicked(item, (this.itemView.tag as? Int) ?: 0, adapter.isSelected(item))
        }
    }

    override fun onBind(listPosition: Int) {
        val item: VChatTextureSuitBean = adapter.getItem(listPosition) ?: return
        descView.text = item.name ?: ""
        GlideExt.getRequestManager(adapter.context)
            ?.load(item.icon)
            ?.apply(requestOptions)
            ?.into(thumbView)

        val isSelect: Boolean = adapter.isSelected(item)
        // The marker icon and the thumb background both show for the selected row and always show
        // for the original row.
        selectIcon?.isVisible = isSelect || item.isOriginal
        thumbBgView?.isVisible = isSelect || item.isOriginal
        if (item.isOriginal) {
            // 原图样式
            thumbBgView?.setBackgroundColor(ResourcesUtils.getColor(R.color.color_94DB9F))
            containerView.setBackgroundColor(ResourcesUtils.getColor(R.color.color_6EBD79))
            if (isSelect) {
                selectIcon?.setImageResource(R.drawable.ic_texture_select_none)
            } else {
                selectIcon?.setImageResource(R.drawable.ic_beauty_none)
            }
        } else {
            // 其他套装UI
            selectIcon?.setImageResource(R.drawable.ic_select_material)
            // ui_color is stored without the leading '#': "FF6A88" becomes "#FF6A88".
            // Color.parseColor accepts 6 or 8 hex digits and throws IllegalArgumentException for
            // anything else.
            val color = Color.parseColor("#${item.ui_color}")
            containerView.setBackgroundColor(color)
            // The thumb background uses the same color, adjusted by ColorUtils.alphaColor with
            // 0.9f.
            thumbBgView?.setBackgroundColor(ColorUtils.alphaColor(0.9f, color))
        }
        // The tag is refreshed on each bind, so a click reports the position from the most recent
        // bind.
        this.itemView.tag = layoutPosition
    }
}
