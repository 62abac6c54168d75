package com.renvozo.lib.videocache3.cache.debug

import java.lang.annotation.Inherited

/**
 * 标记目标参数
 */
@Inherited
@kotlin.annotation.Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Target
