package com.renvozo.lib.videocache3.bean

import androidx.annotation.Keep

/**
 * @param baishan_pcdn_enable 是否启用百山云 PCDN 配置
 * @param baishan_pcdn_hosts 开启了百山云 PCDN 的 host map
 * @param cdn_backup_hosts cdn 备用域名 host
 * @param log_collect_enable 是否将播放日志通过监控系统上报
 * @param option 是否开启分段 cdn
 */
@Keep
data class DispatchCdnBean(
    val baishan_pcdn_enable: Int = 0,
    val baishan_pcdn_hosts: Map<String, Boolean>? = null,
    val cdn_backup_hosts: Map<String, List<String>>? = null,
    val log_collect_enable: Int = 0,
    val option: Long = 0
)
