package com.renvozo.vchatbeauty.routingcenter

import android.app.Activity
import com.renvozo.vchatbeauty.room.entity.ShopMaterial

/**
 * The camera module: opens the camera screen, with a material to apply when one is given.
 */
interface ModuleBaseCameraApi {
    fun goToVChatCameraActivity(activity: Activity?, material: ShopMaterial?)
}
