package com.renvozo.lib.videocache3.chain

/** A chain stopped a request it can't serve. */
class ChainInterruptException(message: String, cause: Throwable? = null) : Exception(message, cause)
