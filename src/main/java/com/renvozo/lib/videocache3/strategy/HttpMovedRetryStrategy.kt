package com.renvozo.lib.videocache3.strategy

/** What a download does on 302: follow the location, or follow it with HTTPS swapped in (fewer retries). */
enum class HttpMovedRetryStrategy { FOLLOW, REPLACE_HTTPS }
