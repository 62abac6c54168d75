package com.danikula.videocache

/** The proxy cache could not serve a request. */
open class ProxyCacheException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
