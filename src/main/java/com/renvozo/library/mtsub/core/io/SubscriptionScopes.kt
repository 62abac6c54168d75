package com.renvozo.library.mtsub.core.io

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The SDK's own scopes: requests run on the IO pool, UI work on the main thread. */
private val subscriptionScopeInstance = CoroutineScope(SupervisorJob() + Dispatchers.IO)

fun subscriptionContext(): CoroutineContext = Dispatchers.IO

fun subscriptionScope(): CoroutineScope = subscriptionScopeInstance

fun backgroundScope(): CoroutineScope = subscriptionScopeInstance

fun mainScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

fun getSubscriptionContext(): CoroutineContext = subscriptionContext()

fun getSubscriptionCoroutineContext(): CoroutineContext = subscriptionContext()
