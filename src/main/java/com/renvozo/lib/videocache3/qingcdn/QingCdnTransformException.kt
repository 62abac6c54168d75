package com.renvozo.lib.videocache3.qingcdn

/** The PCDN SDK could not turn a CDN URL into its PCDN form. */
class QingCdnTransformException(message: String) : Exception(message)
