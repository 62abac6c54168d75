package com.renvozo.vchatbeauty.basecamera

import android.app.Activity
import com.renvozo.vchatbeauty.basecamera.activity.BaseCameraActivity
import com.renvozo.vchatbeauty.basecamera.config.VChatCameraConfigManager
import com.renvozo.vchatbeauty.room.entity.ShopMaterial
import com.renvozo.vchatbeauty.routingcenter.ModuleBaseCameraApi

/**
 * The camera module's API: opens the camera screen; the material given is the one the screen's
 * config holds while it shows.
 */
class BaseCameraModuleApiImpl : ModuleBaseCameraApi {
    override fun goToVChatCameraActivity(activity: Activity?, material: ShopMaterial?) {
        VChatCameraConfigManager.getConfig().setShopMaterial(material)
        BaseCameraActivity.start(activity, material, null, null, false)
    }
}
