package com.renvozo.vchatbeauty.callback

/**
 * The common waiting indicator of a screen.
 */
interface CommonUICallback {

    fun showLoading()

    fun hideLoading()

    companion object {
        fun from(owner: Any?): CommonUICallback? = InterfaceImplProvider.find(owner, CommonUICallback::class.java)
    }
}
