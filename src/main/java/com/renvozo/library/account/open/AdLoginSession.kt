package com.renvozo.library.account.open

import android.graphics.drawable.Drawable

/**
 * The host's look for an ad (campaign) half-screen login: button title and colours, close icon,
 * ad picture and the campaign's own agreement.
 */
class AdLoginSession() {
    var btnTitle: String = ""
    var btnTextColor: Int = 0
    var otherBtnTextColor: Int = 0
    var btnBackgroundColor: Int = 0
    var btnBackgroundDrawable: Drawable? = null
    /** The close button's picture (its address); "" keeps the default. */
    var closeIcon: String = ""
    var adUrl: String? = null
    var agreementName: String? = null
    var agreementUrl: String? = null

    constructor(other: AdLoginSession) : this() {
        btnTitle = other.btnTitle
        btnTextColor = other.btnTextColor
        otherBtnTextColor = other.otherBtnTextColor
        btnBackgroundColor = other.btnBackgroundColor
        btnBackgroundDrawable = other.btnBackgroundDrawable
        closeIcon = other.closeIcon
        adUrl = other.adUrl
        agreementName = other.agreementName
        agreementUrl = other.agreementUrl
    }
}
