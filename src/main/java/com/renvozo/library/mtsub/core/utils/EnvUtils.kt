package com.renvozo.library.mtsub.core.utils

import com.renvozo.library.mtsub.core.config.RuntimeInfo

object EnvUtils {
    /** Background requests may run: a context is set and privacy control is off. */
    @JvmStatic
    fun checkEnv(): Boolean = RuntimeInfo.getContext() != null && !RuntimeInfo.getRequestOptions().privacyControl
}
