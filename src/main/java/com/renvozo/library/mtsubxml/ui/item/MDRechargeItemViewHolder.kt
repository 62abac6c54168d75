/*
 * Binds one recharge product row: a promotion banner shown only when its text is non-empty, the
 * count from meidou_rights, an icon loaded by Glide, and the price built from money symbol and
 * formattedPrice(2). On bind, the preferred flag decides whether the row is drawn selected or
 * unselected. A tap on the background also redraws the row as selected. Both paths call
 * dispatchEvent with code 1 and record the row in the companion's selectedPosition. initView must
 * run first: until then every view field is null, and the safe calls in bind silently skip.
 */
package com.renvozo.library.mtsubxml.ui.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.ext.formattedPrice
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewData
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.InternalViewHolder
import com.renvozo.library.mtsubxml.util.ResourcesUtils
import com.renvozo.library.mtsubxml.util.dimenPx
import com.renvozo.library.mtsubxml.widget.GradientStrokeLayout
import com.renvozo.library.mtsubxml.widget.MtSubGradientBackgroundLayout

internal class MDRechargeItemViewHolder : BaseViewHolderHandler<ProductListData.ListData>() {

    companion object {

        // Position of the most recently selected item, shared by all holders
        private var selectedPosition = -1
    }

    private var promotionBannerView: TextView? = null

    private var nameView: TextView? = null

    private var meidouIconView: ImageView? = null

    private var priceView: TextView? = null

    private var promotionBannerLayout: MtSubGradientBackgroundLayout? = null

    private var itemLayout: ConstraintLayout? = null
    private var backgroundLayout: GradientStrokeLayout? = null


    override fun getLayoutId(): Int = R.layout.mtsub_md_recharge_item

    override fun onBindViewHolder(viewHolder: InternalViewHolder, currentData: BaseRecyclerViewData<ProductListData.ListData>, position: Int) {
        // INVISIBLE, not GONE, keeps the banner's space reserved in the layout.
        if (currentData.data.promotion_banner.isEmpty()) {
            promotionBannerLayout?.visibility = View.INVISIBLE
        } else {
            promotionBannerLayout?.visibility = View.VISIBLE
            promotionBannerView?.apply {
                text = currentData.data.promotion_banner
            }
        }
        nameView?.apply {
            text = currentData.data.meidou_rights.count
        }
        meidouIconView?.apply {
            // The icon is only requested when getImageUrl() returns a non-empty string; otherwise
            // the view keeps whatever drawable it already had.
            if (getImageUrl().isNotEmpty()) {
                Glide.with(this).load(getImageUrl()).into(this)
            }
        }
        priceView?.apply {
            // Symbol and number are joined with no separator, e.g. a symbol "¥" and a formatted
            // price "6.00" give "¥6.00".
            text = "${currentData.data.product_price?.money_symbol}${currentData.data.formattedPrice(2)}"
        }
        // Each bind replaces the listener with one that captures this bind's position;
        // selectedPosition is compared before it is overwritten at the end of the handler.
        backgroundLayout?.setOnClickListener {
            // Clicking the already selected item reports no view
            dispatchEvent(1, position, if (selectedPosition == position) null else it)
            backgroundLayout?.apply {
                isSelected = true
                setStrokeWidth(1.5f.dimenPx())
                setStrokeModel(0)
            }
            priceView?.apply {
                setTextColor(ResourcesUtils.resolveColor(context, R.attr.mtsub_color_contentMeidouPricePackageSelected))
            }
            selectedPosition = position
        }
        // A preferred row is re-selected, and dispatches the event again, on every bind, including
        // rebinds after scrolling, and overwrites selectedPosition each time.
        if (currentData.data.preferred == 1) {
            backgroundLayout?.apply {
                isSelected = true
                setStrokeWidth(1.5f.dimenPx())
                setStrokeModel(0)
            }
            dispatchEvent(1, position, backgroundLayout)
            selectedPosition = position
            priceView?.apply {
                setTextColor(ResourcesUtils.resolveColor(context, R.attr.mtsub_color_contentMeidouPricePackageSelected))
            }
        } else {
            // Non-preferred rows are reset to the thinner stroke and secondary price colour, which
            // also clears selected styling that a recycled view kept from an earlier tap.
            backgroundLayout?.apply {
                isSelected = false
                setStrokeWidth(1.0f.dimenPx())
                setStrokeModel(1)
            }
            priceView?.apply {
                setTextColor(ResourcesUtils.resolveColor(context, R.attr.mtsub_color_contentPricePackageSecondary))
            }
        }
    }

    override fun initView(rootView: View, viewType: Int) {
        promotionBannerLayout = rootView.findViewById(R.id.mtsub_vip__v_vip_sub_product_promotion_banner_layout)
        promotionBannerView = rootView.findViewById(R.id.mtsub_vip__v_vip_sub_product_promotion_banner)
        nameView = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_product_name)
        meidouIconView = rootView.findViewById(R.id.mtsub_meidou_icon)
        priceView = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_product_total_price)
        itemLayout = rootView.findViewById(R.id.mtsub_item_layout)
        backgroundLayout = rootView.findViewById(R.id.mtsub_vip__gsl_vip_sub_product_background)
    }
}
