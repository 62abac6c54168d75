package com.danikula.videocache.lib3

/** Whether the fast DNS is used (its cache is cleared on network errors). */
object FastDnsABTest {
    @JvmField
    @Volatile
    var enabled = false
}
