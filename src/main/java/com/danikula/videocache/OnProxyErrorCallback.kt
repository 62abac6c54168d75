package com.danikula.videocache

/** Told when the proxy fails to serve a URL; the two names are one callback (override one). */
interface OnProxyErrorCallback {
    fun onProxyError(error: Throwable) {
        a(error)
    }

    fun a(error: Throwable) {
        onProxyError(error)
    }
}
