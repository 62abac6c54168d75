package com.renvozo.library.account.open

import com.renvozo.library.account.util.AccountSdkLog

/**
 * Reports of account faults worth looking into (refresh, login), written to the SDK's log.
 */
object AccountLogReport {
    enum class Level { D, I, W, E }
    enum class Sense { LOGIN, REFRESH_TOKEN, LOGOUT }
    enum class Field { ERROR_INFO, WARNING_INFO }

    @JvmStatic
    fun report(level: Level, sense: Sense, field: Field, label: String, message: String?) {
        // For example: [E][LOGIN][ERROR_INFO] sms: timeout.
        val line = "[$level][$sense][$field] $label: $message"
        if (level == Level.E) AccountSdkLog.error(line) else AccountSdkLog.debug(line)
    }

    @JvmStatic
    fun describe(any: Any?): String = any?.toString() ?: "null"

    @JvmStatic
    fun convert2String(throwable: Throwable?): String =
        throwable?.let { "${it.javaClass.simpleName}: ${it.message}" } ?: "null"
}
