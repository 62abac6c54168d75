package com.renvozo.lib.videocache3.preload

/** SIZE stops on the byte limit; DYNAMIC and PERIOD stop where the MP4 analyzer says. */
enum class PreloadMode { SIZE, DYNAMIC, PERIOD }
