/*
 * Holds one shared, process-wide instance of each script listener. commandListener, uploadListener
 * and videoListener are var and can be reassigned, while abTestingListener and
 * webTrackEventListener are fixed objects that override nothing.
 */
package com.renvozo.webview.listener

import okhttp3.Interceptor

object MTAppCommandScriptManager {

    var commandListener: MTAppCommandScriptListener = object : MTAppCommandScriptListener {
        override val appName: String
            get() = TODO("Not yet implemented")

        override fun getInterceptors(values: Array<String>?): List<Interceptor> = TODO("Not yet implemented")
    }

    val abTestingListener = object : MTABTestingScriptListener {}
    val webTrackEventListener = object : MTWebTrackEventScriptListener {}
    var uploadListener = object : MTAppUploadScriptListener {}
    var videoListener = object : MTAppVideoScriptListener {}
}
