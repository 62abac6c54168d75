package com.renvozo.vchatbeauty.net

/**
 * The API environment the app talks to: 0 release, 1 test, 2 pre-release (set at start from the
 * app's config).
 */
object Host {
    private val ENVIRONMENTS = arrayOf("release", "test", "pre")

    @Volatile
    private var apiEnvironment = 0

    @JvmStatic
    fun getApiEnvironment(): Int = apiEnvironment

    /** An index outside the known environments selects release. */
    @JvmStatic
    fun setApiEnvironment(environment: Int) {
        apiEnvironment = if (environment in ENVIRONMENTS.indices) environment else 0
    }

    /** The name of the current environment. */
    @JvmStatic
    fun current(): String = ENVIRONMENTS[apiEnvironment]
}
