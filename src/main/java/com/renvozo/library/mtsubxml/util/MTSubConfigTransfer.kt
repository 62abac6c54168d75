package com.renvozo.library.mtsubxml.util

import com.renvozo.library.mtsubxml.MTSubWindowConfig
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import com.renvozo.library.mtsubxml.config.MTSubXmlRuntimeInfo
import java.util.concurrent.ConcurrentHashMap

/** Turns the app's window config (kept by key) into the config a window is opened with. */
object MTSubConfigTransfer {

    /**
     * The window config kept under scene (else the app's default one), for appId: null when the app
     * kept none or appId is not a number. Its statistics arguments are a copy, so that a window's
     * additions stay with that window.
     */
    @JvmStatic
    fun createServeConfig(scene: String, appId: String): MTSubWindowConfigForServe? {
        val key = if (scene.isNotEmpty() && MTSubXmlRuntimeInfo.getWindowConfig(scene) != null) scene
        else MTSubXml.DEFAULT_CONFIG_KEY
        val config = MTSubXmlRuntimeInfo.getWindowConfig(key) ?: return null
        val id = appId.toLongOrNull() ?: return null
        val pointArgs = MTSubWindowConfig.PointArgs().apply {
            touch = config.pointArgs.touch
            location = config.pointArgs.location
            functionId = config.pointArgs.functionId
            materialId = config.pointArgs.materialId
            modelId = config.pointArgs.modelId
            source = config.pointArgs.source
            activity = config.pointArgs.activity
            customParams = ConcurrentHashMap(config.pointArgs.customParams)
            transferData = ConcurrentHashMap(config.pointArgs.transferData)
        }
        return MTSubWindowConfigForServe(
            appId = id,
            vipGroupId = config.vipGroupId,
            entranceBizCode = config.entranceBizCode,
            themeKey = key,
            headBackgroundImage = if (config.headBackgroundImage != 0) config.headBackgroundImage.toString() else "",
            vipManagerImage = if (config.vipManagerImage != 0) config.vipManagerImage.toString() else "",
            vipLogoImage = if (config.vipLogoImage != 0) config.vipLogoImage.toString() else "",
            bannerType = if (config.bannerStyleType == MTSubWindowConfig.BannerStyleType.SINGLE) 1 else 2,
            serviceViewVisible = config.isServiceViewVisible,
            pointArgs = pointArgs
        ).also { it.themePathInt = config.themePathInt }
    }
}
