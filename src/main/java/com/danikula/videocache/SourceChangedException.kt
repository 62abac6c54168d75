package com.danikula.videocache

/** The file behind a URL changed while it was being read (the player restarts). */
class SourceChangedException(message: String) : ProxyCacheException(message)
