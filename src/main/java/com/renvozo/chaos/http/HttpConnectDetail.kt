package com.renvozo.chaos.http

/** Details of a connection: the server and CDN that answered, the remote address and timings. */
data class HttpConnectDetail(
    var url: String? = null,
    var remoteIp: String? = null,
    var server: String? = null,
    var cdn: String? = null,
    var connectMs: Long = 0
)
