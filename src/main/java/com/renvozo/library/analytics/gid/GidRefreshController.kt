/*
 * Holds one shared flag and session id for the gid refresh. markStarted makes a new random id
 * before setting running, and markFinished clears only the flag, so the last id stays readable.
 */
package com.renvozo.library.analytics.gid

import java.util.UUID

/**
 * Whether a gid refresh is running, and the session id of the current one.
 */
class GidRefreshController private constructor() {
    @Volatile
    private var running = false

    /**
     * Empty until the first markStarted.
     */
    @Volatile
    private var sessionId: String = ""

    @Volatile
    private var testMode = false

    fun setTestMode(test: Boolean) {
        testMode = test
    }

    fun isTestMode(): Boolean = testMode

    fun isRunning(): Boolean = running

    fun getSessionId(): String = sessionId

    fun markStarted() {
        sessionId = UUID.randomUUID().toString()
        running = true
    }

    fun markFinished() {
        running = false
    }

    companion object {
        private val INSTANCE = GidRefreshController()

        @JvmStatic
        fun getInstance(): GidRefreshController = INSTANCE
    }
}
