package com.renvozo.lib.videocache3.cache

/** The slices of one video being downloaded, so each slice has one download at a time. */
class SliceLockPool {
    private val held = HashSet<Long>()

    @Synchronized
    fun tryLock(sliceStart: Long): Boolean = held.add(sliceStart)

    @Synchronized
    fun unlock(sliceStart: Long) {
        held.remove(sliceStart)
    }

    @Synchronized
    fun isLocked(sliceStart: Long): Boolean = held.contains(sliceStart)

    @Synchronized
    fun release() {
        held.clear()
    }
}
