/*
 * Callback through which a video's socket client reports it has shut down.
 */
package com.renvozo.lib.videocache3.main

interface OnSocketShutdownListener {
    fun onSocketShutdown(realPlayFileName: String)
}
