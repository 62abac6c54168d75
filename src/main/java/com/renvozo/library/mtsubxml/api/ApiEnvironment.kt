/*
 * Declares a marker annotation, retained at runtime so reflection can read it.
 */
package com.renvozo.library.mtsubxml.api

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiEnvironment {

    /**
     * Empty companion object allows companion extension members to be declared elsewhere.
     */
    companion object
}
