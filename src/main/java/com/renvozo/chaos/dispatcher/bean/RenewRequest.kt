package com.renvozo.chaos.dispatcher.bean

/** Asks the app for a new dispatch URL of the video at url. */
data class RenewRequest(val url: String)
