@file:JvmName("KotlinKtx")

package com.renvozo.webview.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Runs the runnable in a coroutine on the IO dispatcher.
 */
internal fun executeRunnable(runnable: Runnable) {
    // GlobalScope ties the work to no lifecycle, so nothing cancels it.
    GlobalScope.launch(Dispatchers.IO) {
        runnable.run()
    }
}
