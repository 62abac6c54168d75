package com.renvozo.lib.videocache3.cache

/** A downloaded range of a video, both ends inclusive. */
data class FileSlicePiece(var start: Long, var end: Long)
