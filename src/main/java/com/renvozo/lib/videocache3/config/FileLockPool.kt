package com.renvozo.lib.videocache3.config

import java.io.File

/**
 * Counts the flows that hold each cache file, so a cleaner can skip files still in use. A flow
 * locks its file when it processes a request and unlocks it when it closes.
 */
class FileLockPool {
    private val holders = HashMap<String, Int>()

    @Synchronized
    fun lock(file: File) {
        holders[file.path] = (holders[file.path] ?: 0) + 1
    }

    @Synchronized
    fun unlock(file: File) {
        val count = holders[file.path] ?: return
        if (count <= 1) holders.remove(file.path) else holders[file.path] = count - 1
    }

    @Synchronized
    fun isLocked(file: File): Boolean = holders.containsKey(file.path)
}
