package com.renvozo.lib.videocache3.statistic

/**
 * What happened to one proxied video (keyed by its source file name): chain states, read states,
 * errors and stack traces. Kept in memory by [StatisticManager].
 */
open class ProxyStateRecorder(val fileName: String) {
    val states = LinkedHashMap<String, Int>()
    val exceptions = ArrayList<String>()
    var noPlayUrl = false
        private set
    var preLoadStatistic: PreLoadStatistic? = null
        private set

    @Synchronized
    fun record(name: String, state: Int) {
        states[name] = state
    }

    @Synchronized
    fun recordState(name: String, state: Int) = record(name, state)

    @Synchronized
    fun recordStackTrace(stacktrace: String) {
        exceptions.add(stacktrace)
    }

    fun recordException(stacktrace: String) = recordStackTrace(stacktrace)

    fun markNoPlayUrl(value: Boolean) {
        noPlayUrl = value
    }

    fun recordPreLoadStatistic(statistic: PreLoadStatistic) {
        preLoadStatistic = statistic
    }
}
