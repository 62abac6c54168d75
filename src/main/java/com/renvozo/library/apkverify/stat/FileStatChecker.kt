package com.renvozo.library.apkverify.stat

import android.system.OsConstants
import android.system.StructStat

/**
 * Whether the file can hold what the check reads: a regular file of more than [i] bytes.
 */
object FileStatChecker {
    @JvmStatic
    fun check(stat: StructStat, i: Int): Boolean {
        return OsConstants.S_ISREG(stat.st_mode) && stat.st_size > i
    }
}
