package com.renvozo.library.analytics.gid

import com.renvozo.library.analytics.base.content.TeemoConfig

/**
 * The fetch asked for at start: checks the stored gid and refreshes it when needed.
 */
class GidRefreshTask(private val config: TeemoConfig) : Runnable {
    override fun run() {
        GidHelper.checkAndRefresh(config)
    }
}
