package com.renvozo.vchatbeauty.utils

import com.renvozo.library.application.BaseApplication

object LanguageUtil {

    /** The language the app's resources use, e.g. "zh" or, with its region, "zh-CN". */
    fun getCurrentLanguage(withRegion: Boolean): String {
        val locale = BaseApplication.getApplication().resources.configuration.locales[0]
        return if (withRegion && locale.country.isNotEmpty()) "${locale.language}-${locale.country}" else locale.language
    }
}
