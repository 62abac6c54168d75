package com.renvozo.library.mtsub.core.exception

/** Thrown by init when the channel names no platform. */
class UndefinedChannelException(message: String) : Exception(message)
