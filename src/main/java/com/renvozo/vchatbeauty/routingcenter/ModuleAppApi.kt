package com.renvozo.vchatbeauty.routingcenter

import android.app.Activity

/**
 * The app module: its channel and its screens.
 */
interface ModuleAppApi {
    /** The channel the app was built for, when the package names none. */
    val channel: String

    fun goTestActivity(activity: Activity?)
}
