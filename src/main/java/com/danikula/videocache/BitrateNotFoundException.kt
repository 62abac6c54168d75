package com.danikula.videocache

/** The dispatch has no file of the wanted bitrate (the player restarts on another). */
class BitrateNotFoundException(message: String?) : ProxyCacheException(message ?: "bitrate not found")
