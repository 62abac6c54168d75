/*
 * Builds the protocol line of a product as spannable text on a TextView. The link part of the
 * protocol text gets a link colour and a click span. When the product's check box asks for it, an
 * icon-font question mark is appended with its own click span. Tapping the link does one of two
 * things. For products with meidou rights it opens the check box web page in SubSimpleWebActivity.
 * For other products it passes the protocol type to the caller's MTSubProtocolCallback. A shared
 * movement method makes the spans clickable, and both click spans ignore taps that EventUtil
 * reports as too fast.
 */
package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsubxml.api.ext.getLinkText
import com.renvozo.library.mtsubxml.api.ext.isAgreementValid
import com.renvozo.library.mtsubxml.api.ext.isCheckBoxValid
import com.renvozo.library.mtsubxml.ui.SubSimpleWebActivity
import com.renvozo.library.mtsubxml.util.EventUtil
import com.renvozo.library.mtsubxml.util.ResourcesUtils
import com.renvozo.library.mtsubxml.util.VipSubStringHelper
import com.renvozo.library.mtsubxml.util.dpToPx
import com.renvozo.library.mtsubxml.util.refreshLayout

/**
  # Desc      :   用于绘制不同文本的控件 点击跳转协议页面的工具类
 **/
object MTSubProtocolViewHelper {
    /**
     * The movement method is created once and shared by every TextView.
     * The icon span is created per call with the context and colour of that call.
     */
    private var clickMovementMethod : ClickMovementMethod? = null

    /**
     * Created on first use and then reused for every TextView this helper fills.
     */
    private fun getClickMovementMethod(): LinkMovementMethod {
        return clickMovementMethod ?: ClickMovementMethod().also {
            clickMovementMethod = it
        }
    }

    private fun getIconSpan(context: Context): ImageSpan{
        return MTSubIconFontDrawable(context).apply {
            // A 19dp square drawable in the tertiary content colour. It is wrapped so that it sits
            // vertically centred in the line.
            setSquareSize(dpToPx(19F).toInt())
            setIconText(ResourcesUtils.getString(com.renvozo.library.mtsubxml.R.string.mtsub_info))
            setColor(ResourcesUtils.getColor(context, com.renvozo.library.mtsubxml.R.attr.mtsub_color_contentTertiary))
        }.run {
            VerticalCenterDrawableSpan(this)
        }
    }

    private fun getVipAgreementLinkClickSpan(
        context: Context,
        productValue: ProductListData.ListData,
        position: Int,
        callback: MTSubProtocolCallback
    ): ClickableSpan {
        return object : ClickableSpan(){
            override fun onClick(widget: View) {
                // Products with meidou rights open the check box link page directly. Other
                // products leave the action to the callback, which receives the protocol type.
                if(EventUtil.isFastClick().not()){
                    //如果有美豆权益，就是点击webview方式
                    if(productValue.meidou_rights.count.isNotEmpty()){
                        SubSimpleWebActivity.start(context, position, productValue.check_box.link_url, false,ResourcesUtils.getString(com.renvozo.library.mtsubxml.R.string.mtsub_webview_title))
                    }else{
                        callback.onProtocolClick(productValue.check_box.protocol_type)
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                // Removes the default underline. The colour comes from the separate
                // ForegroundColorSpan set over the same range.
                ds.isUnderlineText = false
            }
        }
    }

    private fun createLinkColorSpan(context: Context,isMeidou: Boolean): ForegroundColorSpan{
        return if(isMeidou){
            ForegroundColorSpan(ResourcesUtils.getColor(context, com.renvozo.library.mtsubxml.R.attr.mtsub_color_contentMeidouLink))
        }else{
            ForegroundColorSpan(ResourcesUtils.getColor(context,com.renvozo.library.mtsubxml.R.attr.mtsub_color_contentLink))
        }
    }
    /**
     * 判断ProductValue是否可用
     */
    private fun isProductValid(productValue:ProductListData.ListData?):Boolean{
        // A product with meidou rights is accepted without the agreement and check box checks. Any
        // other product must pass both checks, and null is never valid.
        if(productValue?.meidou_rights?.count?.isNotEmpty() == true){
            return true
        }
        return when (productValue) {
            null -> {
                false
            }
            else -> {productValue.isAgreementValid() && productValue.isCheckBoxValid()}
        }
    }

    private fun questionImageClickSpan(activity: FragmentActivity, position: Int): ClickableSpan{
        return object : ClickableSpan(){
            override fun onClick(widget: View) {
                if(EventUtil.isFastClick().not()){
                    // Opens a CommonAlertDialog whose message is set from position, which is the
                    // productTypeCode passed in by applyProtocolText.
                    CommonAlertDialog.Builder(activity).setMessage(position).show()
                }
            }


            override fun updateDrawState(ds: TextPaint) {
                ds.color = ResourcesUtils.getColor(activity,com.renvozo.library.mtsubxml.R.attr.mtsub_color_contentTertiary)
                ds.isUnderlineText = false
            }

        }
    }

    /**
     * 方法功能:利用SpannableStringBuilder来处理textview上协议文本显示
     */
    fun applyProtocolText(productGeneralValue : ProductListData.ListData, tvProtocol: TextView?, productTypeCode : Int, fragmentActivity: FragmentActivity, callback: MTSubProtocolCallback) {
        // An invalid product leaves the TextView untouched, so any earlier text and spans stay in
        // place.
        if(isProductValid(productGeneralValue)){
            tvProtocol?.run {
                //协议连接具体内容
                val linkText = productGeneralValue.getLinkText()
                //协议整个内容
                val protocolText = VipSubStringHelper.getProtocolText(productGeneralValue)
                //设置span 样式效果
                val spanProtocol = SpannableStringBuilder(protocolText)
                // indexOf returns -1 when the link text is absent. The check below then skips both
                // spans and leaves the whole text plain.
                val start = protocolText.indexOf(linkText)
                val end = start + linkText.length
                if (start >= 0 && end <= spanProtocol.length) {
                    // 设置链接颜色样式
                    spanProtocol.setSpan(createLinkColorSpan(context,productGeneralValue.meidou_rights.count.isNotEmpty()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // 设置点击事件
                    spanProtocol.setSpan(getVipAgreementLinkClickSpan(context,productGeneralValue,productTypeCode,callback), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                //在后面新增问号图标
                val fontIconViewDialog = FontIconView(context)
                fontIconViewDialog.text = ResourcesUtils.getString(com.renvozo.library.mtsubxml.R.string.mtsub_info)
                if(productGeneralValue.check_box.question_mark_flag){
                    //拼接问号连接到字符串后方
                    val placeholder = "#?#"
                    spanProtocol.append(placeholder + "  ")
                    // The placeholder length 3 minus 3 is 0, so offset is 1. For example, with a
                    // 10-character protocol text the append gives a length of 15 and the
                    // placeholder spans 10 to 13. The click span then covers 10 to min(14, 14) =
                    // 14, which reaches one trailing space.
                    val offset = Math.max(1, placeholder.length - 3)
                    // lastIndexOf finds the appended copy even if the protocol text itself
                    // contains the same characters.
                    val placeholderStart = spanProtocol.lastIndexOf(placeholder)
                    val placeholderEnd = placeholderStart + placeholder.length
                    // 设置图标
                    spanProtocol.setSpan(
                        getIconSpan(context),
                        placeholderStart,
                        placeholderEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    // 设置点击事件
                    spanProtocol.setSpan(
                        questionImageClickSpan(fragmentActivity,productTypeCode),
                        Math.max(placeholderStart, offset),
                        Math.min(placeholderEnd + offset, spanProtocol.length - 1),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                text = spanProtocol
                // Resets any scroll offset left over from earlier text in this TextView.
                scrollTo(0, 0)
                // Without a LinkMovementMethod the ClickableSpans would not receive taps.
                movementMethod = getClickMovementMethod()
                refreshLayout()
            }
        }

    }

    /**
     * Receives the check box protocol type when the link of a product without meidou rights is
     * tapped.
     */
    interface MTSubProtocolCallback{
        fun onProtocolClick(protocolType : Int)
    }
}
