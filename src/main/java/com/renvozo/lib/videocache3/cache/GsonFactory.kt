/*
 * Shares one Gson instance, built lazily on first access.
 */
package com.renvozo.lib.videocache3.cache

import com.google.gson.Gson

internal object GsonFactory {
    @JvmStatic
    val gson: Gson by lazy { Gson() }
}
