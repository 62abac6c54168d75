package com.renvozo.vchatbeauty

import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.analytics.Teemo
import com.renvozo.library.application.BaseApplication
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.init.Job
import com.renvozo.vchatbeauty.subscribe.init.MTSubJob
import com.renvozo.vchatbeauty.room.VChatDB
import com.renvozo.vchatbeauty.startup.registerAppModules
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.login.AccountSdkLoginListener
import com.renvozo.webview.login.MTAccountLoginManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The app's Application, named by the manifest: sets up each part's SDK and runs the startup jobs.
 */
class VChatApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        val processName = getProcessName() ?: packageName
        val mainProcess = processName == packageName
        ConfigHelper.init(mainProcess, this)
        registerAppModules()
        VChatDB.getInstance()
        Teemo.setup(this).start()
        CommonWebView.initEnvironmentWithSystemCore(this)
        MTAccountLoginManager.listener = AccountSdkLoginListener()
        if (mainProcess) {
            // The family's other apps may ask this app to open its login (and log it out).
            MTAccount.setWebLoginListener { MTAccount.startLogin(this, LoginBuilder()) }
            MTAccount.init(this)
        }
        val jobs = listOf<Job>(MTSubJob(this))
        jobs.forEach { it.startOnProcess(mainProcess, processName) }
        GlobalScope.launch(Dispatchers.IO) {
            jobs.forEach { it.startOnProcessAsync(mainProcess, processName) }
        }
    }
}
