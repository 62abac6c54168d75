package com.renvozo.vchatbeauty.init

import com.renvozo.library.application.BaseApplication

/**
 * One piece of the app's start, run by the Application in each process: first startOnProcess on
 * the main thread, then startOnProcessAsync in a coroutine.
 */
abstract class Job(val name: String, val application: BaseApplication) {

    abstract fun startOnProcess(mainProcess: Boolean, processName: String)

    open suspend fun startOnProcessAsync(mainProcess: Boolean, processName: String) {}
}
