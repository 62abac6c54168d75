package com.renvozo.library.mtsubxml.util

import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsubxml.R

/** The local check of a redeem code and the message a refusal shows. */
object VipSubRedeemUtils {

    /**
     * A code must not be blank. When the server's code rules are known, it must also have their
     * length and match one of their prefixes; unknown rules leave the rest to the server.
     */
    @JvmStatic
    fun isValidCode(code: String?): Boolean {
        val text = code?.trim() ?: return false
        if (text.isEmpty()) return false
        val rules = RuntimeInfo.getRedeemPrefixData() ?: return true
        if (rules.redeem_code_length > 0 && text.length != rules.redeem_code_length) return false
        val prefixes = rules.prefix_list ?: return true
        if (prefixes.isEmpty()) return true
        return prefixes.any { prefix ->
            try {
                Regex(prefix.prefix_regular).matches(text)
            } catch (e: Exception) {
                text.startsWith(prefix.prefix_code_start)
            }
        }
    }

    /** The server's own message, or the module's general one when it sent none. */
    @JvmStatic
    fun getErrorMessage(error: ErrorData): String =
        error.message.takeIf { !it.isNullOrBlank() } ?: ResourcesUtils.getString(R.string.mtsub_vip__dialog_vip_sub_redeem_error)
}
