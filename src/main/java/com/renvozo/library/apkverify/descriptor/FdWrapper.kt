package com.renvozo.library.apkverify.descriptor

import java.io.FileDescriptor

/**
 * The open file (APK) a check reads.
 */
class FdWrapper(val fd: FileDescriptor)
