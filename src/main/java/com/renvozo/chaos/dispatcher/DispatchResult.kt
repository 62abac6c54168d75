package com.renvozo.chaos.dispatcher

import com.renvozo.chaos.dispatcher.bean.FileBean

/** What a dispatch picked: the URL, its timeouts and lowest accepted speed (bytes/s, -1 none), the file. */
class DispatchResult @JvmOverloads constructor(
    val url: String?,
    val connectTimeout: Int = 0,
    val readTimeout: Int = 0,
    val minSpeed: Long = -1L,
    val fileBean: FileBean? = null
)
