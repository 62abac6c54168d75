package com.renvozo.vchatbeauty.webview

/**
 * The default empty initUrl means no title bar is shown.
 */
class WebViewData @JvmOverloads constructor(initUrl: String? = "") {

    /**
     * Type for the Web View; 1 selects the dark title bar with status bar padding
     * and the cover bar
     */
    var type = 0

    /** Shown as the title bar text; no title bar is added when empty */
    val initUrl: String? = initUrl

    /**
     * Product whose pay bean download events are reported to the page
     */
    var product: ProductData? = null

    var extraParams: Map<String, String>? = null
        private set

    companion object {

        /**
         * Data handed over to the next [WebViewActivity]
         */
        var currentData: WebViewData? = null

        /**
         * Returns the current data and clears it
         *
         * @return [WebViewActivity] data from static field
         */
        fun consumeCurrentData(): WebViewData? {
            // Cleared on read, so one handoff reaches at most one activity.
            val data = currentData
            currentData = null
            return data
        }


    }


}
