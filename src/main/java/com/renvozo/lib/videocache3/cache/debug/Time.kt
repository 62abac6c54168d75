/*
 * Runtime-retained function marker whose name selects the handler's timing bean.
 */
package com.renvozo.lib.videocache3.cache.debug

import java.lang.annotation.Inherited

@Inherited
@kotlin.annotation.Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Time(val name: String)
