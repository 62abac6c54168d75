package com.danikula.videocache

import android.content.Context

/** The application context the proxy cache was started with. */
object GlobalContext {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun getContext(): Context? = context
}
