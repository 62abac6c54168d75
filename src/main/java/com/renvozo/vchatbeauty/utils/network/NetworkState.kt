/*
 * Reports whether a network is available by asking NetUtils with the application context.
 */
package com.renvozo.vchatbeauty.utils.network

import com.renvozo.library.application.BaseApplication
import com.renvozo.library.util.net.NetUtils

object NetworkState {

    fun isAvailable(): Boolean = NetUtils.isNetworkAvailable(BaseApplication.getApplication())
}
