/*
 * Handles the result of fetching the online CDN configuration. It stores the result, including
 * null, into DispatchOnlineConfig, sets up QingCdn when no configuration was held before, and
 * marks the configuration ready with its load time only for a non-null result.
 */
package com.renvozo.lib.videocache3.dispatch

import com.renvozo.lib.videocache3.bean.DispatchCdnBean
import com.renvozo.lib.videocache3.config.VideoCacheConfig
import com.renvozo.lib.videocache3.config.VideoCacheOptions

/**
 * 配置在线cdn接入
 */
private class DispatchOnlineConfigInitCallback(private val config: VideoCacheConfig, private val ss: Long) :
    (DispatchCdnBean?) -> Unit {
    override fun invoke(cdnInfo: DispatchCdnBean?) {
        val configInit = DispatchOnlineConfig.cdnConfig == null
        DispatchOnlineConfig.cdnConfig = cdnInfo
        if (configInit) {
            DispatchOnlineConfig.setupQingCdn(config)
        }
        cdnInfo?.let {
            VideoCacheOptions.updateOptions(it.option)
            DispatchOnlineConfig.initDurationMs = (System.currentTimeMillis() - ss).toInt()
            DispatchOnlineConfig.configReady = true
        }
        // This reads the stored configuration; with none, 0 turns log collection off.
        DispatchOnlineConfig.configureLogCollect(DispatchOnlineConfig.cdnConfig?.log_collect_enable ?: 0)
    }
}
