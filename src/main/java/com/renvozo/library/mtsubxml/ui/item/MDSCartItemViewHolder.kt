/*
 * Binds one shopping cart row: a rounded thumbnail, the name, a price and currency logo chosen by
 * pay scene, and a checkbox whose state depends on rights type. The holder keeps the last bound
 * data and position, so a tap on the checkbox container toggles that item's isChecked and then
 * dispatches event 1. The thumbnail radius is resolved once into a companion field from the style
 * that initView receives as viewType.
 */
package com.renvozo.library.mtsubxml.ui.item

import android.content.Context
import android.content.res.TypedArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewData
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.InternalViewHolder
import com.renvozo.library.mtsubxml.util.PriceUtil
import com.renvozo.library.mtsubxml.widget.FontIconView
import com.renvozo.library.mtsubxml.widget.RoundedImageView

/**
 * View holder for a shopping cart item.
 */
internal class MDSCartItemViewHolder : BaseViewHolderHandler<MDSCartItemData>(), View.OnClickListener {

    /**
     * Shared by every holder; -1 means unresolved, and once it holds zero or more initRadius skips
     * the lookup.
     */
    companion object {
        /**
         * Thumbnail corner radius in pixels, resolved once from the style.
         */
        private var radiusPixelSize = -1
    }

    private var checkBox: FontIconView? = null
    private var thumbnailView: RoundedImageView? = null
    private var nameView: TextView? = null
    private var priceView: TextView? = null
    private var logoView: ImageView? = null
    private var typeContainer: LinearLayoutCompat? = null
    private var ownedView: TextView? = null
    private var invalidView: TextView? = null

    private var checkBoxContainer: FrameLayout? = null

    private var data: MDSCartItemData? = null
    private var position = -1

    /**
     * Reads the thumbnail radius attribute from the style passed as radius. A missing attribute
     * yields the -1 default, so the next initView retries. A thrown error is logged, and the
     * TypedArray is recycled in finally either way.
     */
    private fun initRadius(context: Context, radius: Int) {
        if (radiusPixelSize < 0) {
            var ta: TypedArray? = null
            try {
                ta = context.obtainStyledAttributes(radius, intArrayOf(R.attr.mtsub_radius_radiusThumbnail_radis))
                radiusPixelSize = ta.getDimensionPixelSize(0, -1)
            } catch (e: Throwable) {
                SSLog.e("MDSCart", e, "")
            } finally {
                ta?.recycle()
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.mtsub_md_shopping_cart_item

    override fun onBindViewHolder(viewHolder: InternalViewHolder, currentData: BaseRecyclerViewData<MDSCartItemData>, position: Int) {
        val context = viewHolder.itemView.context

        // Stored because onClick only receives the clicked view and needs to know which item and
        // position to toggle.
        data = currentData.data
        this.position = position

        thumbnailView?.apply {
            // Fall back to a default radius when none was resolved
            val radius = if (radiusPixelSize > 0) radiusPixelSize else 8
            Glide.with(context)
                .load(currentData.data.item.material.thumbnail.url)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
                .placeholder(R.drawable.mtsub_comm_image_holder_r_thumbnail)
                .into(this)
        }

        nameView?.apply {
            text = currentData.data.item.material.material_name
        }

        // Price and currency logo depend on the pay scene
        when (currentData.data.item.product.pay_scene) {
            // pay_scene 1 uses the meidou price and logo, 2 the meiye ones; any other value leaves
            // both views as they were.
            1 -> {
                priceView?.apply {
                    text = PriceUtil.format(currentData.data.item.product.meidou_product_price.price)
                }
                logoView?.let { logo ->
                    Glide.with(context).load(R.mipmap.mtsub_meidou).into(logo)
                }
            }
            2 -> {
                priceView?.apply {
                    text = PriceUtil.format(currentData.data.item.product.meiye_product_price.price)
                }
                logoView?.let { logo ->
                    Glide.with(context).load(R.mipmap.mtsub_meiye).into(logo)
                }
            }
        }

        // Hiding the container with GONE also removes its click target, so onClick cannot fire for
        // a row that is not selectable.
        checkBoxContainer?.also { boxContainer ->
            if (currentData.data.isSelectable) {
                boxContainer.visibility = View.VISIBLE
            } else {
                boxContainer.visibility = View.GONE
            }
        }
        // Only rights_type 1 keeps the checkbox enabled and mirrors isChecked, drawing a checked
        // box with selected state plus the bold check-mark string. Type 2 shows the owned label
        // and any other type the invalid label; both get a disabled, blank checkbox that onClick
        // ignores.
        when (currentData.data.item.rights_type) {
            1 -> {
                typeContainer?.visibility = View.GONE
                checkBox?.isEnabled = true
                if (currentData.data.isChecked) {
                    checkBox?.isSelected = true
                    checkBox?.setText(R.string.mtsub_checkMarkBold)
                } else {
                    checkBox?.isSelected = false
                    checkBox?.text = null
                }
            }
            2 -> {
                typeContainer?.visibility = View.VISIBLE
                checkBox?.isEnabled = false
                ownedView?.visibility = View.VISIBLE
                invalidView?.visibility = View.GONE
                checkBox?.isSelected = false
                checkBox?.text = null
            }
            else -> {
                typeContainer?.visibility = View.VISIBLE
                checkBox?.isEnabled = false
                ownedView?.visibility = View.GONE
                invalidView?.visibility = View.VISIBLE
                checkBox?.isSelected = false
                checkBox?.text = null
            }
        }
    }

    override fun initView(rootView: View, viewType: Int) {
        checkBox = rootView.findViewById(R.id.mtsub_md_scart_item_checkbox)
        thumbnailView = rootView.findViewById(R.id.mtsub_md_scart_item_product_thumb)
        nameView = rootView.findViewById(R.id.mtsub_md_scart_item_product_name)
        priceView = rootView.findViewById(R.id.mtsub_md_scart_item_price)
        logoView = rootView.findViewById(R.id.mtsub_md_scart_item_logo)
        typeContainer = rootView.findViewById(R.id.mtsub_md_scart_item_type_container)
        ownedView = rootView.findViewById(R.id.mtsub_md_scart_item_type_owned)
        invalidView = rootView.findViewById(R.id.mtsub_md_scart_item_type_invalid)

        checkBoxContainer = rootView.findViewById(R.id.mtsub_md_scart_item_checkbox_container)
        // Only this container gets the holder as its listener, so it is the one view whose id
        // onClick accepts.
        checkBoxContainer?.setOnClickListener(this)

        // The viewType is passed as the style resource for the radius lookup.
        rootView.context.also {
            initRadius(it, viewType)
        }
    }

    /**
     * Returns early without a view, bound data or checkbox, or when the checkbox is disabled,
     * which bind only does for rights_type other than 1. The state is toggled and redrawn before
     * event 1 is dispatched with this position and no view, so a handler reading isChecked sees
     * the new value.
     */
    override fun onClick(view: View?) {
        view ?: return
        val data = this.data ?: return
        val checkBox = this.checkBox ?: return

        if (!checkBox.isEnabled) return
        if (view.id == R.id.mtsub_md_scart_item_checkbox_container) {
            data.isChecked = !data.isChecked

            if (data.isChecked) {
                checkBox.isSelected = true
                checkBox.setText(R.string.mtsub_checkMarkBold)
            } else {
                checkBox.isSelected = false
                checkBox.text = null
            }
            dispatchEvent(1, position, null)
        }
    }
}
