/*
 * Puts a badge after a nickname: a space, then a "*" placeholder that an image span draws as the
 * badge. With no badge the name comes back as is, and a null name becomes "".
 */
package com.renvozo.library.account.util

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan

/**
 * A nickname followed by a badge picture (the VIP icon).
 */
object AccountNicknameUtil {
    @JvmStatic
    fun buildNickname(name: String?, badge: Drawable?): CharSequence {
        val sb = SpannableStringBuilder(name ?: "")
        if (badge != null) {
            // The badge is drawn at 48 by 48 pixels whatever its own size.
            val size = 16 * 3
            badge.setBounds(0, 0, size, size)
            sb.append(" ")
            val start = sb.length
            sb.append("*")
            sb.setSpan(ImageSpan(badge), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }
}
