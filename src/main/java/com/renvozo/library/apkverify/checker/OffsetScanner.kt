/*
 * Passes each integer from 3 through 512 inclusive to the callback in ascending order, 510 calls
 * in all.
 */
package com.renvozo.library.apkverify.checker

import com.renvozo.library.apkverify.search.OffsetSource

class OffsetScanner : OffsetSource {
    override fun scanOffsets(value: (Int) -> Unit) {
        var step = 3
        while (step <= 512) {
            value(step)
            step += 1
        }
    }
}
