package com.renvozo.chaos.dispatcher

import com.renvozo.chaos.dispatcher.bean.RenewRequest

/** The app's renewal of a video's dispatch URL (after a 403 or a redispatch). */
interface DispatchCallBack {
    fun onRenew(request: RenewRequest, code: Int): RenewResponse
}

/** A renewed dispatch URL (null: none). */
class RenewResponse(private val dispatchUrl: String?) {
    fun getDispatchUrl(): String? = dispatchUrl
}
