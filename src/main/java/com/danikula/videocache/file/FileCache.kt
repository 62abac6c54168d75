package com.danikula.videocache.file

import java.io.File

/** The file a video is cached in. */
open class FileCache(private val file: File) {
    open fun getFile(): File = file
}
