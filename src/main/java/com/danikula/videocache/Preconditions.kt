/*
 * Returns its argument, or throws a messageless NullPointerException when null.
 */
package com.danikula.videocache

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(reference: T?): T = reference ?: throw NullPointerException()
}
