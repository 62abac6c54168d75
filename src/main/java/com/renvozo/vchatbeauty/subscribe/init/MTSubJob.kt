/*
 * Startup job that, only in the main process, initializes MTSubHelper with the application in its
 * synchronous hook and queries subscription info in its suspending hook; other processes skip
 * both.
 */
package com.renvozo.vchatbeauty.subscribe.init

import com.renvozo.library.application.BaseApplication
import com.renvozo.library.mtsub.core.exception.UndefinedChannelException
import com.renvozo.vchatbeauty.init.Job
import com.renvozo.vchatbeauty.subscribe.MTSubHelper

class MTSubJob(application: BaseApplication) : Job("MTSub", application) {

    private val tag = "MTSubJob"

    @Throws(
        UndefinedChannelException::class,
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class
    )
    override fun startOnProcess(mainProcess: Boolean, processName: String) {
        if (!mainProcess) return
        MTSubHelper.init(application)
    }

    /**
     * Same main-process guard as the synchronous hook, so the query runs only where
     * MTSubHelper.init was called.
     */
    override suspend fun startOnProcessAsync(mainProcess: Boolean, processName: String) {
        if (!mainProcess) return
        MTSubHelper.queryMTSubInfo()
    }
}
