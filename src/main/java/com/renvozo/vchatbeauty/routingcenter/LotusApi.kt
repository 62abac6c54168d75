package com.renvozo.vchatbeauty.routingcenter

import java.util.concurrent.ConcurrentHashMap

/**
 * The module API registry: each module registers its implementation of its Module*Api at the
 * app's start, and callers in other modules look it up by the interface.
 */
object LotusRouter {
    private val impls = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(api: Class<T>, impl: T) {
        impls[api] = impl
    }

    @JvmStatic
    fun <T> get(api: Class<T>): T =
        api.cast(impls[api] ?: throw IllegalStateException("no module registered for ${api.name}"))
}

/** The registered implementation of the module API [api]. */
fun <T> getLotusApi(api: Class<T>): T = LotusRouter.get(api)

/** The registered implementation of the module API [api] (the same registry as [getLotusApi]). */
fun <T> getService(api: Class<T>): T = LotusRouter.get(api)
