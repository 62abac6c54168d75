/*
 * Hands out one Gson, created lazily on first call and shared.
 */
package com.danikula.videocache.lib3

import com.google.gson.Gson

object GsonFactory {
    private val instance by lazy { Gson() }

    @JvmStatic
    fun getGson(): Gson = instance
}
