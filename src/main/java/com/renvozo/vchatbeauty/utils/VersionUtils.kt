/*
 * Returns the app's version code as read by AppUtils.
 */
package com.renvozo.vchatbeauty.utils

import com.renvozo.library.util.app.AppUtils

object VersionUtils {

    fun getVersionCode(): Int = AppUtils.getAppVersionCode()
}
