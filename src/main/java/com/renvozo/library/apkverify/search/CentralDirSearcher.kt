package com.renvozo.library.apkverify.search

import com.renvozo.library.apkverify.centraldir.CentralDirFinder

/**
 * The older lookup of the signing block: the same block, found the same way.
 */
class CentralDirSearcher : CentralDirFinder()
