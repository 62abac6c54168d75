package com.danikula.videocache

/** The dispatch server gave no playable URL. */
open class DispatchFailedException @JvmOverloads constructor(message: String, cause: Throwable? = null) : ProxyCacheException(message, cause)
