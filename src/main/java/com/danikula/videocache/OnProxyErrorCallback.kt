package com.danikula.videocache

/** Told when the proxy fails to serve a URL. */
interface OnProxyErrorCallback {
    fun onProxyError(error: Throwable)
}
