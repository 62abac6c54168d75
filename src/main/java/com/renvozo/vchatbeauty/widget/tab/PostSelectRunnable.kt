/*
 * Runnable carrying one deferred selectTab request: its index and its two flags.
 */
package com.renvozo.vchatbeauty.widget.tab

abstract class PostSelectRunnable(
    private val index: Int,
    private val smoothScroll: Boolean,
    private val notifyListeners: Boolean
) :
    Runnable
