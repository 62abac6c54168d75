package com.renvozo.webview.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * The coroutines of one web view's commands, on the main thread; closing it when the view is destroyed
 * cancels what is still running.
 */
class WebViewCoroutineScope : CoroutineScope {
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    fun close() {
        cancel()
    }
}
