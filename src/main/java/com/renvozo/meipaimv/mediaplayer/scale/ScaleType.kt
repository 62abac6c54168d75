package com.renvozo.meipaimv.mediaplayer.scale

/** How a video fills its view. */
enum class ScaleType { FIT_CENTER, CENTER_CROP, FIT_XY, CENTER_INSIDE }
