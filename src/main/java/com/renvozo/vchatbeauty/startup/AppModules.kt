package com.renvozo.vchatbeauty.startup

import android.app.Activity
import com.renvozo.vchatbeauty.album.AlbumModuleApiImpl
import com.renvozo.vchatbeauty.basecamera.BaseCameraModuleApiImpl
import com.renvozo.vchatbeauty.callback.CommonShareEmptyCallback
import com.renvozo.vchatbeauty.routingcenter.LotusRouter
import com.renvozo.vchatbeauty.routingcenter.ModuleAlbumApi
import com.renvozo.vchatbeauty.routingcenter.ModuleAppApi
import com.renvozo.vchatbeauty.routingcenter.ModuleBaseCameraApi
import com.renvozo.vchatbeauty.routingcenter.ModuleShareApi
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.subscribe.SubscribesModuleApiImpl

/**
 * The app module's API: the channel it was built for (when the package names none) and its test
 * screen.
 */
class AppModuleApiImpl : ModuleAppApi {
    override val channel: String = DEFAULT_CHANNEL

    override fun goTestActivity(activity: Activity?) {
        TestActivity.start(activity)
    }

    companion object {
        const val DEFAULT_CHANNEL = "official"
    }
}

/**
 * The share module's API. No share SDK is in this app, so a screen gets no share hooks.
 */
class ShareModuleApiImpl : ModuleShareApi {
    override fun getCommonShareEmptyCallbackImpl(activity: Activity): CommonShareEmptyCallback? = null
}

/** Registers the app's own module APIs with the routing center; run at the app's start. */
fun registerAppModules() {
    LotusRouter.register(ModuleAppApi::class.java, AppModuleApiImpl())
    LotusRouter.register(ModuleShareApi::class.java, ShareModuleApiImpl())
    LotusRouter.register(ModuleAlbumApi::class.java, AlbumModuleApiImpl())
    LotusRouter.register(ModuleSubscribesApi::class.java, SubscribesModuleApiImpl())
    LotusRouter.register(ModuleBaseCameraApi::class.java, BaseCameraModuleApiImpl())
}
