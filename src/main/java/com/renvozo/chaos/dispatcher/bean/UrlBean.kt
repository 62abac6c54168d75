package com.renvozo.chaos.dispatcher.bean

/** One CDN address of a dispatched video: the URL, its time to live, the host prefix and when it was given. */
data class UrlBean(
    val url: String?,
    val ttl: Long?,
    val url_prefix: String?,
    val updateTime: Long?
)
