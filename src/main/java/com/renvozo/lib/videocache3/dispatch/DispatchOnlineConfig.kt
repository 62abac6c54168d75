/*
 * Holds the online CDN dispatch configuration that DispatchOnlineConfigInitCallback stores. The
 * rest of the cache reads it through lookups that return null or false until a configuration
 * exists. Fields are volatile so that a configuration written on one thread is seen by the threads
 * that read it. The object also applies config-driven side effects: QingCdn/PCDN setup and the
 * log-collection level for the video cache monitor.
 */
package com.renvozo.lib.videocache3.dispatch

import android.os.Build
import android.util.Log
import com.renvozo.lib.videocache3.bean.DispatchCdnBean
import com.renvozo.lib.videocache3.chain.QingCDNChain
import com.renvozo.lib.videocache3.config.VideoCacheConfig
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.monitor.LogCollectController
import com.renvozo.lib.videocache3.monitor.LogCollector
import com.renvozo.lib.videocache3.monitor.VideoCacheMonitor
import kotlin.jvm.JvmStatic

object DispatchOnlineConfig {
    @Volatile
    internal var cdnConfig: DispatchCdnBean? = null

    @Volatile
    internal var configReady: Boolean = false

    @JvmStatic
    fun isConfigReady(): Boolean = configReady

    fun getInitDurationMs() = initDurationMs

    /**
     * Stays at -1 until the init callback receives a non-null configuration.
     */
    @JvmField
    internal var initDurationMs = -1

    internal fun setupQingCdn(config: VideoCacheConfig) {
        val enablePCDN = isBaishanPcdnEnabled()
        with(QingCDNChain.Companion) {
            setup(config.getContext(), enablePCDN)
            // The PCDN path is started only when the configuration enables it.
            if (enablePCDN) {
                startPcdn(config.getContext())
            }
        }
    }

    internal fun configureLogCollect(secondType: Int) {
        // 0 关闭
        if (secondType == 0) {
            return
        }

        // Values other than 0, 1 and 2 leave log collection unchanged.
        if (secondType == 1) {//1 方案1   日志等级 WARNING
            configureVideoCacheMonitor(Log.WARN, 150)
        }

        if (secondType == 2) { //2 方案2   日志等级 关闭
            configureVideoCacheMonitor(-1, 1000)
        }
    }

    private fun configureVideoCacheMonitor(openLevel: Int, maxSize: Int) {
        // Below SDK 26 every level except -2 is refused before any setting is changed.
        if (openLevel != -2
            && Build.VERSION.SDK_INT < 26
        ) {//Android 8以下不支持开启VideoCache日志
            if (VideoCacheLog.isLogEnabled()) {
                VideoCacheLog.log("configVideoCacheMonitor current sdk version not support")
            }
            return
        }

        if (VideoCacheLog.isLogEnabled()) {
            VideoCacheLog.log("configVideoCacheMonitor $openLevel $maxSize")
        }

        LogCollectController.setOpenLevel(openLevel)
        LogCollector.setMaxSize(maxSize)
        // A level of -2 stops the monitor; any other level sets the level and size, then starts
        // it.
        if (openLevel != -2) {
            VideoCacheMonitor.start()
        } else {
            VideoCacheMonitor.stop()
        }
    }

    @JvmStatic
    fun getBackupCdnHosts(originHost: String): List<String>? {
        // Returns null when there is no configuration, no backup map, or no entry for this host.
        return cdnConfig?.cdn_backup_hosts?.get(originHost)
    }

    /**
     * 是否开启百山云PCDN
     */
    @JvmStatic
    fun isBaishanPcdnEnabled(): Boolean {
        // Enabled only when the flag equals exactly 2.
        return cdnConfig?.baishan_pcdn_enable == 2
    }

    @JvmStatic
    fun isBaishanPcdnHost(originHost: String): Boolean {
        return cdnConfig?.baishan_pcdn_hosts?.containsKey(originHost) ?: false
    }
}
