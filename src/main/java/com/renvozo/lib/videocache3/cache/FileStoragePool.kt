package com.renvozo.lib.videocache3.cache

/** A flow's storage with the locks of the slices being written into it. */
class FileStoragePool(val storage: FileStorage) {
    val lockPool = SliceLockPool()
}
