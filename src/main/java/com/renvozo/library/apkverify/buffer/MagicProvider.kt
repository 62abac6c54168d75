package com.renvozo.library.apkverify.buffer

/**
 * The id of the APK Signature Scheme v2 block inside the APK Signing Block.
 */
fun MagicProvider(): Int = 0x7109871a
