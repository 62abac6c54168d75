package com.renvozo.vchatbeauty.utils

import com.renvozo.library.apm.Apm

/**
 * The app's APM client, made on first use.
 */
object ApmHelper {
    private val apm by lazy { Apm() }

    @JvmStatic
    fun get(): Apm? = apm
}
