package com.renvozo.vchatbeauty.utils.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/** The scope of the whole app: it lives as long as the process, on the main thread. */
fun appScope(): CoroutineScope = applicationScope
