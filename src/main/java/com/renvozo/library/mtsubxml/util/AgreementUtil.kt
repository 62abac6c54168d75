/*
 * Builds a product's agreement text and links only the first place its link words occur. Taps on
 * that place go to the caller's callback. The link colour comes from a theme attribute that
 * isMeidouPay chooses.
 */
package com.renvozo.library.mtsubxml.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsubxml.R

/** The agreement line under a product: its words, the link words in the link colour and clickable. */
object AgreementUtil {

    interface VipAgreementLinkClickCallback {
        fun onLinkClick()
    }

    @JvmStatic
    fun setAgreementText(
        activity: FragmentActivity,
        themeId: Int,
        product: ProductListData.ListData,
        textView: TextView,
        callback: VipAgreementLinkClickCallback,
        isMeidouPay: Boolean
    ) {
        // Falls back to explain only when protocol_words is empty, so a product that has protocol
        // words never shows its explanation.
        val words = product.check_box.protocol_words.ifEmpty { product.check_box.explain }
        val link = product.check_box.link_words
        val text = SpannableStringBuilder(words)
        // Empty link words, or link words that are not found, give -1, and the text is then set
        // with no link. For example, "Read the Terms" with link "Terms" gives start 9 and a span
        // over 9..14.
        val start = if (link.isEmpty()) -1 else words.indexOf(link)
        if (start >= 0) {
            // Read through a wrapper of themeId, so the window's theme decides the colour. The
            // colour is 0 when the theme lacks the attribute.
            val color = ResourcesUtils.getAttrColor(
                android.view.ContextThemeWrapper(activity, themeId),
                if (isMeidouPay) R.attr.mtsub_color_contentMeidouLink else R.attr.mtsub_color_contentLink
            )
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = callback.onLinkClick()
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Without this movement method the span is drawn, but taps never reach onClick.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        textView.text = text
    }
}
