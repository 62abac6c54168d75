package com.renvozo.library.mtsubxml.config

import com.renvozo.library.mtsubxml.MTSubWindowConfig

/** What the window module knows while it runs: the app's window configs by key and its themes by key. */
object MTSubXmlRuntimeInfo {
    private val themeMap = HashMap<String, Any>()
    private val windowConfigs = HashMap<String, MTSubWindowConfig>()

    @JvmStatic
    fun getThemeMap(): Map<String, Any> = themeMap

    @JvmStatic
    fun putTheme(themeKey: String, themeResId: Int) {
        themeMap[themeKey] = themeResId
    }

    @JvmStatic
    fun putWindowConfig(configKey: String, config: MTSubWindowConfig) {
        windowConfigs[configKey] = config
    }

    @JvmStatic
    fun getWindowConfig(configKey: String): MTSubWindowConfig? = windowConfigs[configKey]
}
