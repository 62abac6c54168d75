/*
 * Sends each cache log message to two separate sinks: the shared LogCollector, when its enabled
 * flag is on, and a Doggy logger, when loggable is true. The collector flag is read on every call,
 * so it can change at runtime. Loggable is computed only once, when the object is first
 * initialised.
 */
package com.renvozo.lib.videocache3.main

import android.util.Log
import com.renvozo.lib.videocache3.monitor.LogCollector
import com.renvozo.library.optimus.log.Dog
import com.renvozo.library.optimus.log.Doggy

/**
 * 日志打印工具
 */
object VideoCacheLog {
    /**
     * This is computed once at initialisation and is not reassigned here. It is true unless
     * Dog.c() returns Log.ERROR.
     */
    private var loggable = computeLoggable()
    private val logger = Doggy().apply { j("VideoCacheLog") }

    @JvmStatic
    fun logVerbose(msg: String) {
        // Each method first checks the collector and then checks loggable, so a message can reach
        // both sinks, one of them, or neither.
        if (LogCollector.instance.enabled) {
            LogCollector.instance.log(tag = "VideoCacheLog", msg = msg)
        }
        if (loggable) {
            logger.a(TAG, msg)
        }
    }

    @JvmStatic
    fun logVerboseTagged(tag: String, msg: String) {
        if (LogCollector.instance.enabled) {
            LogCollector.instance.log(tag = tag, msg = msg)
        }
        if (loggable) {
            // The collector gets the bare tag, while the logger gets a combined tag. For example,
            // tag "net" becomes "VideoCacheLog#net".
            logger.a(TAG + "#" + tag, msg)
        }
    }

    @JvmStatic
    fun logWarning(msg: String, throwable: Throwable) {
        if (LogCollector.instance.enabled) {
            LogCollector.instance.logException(TAG, msg, throwable)
        }
        if (loggable) {
            logger.b(TAG, msg, throwable)
        }
    }

    @JvmStatic
    fun logError(e: Throwable) {
        if (LogCollector.instance.enabled) {
            // There is no message text here, so an empty string is passed alongside the throwable.
            LogCollector.instance.logException(TAG, "", e)
        }
        if (loggable) {
            logger.d(TAG, "", e)
        }
    }

    private fun computeLoggable(): Boolean {
        return Dog.c() != Log.ERROR
    }

    @JvmStatic
    fun logDebug(msg: String) {
        if (LogCollector.instance.enabled) {
            LogCollector.instance.log(tag = TAG, msg = msg)
        }
        if (loggable) {
            logger.g(TAG, msg)
        }
    }

    @JvmStatic
    fun logInfo(msg: String) {
        if (LogCollector.instance.enabled) {
            LogCollector.instance.log(tag = TAG, msg = msg)
        }
        if (loggable) {
            logger.m(TAG, msg)
        }
    }

    @JvmStatic
    fun logInfoTagged(tag: String, msg: String) {
        if (LogCollector.instance.enabled) {
            LogCollector.instance.log(tag = tag, msg = msg)
        }
        if (loggable) {
            logger.m(TAG + "#" + tag, msg)
        }
    }

    @JvmStatic
    fun logFatal(msg: String, throwable: Throwable) {
        if (LogCollector.instance.enabled) {
            LogCollector.instance.logException(TAG, msg, throwable)
        }
        if (loggable) {
            logger.n(TAG, msg, throwable)
        }
    }

    @JvmStatic
    fun isEnabled(): Boolean = loggable || LogCollector.instance.enabled

    @JvmField
    val DEBUG: Boolean = computeLoggable()

    @JvmStatic
    fun isLogEnabled(): Boolean = isEnabled()

    @JvmStatic
    fun log(msg: String) = logDebug(msg)

    @JvmStatic
    fun logTagged(tag: String, msg: String) = logVerboseTagged(tag, msg)

    private const val TAG = "VideoCacheLog"
}
