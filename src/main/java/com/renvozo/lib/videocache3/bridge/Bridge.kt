package com.renvozo.lib.videocache3.bridge

/** A service one link of a chain offers to the later links (by slot, see Chain.setBridge). */
interface Bridge
