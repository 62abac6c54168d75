package com.renvozo.meipaimv.mediaplayer.controller

/** A controller can't prepare: no data source or no URL. */
class PrepareException(message: String) : Exception(message)
