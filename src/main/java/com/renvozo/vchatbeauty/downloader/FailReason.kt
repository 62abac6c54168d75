package com.renvozo.vchatbeauty.downloader

/**
 * Why a download failed: -1 the network or the transfer, -2 the data check.
 */
data class FailReason(val code: Int, val message: String?)
