/*
 * Reads configuration from AppLocalConfig and turns it into runtime values, with several switches
 * reading as false or empty whenever configuration is disabled. init is the entry point: it loads
 * config and applies hook type and language under isDebug, then sets the API environment on every
 * call. getChannel resolves the distribution channel from Eva, falls back to the app module API,
 * and caches the result for later calls.
 */
package com.renvozo.vchatbeauty.appconfig

import android.content.Context
import androidx.annotation.WorkerThread
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.eva.Eva
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.util.device.LocalizeUtil
import com.renvozo.vchatbeauty.net.Host
import com.renvozo.vchatbeauty.routingcenter.ModuleAppApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import java.util.Locale

object ConfigHelper {
    /**
     * Empty means not yet resolved. If both lookups return empty, getChannel retries on every
     * call.
     */
    private var channelCache = ""

    @WorkerThread
    fun initEva(context: Context) {
        Eva.init(context)
    }

    fun isAppConfigEnabled(): Boolean {
        return AppLocalConfig.isConfigEnabled()
    }

    /**
     * When configuration is disabled, this returns 0 without consulting Host, even though init
     * sets Host's environment from environment_api either way.
     */
    fun getHostIndex(): Int {
        return if (AppLocalConfig.isConfigEnabled()) {
            Host.getApiEnvironment()
        } else {
            0
        }
    }

    fun isTestApiHost(): Boolean {
        return getHostIndex() == 1
    }

    fun isH5EnvironmentSwitchOn(): Boolean {
        return if (AppLocalConfig.isConfigEnabled()) {
            AppLocalConfig.switch_h5_environment.configSwitch
        } else {
            false
        }
    }

    fun isCameraDumpEnabled(): Boolean {
        return if (AppLocalConfig.isConfigEnabled()) {
            AppLocalConfig.enable_camera_dump.configSwitch
        } else {
            false
        }
    }

    /**
     * Option 2, for example, gives SIMPLIFIED_CHINESE and returns "zh-CN"; indexes outside 1 to 9
     * fall back to the device default locale.
     */
    fun getLocaleTag(): String {
        val locale = when (AppLocalConfig.language.configOptionIndex) {
            1 -> Locale.ENGLISH
            2 -> Locale.SIMPLIFIED_CHINESE
            3 -> Locale.TAIWAN
            4 -> Locale.JAPANESE
            5 -> Locale.KOREAN
            6 -> Locale("pt", "PT")
            7 -> Locale("id", "ID")
            8 -> Locale("th", "TH")
            9 -> Locale("vi", "VN")
            else -> Locale.getDefault()
        }
        return locale.language + "-" + locale.country
    }

    fun getSubscribeOption(): Int {
        // Unlike the other getters here, this is not gated on isConfigEnabled.
        return AppLocalConfig.subscribe.configOptionIndex
    }

    fun getVirtualGid(): String {
        var virtualGid: String = ""
        if (AppLocalConfig.isConfigEnabled()) {
            AppLocalConfig.virtual_gid.let {
                if (it.configOption.isNotEmpty()) {
                    // parseInt throws for non-digit text or values outside the Int range, so "12a"
                    // or "99999999999" leaves the result empty, while "123" is returned as given.
                    try {
                        // Only numeric values are accepted
                        Integer.parseInt(it.configOption)
                        virtualGid = it.configOption
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return virtualGid
    }

    private fun initHookType(isMainProcess: Boolean) {
        // Only the main process copies these settings into DeviceTable; other processes leave the
        // stored values untouched.
        if (isMainProcess) {
            AppLocalConfig.hook_type.also {
                FrameworkSpManager.DeviceTable.sHookType = it.configOptionIndex
            }
            AppLocalConfig.enable_camera_dump.also {
                FrameworkSpManager.DeviceTable.sCameraDump = it.configSwitch
            }
            AppLocalConfig.vchat_hook_platform.also {
                // An empty or "DEFAULT" platform keeps whatever hookPlatform is already stored.
                if (it.configOption.isNotEmpty() && it.configOption != "DEFAULT") {
                    FrameworkSpManager.DeviceTable.hookPlatform = it.configOption
                }
            }
            Debug.verbose(
                "hook", "initHookType = ${
                    AppLocalConfig.hook_type.configOptionIndex
                } cameraDump = ${AppLocalConfig.enable_camera_dump.configSwitch}"
            )
        }
    }

    fun init(isMainProcess: Boolean, context: Context) {
        if (isDebug()) {
            // Loads the XML config ahead of the two steps below that read AppLocalConfig.
            AppConfigDialog.initConfigFromXml()
            initHookType(isMainProcess)
            applyLanguage()
        }
        // Runs outside the isDebug check, so the API environment is set on every init.
        initEnvironmentHost()
    }

    private fun initEnvironmentHost() {
        Host.setApiEnvironment(AppLocalConfig.environment_api.configOptionIndex)
    }

    private fun applyLanguage() {
        // Maps the configured language option to LocalizeUtil's language code
        val language = when (AppLocalConfig.language.configOptionIndex) {
            1 -> 3
            2 -> 1
            3 -> 2
            4 -> 5
            5 -> 4
            6 -> 13
            7 -> 7
            8 -> 6
            9 -> 8
            else -> return
        }
        LocalizeUtil.setLanguage(BaseApplication.getApplication(), language)
    }

    fun isDebug(): Boolean {
        return "test" == "release" || "unkonw" == "release"
    }

    fun getChannel(): String {
        if (channelCache.length == 0) {
            val eva: String? = Eva.getChannel(BaseApplication.getApplication())
            if (eva != null) {
                channelCache = eva
            } else {
                // Used only when Eva.getChannel gives null.
                channelCache = getLotusApi(ModuleAppApi::class.java).channel
            }
        }
        return channelCache
    }

    fun isGoogleChannel(): Boolean {
        // The literal is compared against the cached channel and matches only the exact lowercase
        // name.
        return "google" == getChannel()
    }

    fun isZhyChannel(): Boolean {
        return "zhy" == getChannel()
    }
}
