package com.renvozo.vchatbeauty.webview

import com.renvozo.vchatbeauty.downloader.IDownloadEntity

/**
 * The product a web page sells: its pay bean, whose download events the page is sent.
 */
class ProductData(private val payBean: IDownloadEntity?) {
    fun getPayBean(): IDownloadEntity? = payBean
}
